/*
 * A single no-argument callback for a back action.
 */
package com.melnofen.snacvideodownloader.Model;

public interface BackPressListener {
    void onClick_Back();
}
