package com.melnofen.snacvideodownloader.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends a video through the system chooser, the way Utility.getShareBox does.
 */
public class ShareHelper {

    public static void shareVideo(Context context, Uri uri) {
        Intent intent_share = new Intent(Intent.ACTION_SEND);
        intent_share.setType("video/*");
        intent_share.putExtra(Intent.EXTRA_STREAM, uri);
        intent_share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        // Lets the chosen app read a content Uri that it couldn't open on its own.
        intent_share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent_share, "Share video File"));
    }
}
