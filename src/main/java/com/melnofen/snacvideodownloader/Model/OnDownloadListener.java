package com.melnofen.snacvideodownloader.Model;

import java.io.File;

/**
 * Reports a download result for the list item at the given position.
 */
public interface OnDownloadListener {

    void onDownload_Complete(File path, int position);

    void onDownload_Error(File path, int position);

}
