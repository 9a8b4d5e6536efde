/*
 * Holds one file's title, URL and size as strings, plus a boolean flag and a saved path. The
 * constructor sets only the three strings, so value starts false and savedPath starts null until
 * their setters run.
 */
package com.melnofen.snacvideodownloader.Model;

public class DataModel {

    String file_title, file_url, file_size;
   /**
    * Defaults to false because the constructor never sets it.
    */
   boolean value;
   String savedPath = null;

    public String getSavedPath() {
        return savedPath;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    public String getFile_title() {
        return file_title;
    }

    public void setFile_title(String file_title) {
        this.file_title = file_title;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public DataModel(String file_title, String file_url, String file_size) {
        this.file_title = file_title;
        this.file_url = file_url;
        this.file_size = file_size;

    }


    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }


}
