package com.melnofen.snacvideodownloader.Model;

import java.io.File;

/**
 * Reports a download result with the task code the download was started with.
 */
public interface OnDownloadListener {

    void onDownload_Complete(File path, int task);

    void onDownload_Error(File path, int task);

}
