/*
 * Plays, with one shared ExoPlayer and one PlayerView, the video of the item that shows the most
 * height on screen. playVideo runs after the first layout that has children and each time
 * scrolling comes to rest. It reads the URL from dataModels, so setDataModels must get the same
 * list as the adapter. Item buttons and player events go to the Rv_Listener, which setListner must
 * supply before any child attaches. The owner pauses, resumes and finally releases the player
 * through the three player methods.
 */
package com.melnofen.snacvideodownloader.Custom_UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.melnofen.snacvideodownloader.Adapter.SnakAllVideo_RecyclerAdapter;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.Rv_Listener;

import java.util.ArrayList;

/**
 * Paged video list that plays the item most on screen with one player. The player view moves into
 * that item's media_container when scrolling stops, and playPosition is that item's adapter
 * position. type: 0 feed, 1 category or favourites, 2 downloaded files.
 */
public class Customize_RecyclerView extends RecyclerView {

    /**
     * One player serves the whole list; click callbacks hand it to the listener, and tests read it
     * directly.
     */
    public SimpleExoPlayer videoPlayer;
    /**
     * Stays NO_POSITION (-1) until playVideo first picks an item; onLayout relies on that to start
     * playback once.
     */
    public int playPosition = NO_POSITION;
    public int type = 0;
    /**
     * A single view that is moved between rows, so it sits in at most one media_container at a
     * time.
     */
    private PlayerView videoSurfaceView;
    private ArrayList<DataModel> dataModels = new ArrayList<>();
    private Rv_Listener listner;

    public Customize_RecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public Customize_RecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoSurfaceView = new PlayerView(context);
        videoSurfaceView.setUseController(false);
        videoPlayer = new SimpleExoPlayer.Builder(context).build();
        videoSurfaceView.setPlayer(videoPlayer);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    playVideo();
                }
            }
        });

        // The item buttons act on the player and on the item's adapter position.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The cast assumes every child comes from SnakAllVideo_RecyclerAdapter. Listeners
                // are set again on each attach, so a recycled row gets fresh ones. The position is
                // read when the button is clicked, not when the row is bound.
                final SnakAllVideo_RecyclerAdapter.VideoPlayerViewHolder holder =
                        (SnakAllVideo_RecyclerAdapter.VideoPlayerViewHolder) getChildViewHolder(view);
                holder.imgFav.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listner.onFav_Click(videoPlayer, holder.getAdapterPosition());
                    }
                });
                holder.imgDownload.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listner.onDownload_Click(videoPlayer, holder.getAdapterPosition());
                    }
                });
                holder.imgShare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listner.onShare_Click(videoPlayer, holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        videoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The progress bar shows only while the player buffers; every other state hides
                // it.
                listner.onProgressVisibilityChange(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                if (state == Player.STATE_ENDED) {
                    // The finished item is taken from playPosition, not from the event.
                    listner.onVideoWatchComplete(playPosition);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout of the items starts the item on screen.
        if (playPosition == NO_POSITION && getChildCount() > 0) {
            playVideo();
        }
    }

    /**
     * Picks the visible item with the largest on-screen height. In a 1920 px list, an item
     * spanning -600..1320 shows 1320 px and the next one, spanning 1320..3240, shows 600, so the
     * first one wins. On a tie the earlier item stays, because the test is strictly greater.
     */
    private void playVideo() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == NO_POSITION) {
            return;
        }
        int target = first;
        int bestHeight = -1;
        for (int i = first; i <= last; i++) {
            int visible = getVisibleHeight(layoutManager.findViewByPosition(i));
            if (visible > bestHeight) {
                bestHeight = visible;
                target = i;
            }
        }
        // Returns when the winner is already playing, so the video doesn't restart at each idle.
        // It also returns when the adapter has more items than dataModels.
        if (target == playPosition || target >= dataModels.size()) {
            return;
        }
        View child = layoutManager.findViewByPosition(target);
        // The row's tag must hold its holder; otherwise nothing plays and playPosition keeps its
        // old value.
        if (child == null || !(child.getTag() instanceof SnakAllVideo_RecyclerAdapter.VideoPlayerViewHolder)) {
            return;
        }
        SnakAllVideo_RecyclerAdapter.VideoPlayerViewHolder holder = (SnakAllVideo_RecyclerAdapter.VideoPlayerViewHolder) child.getTag();
        // A view may have only one parent, so it must leave its old row before addView, which
        // would otherwise throw.
        ViewGroup oldParent = (ViewGroup) videoSurfaceView.getParent();
        if (oldParent != null) {
            oldParent.removeView(videoSurfaceView);
        }
        holder.media_container.addView(videoSurfaceView);
        playPosition = target;
        // setMediaItem replaces the old video, prepare loads the new one, and playback starts once
        // it is ready.
        videoPlayer.setMediaItem(MediaItem.fromUri(dataModels.get(target).getFile_url()));
        videoPlayer.prepare();
        videoPlayer.setPlayWhenReady(true);
    }

    private int getVisibleHeight(View view) {
        if (view == null) {
            return 0;
        }
        // Clips the child to the list's bounds. A child with top -200 and bottom 800 in a 1000 px
        // list gives 800 - 0 = 800.
        return Math.min(view.getBottom(), getHeight()) - Math.max(view.getTop(), 0);
    }

    public void setListner(Rv_Listener listner) {
        this.listner = listner;
    }

    /**
     * Keeps the caller's list itself, so later changes to it are seen here.
     */
    public void setDataModels(ArrayList<DataModel> dataModels) {
        this.dataModels = dataModels;
    }

    public void setTypeCall(int type) {
        this.type = type;
    }

    /**
     * The position is kept, so resumePlayer continues where playback stopped.
     */
    public void pausePlayer() {
        videoPlayer.setPlayWhenReady(false);
    }

    public void resumePlayer() {
        videoPlayer.setPlayWhenReady(true);
    }

    /**
     * The player can't be used after this, so call it only when the screen goes away.
     */
    public void releasePlayer() {
        videoPlayer.release();
    }
}
