/*
 * Callback carrying one path string for a successful download.
 */
package com.melnofen.snacvideodownloader.Mission;

public interface DownloadTaskListener {
    void onDownload_Sucess(String path);
}
