/*
 * Callbacks from a list of video items; the three click callbacks also pass the player for that
 * item.
 */
package com.melnofen.snacvideodownloader.Model;

import com.google.android.exoplayer2.SimpleExoPlayer;

public interface Rv_Listener {

    void onFav_Click(SimpleExoPlayer player, int position);

    void onShare_Click(SimpleExoPlayer player, int position);

    void onDownload_Click(SimpleExoPlayer player, int position);

    void onVideoWatchComplete(int position);

    void onProgressVisibilityChange(int visibility);


}
