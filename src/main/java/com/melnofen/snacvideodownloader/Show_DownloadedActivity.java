/*
 * Builds DataModels from the downloaded file paths and gives the same list to both the player list
 * and its type 2 adapter. It then scrolls to the tapped item, so that the first layout starts that
 * item. Share is the only row action that does anything. Buffering reports drive the progress bar,
 * pausing the screen stops playback, and destroying it releases the player.
 */
package com.melnofen.snacvideodownloader;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.melnofen.snacvideodownloader.Adapter.SnakAllVideo_RecyclerAdapter;
import com.melnofen.snacvideodownloader.Custom_UI.Customize_RecyclerView;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.Rv_Listener;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.ShareHelper;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Vertically paged player over the downloaded files, newest first as in the Downloaded tab,
 * starting at the tapped position ("pos"). Downloaded rows only offer share.
 */
public class Show_DownloadedActivity extends AppCompatActivity implements Rv_Listener {

    Customize_RecyclerView videoPlayerRecyclerView;
    private ProgressBar progressBar;
    private ArrayList<DataModel> list_Downloaded = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.snakactivity_display__video);
        ImageView btnBack = findViewById(R.id.btnBack);
        progressBar = findViewById(R.id.progressBar);
        ((TextView) findViewById(R.id.tv_title)).setText("Downloaded");
        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(btnBack, 90, 90, true);
        // From here on, heights scale by the screen width over 1080. The 140 px action bar stays
        // 140 on a 1080 px-wide screen and becomes 93 on a 720 px one.
        HelperResizer.setHeight(1080);
        HelperResizer.setHeight(this, findViewById(R.id.lay_actionBar), 140);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String[] files = Utility.getDownloaded_Video_list();
        // If there is no list, the pager stays empty.
        if (files != null) {
            for (String path : files) {
                String name = new File(path).getName();
                // The title is the name up to its last dot: a.mp4 gives a, and a name with no dot
                // is kept whole. The third value is null.
                list_Downloaded.add(new DataModel(name.substring(0, name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf(".")), path, null));
            }
        }
        videoPlayerRecyclerView = findViewById(R.id.videoPlayerRecyclerView);
        videoPlayerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        new PagerSnapHelper().attachToRecyclerView(videoPlayerRecyclerView);
        videoPlayerRecyclerView.setTypeCall(2);
        videoPlayerRecyclerView.setListner(this);
        // This is the same list object the adapter gets, so the URL lookups in playVideo match the
        // rows.
        videoPlayerRecyclerView.setDataModels(list_Downloaded);
        videoPlayerRecyclerView.setAdapter(new SnakAllVideo_RecyclerAdapter(this, list_Downloaded, 2));
        // A missing extra means 0. After the scroll, the playVideo of the first layout picks this
        // item as the most visible one.
        videoPlayerRecyclerView.scrollToPosition(getIntent().getIntExtra("pos", 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayerRecyclerView.pausePlayer();
    }

    @Override
    public void onDestroy() {
        // The player belongs to this list alone, so it is released here when the screen ends.
        videoPlayerRecyclerView.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onShare_Click(SimpleExoPlayer player, int position) {
        videoPlayerRecyclerView.pausePlayer();
        // Uses playPosition, the item now playing, and builds a content Uri with the package name
        // as the FileProvider authority.
        File file = new File(list_Downloaded.get(videoPlayerRecyclerView.playPosition).getFile_url());
        ShareHelper.shareVideo(this, FileProvider.getUriForFile(this, getPackageName(), file));
    }

    @Override
    public void onFav_Click(SimpleExoPlayer player, int position) {
    }

    @Override
    public void onDownload_Click(SimpleExoPlayer player, int position) {
    }

    @Override
    public void onVideoWatchComplete(int position) {
    }

    @Override
    public void onProgressVisibilityChange(int visibility) {
        // VISIBLE while the player buffers, GONE otherwise.
        progressBar.setVisibility(visibility);
    }
}
