/*
 * Shows a list of videos as a full-screen vertical pager, one item per page, and lets the user
 * download, share or favourite the video at the current play position. onCreate runs UI, resize,
 * click, setData and setAdapter in that order: views and the snapping layout exist before setData
 * picks a list from the intent or from saved favourites, and the adapter is built last from that
 * list. Customize_RecyclerView holds the player and calls back through Rv_Listener. Download and
 * share start a SnakDownloadTask, whose listener reports the finished file along with the task
 * code. The downloadTask field is non-null while a download runs, which keeps onResume from
 * restarting playback and lets onStop cancel it.
 */
package com.melnofen.snacvideodownloader;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melnofen.snacvideodownloader.Adapter.SnakAllVideo_RecyclerAdapter;
import com.melnofen.snacvideodownloader.Custom_UI.Customize_RecyclerView;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.OnDownloadListener;
import com.melnofen.snacvideodownloader.Model.Rv_Listener;
import com.melnofen.snacvideodownloader.Task.SnakDownloadTask;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.ShareHelper;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class SnakShow_Favourite_VideoActivity extends AppCompatActivity implements Rv_Listener {

    /**
     * Custom list that also holds the player, its current playPosition and a type value used to
     * pick the favourite icons.
     */
    Customize_RecyclerView videoPlayerRecyclerView;
    ImageView btnBack;
    LinearLayout lay_actionBar;
    Context context;
    private TextView tv_title;
    /**
     * Checked in onResume so playback does not restart under a showing dialog; also handed to each
     * download task.
     */
    private Dialog dailog;
    private LinearLayoutManager linearLayoutManager;
    private SnakAllVideo_RecyclerAdapter adapter;
    private ProgressBar progressBar;
    /**
     * List behind the pager; it stays null when the intent names an unknown list, and setAdapter
     * then attaches nothing.
     */
    private ArrayList<DataModel> list_Fav_Discover;
    private SharedBox sharedBox;
    FrameLayout adContainerView;
    private AdView adView1;
    /**
     * Starting index from the "pos" extra, 0 when absent.
     */
    private int position = 0;
    private SimpleExoPlayer privious_player;
    /**
     * Set when a download starts; the listener or onStop sets it back to null.
     */
    private SnakDownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.snakactivity_display__video);
        context = this;
        UI();
        resize();
        click();
        setData();
        setAdapter();
    }
    /**
     * The ad size has to be set on the AdView before loadAd, so setAdSize comes first.
     */
    private void loadAdaptiveBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView1 = new AdView(this);
        adView1.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView1.setAdSize(adSize);
        adView1.loadAd(ConsentSDK.getAdRequest(this));
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive size, e.g. 1080 px at density 2.75 gives 392 dp
        // after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void setAdapter() {
        // With no videos no adapter is attached, so the pager shows nothing.
        if (list_Fav_Discover == null || list_Fav_Discover.size() == 0) {
            return;
        }
        adapter = null;
        videoPlayerRecyclerView.setListner(this);
        videoPlayerRecyclerView.setDataModels(list_Fav_Discover);
        adapter = new SnakAllVideo_RecyclerAdapter(this, list_Fav_Discover, 1);
        videoPlayerRecyclerView.setAdapter(adapter);
        // Jumps to the starting index, then scrolls one pixel down and back: the net offset is
        // zero, but the view still gets scroll events for the item now shown.
        videoPlayerRecyclerView.scrollToPosition(position);
        videoPlayerRecyclerView.smoothScrollBy(0, 1);
        videoPlayerRecyclerView.smoothScrollBy(0, -1);
    }

    private void click() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setData() {
        try {
            // Intent extras: "call" sets the title, "pos" the start index and "list" which list to
            // show.
            String title = getIntent().getStringExtra("call");
            position = getIntent().getIntExtra("pos", 0);
            String data = getIntent().getStringExtra("list");
            if (title != null && !TextUtils.isEmpty(title))
                tv_title.setText(title);
            else
                tv_title.setText("Favourite Videos");
            if (data != null && !TextUtils.isEmpty(data)) {
                // "category" copies the shared Utility.listFavDownload into a new list, so later
                // changes to the shared list do not change this pager. An empty shared list, or
                // any other non-empty value, leaves the list null.
                if (data.equals("category")) {
                    if (Utility.listFavDownload != null && Utility.listFavDownload.size() != 0) {
                        list_Fav_Discover = new ArrayList<>();
                        list_Fav_Discover.addAll(Utility.listFavDownload);
                    }
                }
            } else {
                // With no "list" extra, the saved favourites from SharedBox are shown.
                list_Fav_Discover = new SharedBox(context).get_Fav_List();
            }
            // Clears the intent so later getIntent calls return null; the extras are read only
            // once.
            setIntent(null);
        } catch (Exception ee) {
            Log.d("snack", ee.toString());
        }
    }

    @Override
    public void onResume() {

        // Playback resumes only when no dialog is showing and no download is running.
        if ((dailog == null || !dailog.isShowing()) && downloadTask == null) {
            if (videoPlayerRecyclerView != null) {
                videoPlayerRecyclerView.videoPlayer.setPlayWhenReady(true);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        videoPlayerRecyclerView.pausePlayer();
    }

    @Override
    public void onStop() {
        // Cancels a running download when the screen leaves view. Its listener touches views that
        // may no longer be valid. A cancelled download no longer holds back playback on resume.
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        super.onStop();
        videoPlayerRecyclerView.pausePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is read as a two-permission request: the first and second results must both
            // be granted. The action is not retried, so the user must tap it again.
            case 1: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        Utility.displayToast(context, "Permission Granted,Now Press Again To Proceed");
                    } else {
                        Toast.makeText(context, "Storage Access Important Permission denied", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Storage Access Important Permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void UI() {
        sharedBox = new SharedBox(context);
        btnBack = findViewById(R.id.btnBack);
        lay_actionBar = findViewById(R.id.lay_actionBar);
        tv_title = findViewById(R.id.tv_title);
        videoPlayerRecyclerView = findViewById(R.id.videoPlayerRecyclerView);
        progressBar = findViewById(R.id.progressBar);
        // Match-parent params let each page fill the screen, and the PagerSnapHelper below settles
        // a fling on a single item.
        videoPlayerRecyclerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutManager = new LinearLayoutManager(context);
        videoPlayerRecyclerView.setLayoutManager(linearLayoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(videoPlayerRecyclerView);
        videoPlayerRecyclerView.setHasFixedSize(false);
        videoPlayerRecyclerView.setTypeCall(1);
        btnBack.setVisibility(View.VISIBLE);
    }
    private void resize() {
        HelperResizer.getheightandwidth(context);
        HelperResizer.setSize(btnBack, 90, 90, true);
        HelperResizer.setHeight(1080);
        HelperResizer.setHeight(context, lay_actionBar, 140);
    }

    @Override
    public void onProgressVisibilityChange(int action) {
        // action is a View visibility constant such as View.VISIBLE or View.GONE, applied as it
        // is.
        progressBar.setVisibility(action);
    }

    @Override
    public void onVideoWatchComplete(int pos) {

    }

    @Override
    public void onDownload_Click(SimpleExoPlayer player, int adapterPosition) {
        privious_player = player;
        videoPlayerRecyclerView.pausePlayer();
        if (Utility.isPermissionGrantedForStoarge(this)) {
            // Downloads only when the video is not already saved. Task 2 marks a plain
            // download, and 1 marks a download done in order to share.
            String path = Utility.checkItems_InDownloaded_List(list_Fav_Discover.get(videoPlayerRecyclerView.playPosition));
            if (path == null || TextUtils.isEmpty(path))
                perform_Download_Task(2);
            else
                Utility.displayToast(context, "This Video Already Downloaded");
        }
    }

    @Override
    public void onFav_Click(SimpleExoPlayer player, int adapterPosition) {
        // A true result is treated as added and false as removed, and the icon and the toast
        // follow that result.
        boolean result = sharedBox.add_To_Fav_List(context, list_Fav_Discover.get(videoPlayerRecyclerView.playPosition));
        // The row at adapterPosition must be on screen, or findViewByPosition returns null and
        // this throws.
        ImageView img = linearLayoutManager.findViewByPosition(adapterPosition).findViewById(R.id.imgBottomFav);

        // List types 1 and 2 use the snakfavourite_* drawables; any other type uses the generic
        // favorite_* drawables.
        if (videoPlayerRecyclerView.type == 2
                || videoPlayerRecyclerView.type == 1) {
            if (result) {
                Utility.displayToast(context, "Added To Favourite List");
                img.setImageResource(R.drawable.snakfavourite_pressed2snak);
            } else {
                img.setImageResource(R.drawable.snakfavourite_unpressed2snak);
                Utility.displayToast(context, "Removed From Favourite List");
            }
        } else {
            if (result) {
                Utility.displayToast(context, "Added To Favourite List");
                img.setImageResource(R.drawable.favorite_pressed);
            } else {
                img.setImageResource(R.drawable.favorite_unpressed);
                Utility.displayToast(context, "Removed From Favourite List");
            }
        }
    }

    @Override
    public void onShare_Click(SimpleExoPlayer player, int adapterPosition) {
        privious_player = player;
        videoPlayerRecyclerView.pausePlayer();
        if (Utility.isPermissionGrantedForStoarge(this)) {
            String path = Utility.checkItems_InDownloaded_List(list_Fav_Discover.get(videoPlayerRecyclerView.playPosition));
            // The FileProvider authority is the package name, so the manifest's provider must
            // declare the same authority.
            if (path == null || path.isEmpty())
                perform_Download_Task(1);
            else
                ShareHelper.shareVideo(context, FileProvider.getUriForFile(this, getPackageName(), new File(path)));
        }
    }

    private void perform_Download_Task(int task) {
        // When offline, no task starts and downloadTask stays null.
        if (Utility.checkConnection(context)) {
            try {
                if (task == 1) {
                    // The task reports back through downloadListner with the same task code, which
                    // picks the follow-up: 1 shares, 2 only notifies.
                    downloadTask = new SnakDownloadTask(context, list_Fav_Discover.get(videoPlayerRecyclerView.playPosition), 1, downloadListner, dailog);
                } else {
                    downloadTask = new SnakDownloadTask(context, list_Fav_Discover.get(videoPlayerRecyclerView.playPosition), 2, downloadListner, dailog);
                }
                // execute runs the task asynchronously; the listener below clears downloadTask
                // when it ends.
                downloadTask.execute();
            } catch (Exception ee) {
                Utility.displayToast(context, "Please,Try Again Something When Wrong. ");
            }
        } else {
            Utility.displayToast(context, "No Inernet Connection Found");
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player held by the list when the screen is destroyed.
        if (videoPlayerRecyclerView != null)
            videoPlayerRecyclerView.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Runs when a SnakDownloadTask ends; both callbacks clear downloadTask, after which onResume
     * can restart playback.
     */
    private OnDownloadListener downloadListner = new OnDownloadListener() {
        @Override
        public void onDownload_Complete(File newFile, int task) {
            // Finds the row at playPosition to hide its download icon; that row must be on screen,
            // or parentLay is null and the next line throws.
            View parentLay = linearLayoutManager.findViewByPosition(videoPlayerRecyclerView.playPosition);
            View proImg = parentLay.findViewById(R.id.imgBottomDownload);
            proImg.setVisibility(View.GONE);


            // Task 2 only confirms and resumes playback; task 1 opens the share sheet and leaves
            // the player paused.
            if (task == 2) {
                if (newFile != null) {
                    Toast.makeText(context, "File downloaded, Go and check Download List ", Toast.LENGTH_SHORT).show();
                    videoPlayerRecyclerView.resumePlayer();
                } else {
                    Toast.makeText(context, "Something When Wrong," + "Try Again. ", Toast.LENGTH_LONG).show();
                }
            } else if (task == 1) {
                if (newFile != null) {
                    Uri uri = FileProvider.getUriForFile(context, getPackageName(), newFile);
                    ShareHelper.shareVideo(context, uri);
                } else {
                    Toast.makeText(context, "Something When Wrong," + "Try Again. ", Toast.LENGTH_LONG).show();
                }
            }
            downloadTask = null;
        }

        @Override
        public void onDownload_Error(File newFile, int task) {
            // Deletes the partial file if one was created.
            if (newFile != null)
                newFile.delete();
            Utility.displayToast(context, "Download Failed Something When Wrong, Please Retry Again !");
            downloadTask = null;
        }
    };

}
