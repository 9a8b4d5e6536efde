/*
 * Pairs a link with a saved path, set only through the constructor.
 */
package com.melnofen.snacvideodownloader.Model;

public class BaseModel {

    String link;
    String savedPath;

    public BaseModel(String link, String savedPath) {
        this.link = link;
        this.savedPath = savedPath;
    }
}
