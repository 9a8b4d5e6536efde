/*
 * Callbacks the download tasks use to report a found video, a login need, errors, completion and a
 * counter.
 */
package com.melnofen.snacvideodownloader.Mission;

import android.graphics.Bitmap;

public interface OnCheckURlListener {

    void onValidURL(String value, Bitmap bitmapImage, String vidPlayUrl);

    void onDownloadError(String value);

    void onDownloadComplete(String path);

    void onCounter(Integer counter);

    void onRequiredLogin();
}
