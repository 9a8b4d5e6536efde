/*
 * A fragment that shows a vertical, page-by-page list of videos taken from SharedBox's all-video
 * list, with watched videos moved to the end and an optional pending file from
 * SplashActivity.fileName placed first. The custom recycler view reports clicks, progress and
 * finished views through the Rv_Listener callbacks, which toggle favourites, download or share the
 * current item, and record it as watched. Every action uses rvList.playPosition as an index into
 * listSnakVideo, so that list must stay the same object the adapter and rvList were given.
 * Lifecycle and visibility callbacks pause, resume, cancel or release the player and the download.
 */
package com.melnofen.snacvideodownloader.Feature;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnofen.snacvideodownloader.Adapter.SnakAllVideo_RecyclerAdapter;
import com.melnofen.snacvideodownloader.Custom_UI.Customize_RecyclerView;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.OnDownloadListener;
import com.melnofen.snacvideodownloader.Model.Rv_Listener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.SplashActivity;
import com.melnofen.snacvideodownloader.Task.SnakDownloadTask;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.ShareHelper;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class SnakAll_Video_Fragment extends Fragment implements Rv_Listener {

    private Context context;
    private SnakAllVideo_RecyclerAdapter adapter;
    public ProgressBar progress_line;
    Customize_RecyclerView rvList;
    private SharedBox sharedBox;
    private LinearLayoutManager layoutManager;
    /**
     * Passed to each SnakDownloadTask and checked in onResume, where a showing dialog holds back
     * playback.
     */
    private Dialog dailog;
    /**
     * Non-null while a download runs; cleared by both listener callbacks and by onStop, and read
     * by onResume.
     */
    private SnakDownloadTask downloadTask;
    /**
     * The same instance is given to rvList and to the adapter, so setData edits it in place rather
     * than replacing it.
     */
    private ArrayList<DataModel> listSnakVideo;
    /**
     * Last value from setUserVisibleHint, kept so onResume can tell whether this page is on
     * screen.
     */
    private boolean is_visible;
    LinearLayout layBatt;
    private com.google.android.exoplayer2.SimpleExoPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snakfragment_all__video_, container, false);
        // UI must run first, because setData uses sharedBox, rvList and context, which UI sets.
        UI(view);
        setData();
        return view;
    }

    private void setData() {

        listSnakVideo = sharedBox.get_All_Video_List();
        if (listSnakVideo != null && listSnakVideo.size() != 0) {
            // A shallow clone is passed because restuffList rewrites its argument; listSnakVideo
            // is only refilled once a non-empty result comes back.
            ArrayList<DataModel> stuffList = restuffList((ArrayList<DataModel>) listSnakVideo.clone());
            if (stuffList != null && !stuffList.isEmpty()) {
                listSnakVideo.clear();
                listSnakVideo.addAll(stuffList);
            }
            // Kept in a field because onFav_Click and the download listener find item views by
            // position through it.
            layoutManager = new LinearLayoutManager(context);
            rvList.setLayoutManager(layoutManager);
            rvList.setDataModels(listSnakVideo);
            if (!SplashActivity.fileName.equalsIgnoreCase("")) {
                String url = SplashActivity.fileName;
                // For "a/b/clip.mp4" the title is "clip"; a name with no "." after the last "/" is
                // taken whole.
                int end = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length();
                String title = url.substring(url.lastIndexOf("/") + 1, end);
                try {
                    // DataModel has no equals, so this matches nothing; the entry is taken out by
                    // its url below.
                    listSnakVideo.remove(new DataModel(title, url, null));
                } catch (Exception e) {
                }
                // Example: list [A, W, B], watched [W], pending url equal to B's: restuffList
                // gives [A, B, W], removeIf gives [A, W], and the final list is [new B, A, W].
                ArrayList<DataModel> clone = (ArrayList<DataModel>) listSnakVideo.clone();
                clone = restuffList(clone);
                // Taken out after restuffList, which appends the watched videos again, so the entry
                // shows once, at index 0.
                clone.removeIf(video -> video.getFile_url().equals(url));
                listSnakVideo.clear();
                listSnakVideo.add(new DataModel(title, url, null));
                listSnakVideo.addAll(clone);
                // Cleared so the pending file is moved to the top only once.
                SplashActivity.fileName = "";
            }
            adapter = new SnakAllVideo_RecyclerAdapter(getActivity(), listSnakVideo);
            rvList.setAdapter(adapter);

            // Scrolls one pixel down and back, so rvList gets scroll events while the net offset
            // stays zero.
            rvList.smoothScrollBy(0, 1);
            rvList.smoothScrollBy(0, -1);

        } else {
            // A null or empty stored list leaves the view with no adapter.
            rvList.setAdapter(null);
            Utility.displayToast(context, "No Internet Conection Found,Please Again Later!");
        }
    }

    // Moves already watched videos to the end of the list
    private ArrayList<DataModel> restuffList(ArrayList<DataModel> orignal) {
        ArrayList<DataModel> watchedList = sharedBox.get_VideoWatchedList();
        if (watchedList != null && !watchedList.isEmpty()) {
            ArrayList<DataModel> list = new ArrayList<>();
            list.addAll(orignal);
            for (int i = 0; i < watchedList.size(); i++) {
                DataModel rm = watchedList.get(i);
                ArrayList<DataModel> temp = new ArrayList<>();
                temp.addAll(list);
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j).getFile_url().equals(rm.getFile_url())) {
                        temp.remove(j);
                        break;
                    }
                }
                list.clear();
                list.addAll(temp);
            }
            list.addAll(watchedList);
            if (!list.isEmpty()) {
                orignal.clear();
                orignal.addAll(list);
                return orignal;
            }
            return orignal;
        } else {
            return orignal;
        }
    }

    private void UI(View view) {
        context = getContext();
        // Created from this fragment's context, so UI must run after the fragment is attached.
        sharedBox = new SharedBox(context);
        rvList = view.findViewById(R.id.rvList);
        layBatt = view.findViewById(R.id.layBatt);
        rvList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        // Registers this fragment, so rvList calls the progress, click and watch callbacks below.
        rvList.setListner(this);
        progress_line = view.findViewById(R.id.progressBar);
        rvList.setHasFixedSize(false);

        // Makes each fling settle on a single item, giving one video per page.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(rvList);

        HelperResizer.getheightandwidth(context);
        HelperResizer.setHeight(context, layBatt, 160);
        HelperResizer.setMargin(progress_line, 0, 0, 0, 165);


    }

    @Override
    public void onProgressVisibilityChange(int visibility) {
        // Receives a View visibility constant from rvList and passes it on unchanged.
        progress_line.setVisibility(visibility);
    }

    @Override
    public void onDownload_Click(com.google.android.exoplayer2.SimpleExoPlayer player, int i) {
        this.player = player;
        rvList.pausePlayer();
        if (Utility.isPermissionGrantedForStoarge(getActivity())) {
            String file_path = Utility.checkItems_InDownloaded_List(listSnakVideo.get(rvList.playPosition));
            if (file_path != null && !TextUtils.isEmpty(file_path)) {
                Utility.displayToast(context, "This Video Already Downloaded");
            } else {
                perform_DownloadTask(2);
            }
        }
    }

    @Override
    public void onFav_Click(com.google.android.exoplayer2.SimpleExoPlayer player, int i) {

        boolean isAdded = sharedBox.add_To_Fav_List(getContext(), listSnakVideo.get(rvList.playPosition));
        ImageView view = layoutManager.findViewByPosition(i).findViewById(R.id.imgBottomFav);
        if (isAdded) {
            Utility.displayToast(context, "Added To Favourite List");
            view.setImageResource(R.drawable.favorite_pressed);
        } else {
            view.setImageResource(R.drawable.favorite_unpressed);
            Utility.displayToast(context, "Removed From Favourite List");
        }
    }

    @Override
    public void onShare_Click(com.google.android.exoplayer2.SimpleExoPlayer player, int i) {
        this.player = player;
        rvList.pausePlayer();
        if (Utility.isPermissionGrantedForStoarge(getActivity())) {
            String file_path = Utility.checkItems_InDownloaded_List(listSnakVideo.get(rvList.playPosition));
            if (file_path != null && !TextUtils.isEmpty(file_path)) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(file_path));
                ShareHelper.shareVideo(context, uri);
            } else {
                perform_DownloadTask(1);
            }
        }
    }

    @Override
    public void onVideoWatchComplete(int i) {
        if (sharedBox.get_VideoWatchedList() != null)
            Log.d("watch", "watch count " + sharedBox.get_VideoWatchedList().size());
        // NO_POSITION means there is no item to record.
        if (i != RecyclerView.NO_POSITION)
            sharedBox.add_ToVideoWatchedList(getActivity(), listSnakVideo.get(i));
        if (sharedBox.get_VideoWatchedList() != null)
            Log.d("watch", "watch count " + sharedBox.get_VideoWatchedList().size());
    }

    private OnDownloadListener downloadListner = new OnDownloadListener() {
        @Override
        public void onDownload_Complete(File out_file_use_only_in_task, int task) {
            // Hides the download icon of the item at playPosition, so it runs only while that
            // item's view is laid out.
            layoutManager.findViewByPosition(rvList.playPosition).findViewById(R.id.imgBottomDownload).setVisibility(View.GONE);
            // Both tasks treat a null file as failure.
            if (task == 2) {
                if (out_file_use_only_in_task != null) {
                    Toast.makeText(context, "File downloaded, Go and check Download List ", Toast.LENGTH_SHORT).show();
                    rvList.resumePlayer();
                } else {
                    Toast.makeText(context, "Something When Wrong,Try Again. ", Toast.LENGTH_LONG).show();
                }
            } else if (task == 1) {
                if (out_file_use_only_in_task != null) {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), out_file_use_only_in_task);
                    ShareHelper.shareVideo(context, uri);
                } else {
                    Toast.makeText(context, "Something When Wrong,Try Again. ", Toast.LENGTH_LONG).show();
                }
            }
            // Clearing the task lets onResume start playback again.
            downloadTask = null;
        }

        @Override
        public void onDownload_Error(File out_file_use_only_in_task, int task) {
            if (out_file_use_only_in_task != null) {
                // A partial file left by the failed download is removed.
                out_file_use_only_in_task.delete();
            }
            Utility.displayToast(context, "Download Failed Something When Wrong, Please Retry Again !");
            downloadTask = null;
        }
    };

    // task 1 = share after download, task 2 = download only
    private void perform_DownloadTask(int task) {
        // With no connection, only a toast is shown. An exception while building or starting the
        // task is caught and shown as a toast.
        if (Utility.checkConnection(getContext())) {
            try {
                if (task == 1) {
                    // Both branches download the item at playPosition and differ only in the task
                    // code the listener reads back.
                    downloadTask = new SnakDownloadTask(getActivity(), listSnakVideo.get(rvList.playPosition), 1, downloadListner, dailog);
                } else {
                    downloadTask = new SnakDownloadTask(getActivity(), listSnakVideo.get(rvList.playPosition), 2, downloadListner, dailog);
                }
                downloadTask.execute();
            } catch (Exception e) {
                Utility.displayToast(context, "Please,Try Again Something When Wrong. ");
            }
        } else {
            Utility.displayToast(context, "No Inernet Connection Found");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only when no dialog is showing and no download is running.
        if ((dailog == null || !dailog.isShowing()) && downloadTask == null) {
            // Autoplay is skipped while this page is hidden or while the back stack holds an entry
            // above it.
            if (rvList != null && is_visible && !is_fragment_exits()) {
                rvList.videoPlayer.setPlayWhenReady(true);
            }
        }
    }

    public boolean is_fragment_exits() {
        // Needs the fragment to be attached, since getActivity() is used directly.
        return getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.is_visible = isVisibleToUser;
        if (rvList == null) {
            return;
        }
        if (isVisibleToUser) {
            rvList.resumePlayer();
        } else {
            rvList.pausePlayer();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (rvList == null) {
            return;
        }
        // Pausing on each onPause keeps a video from playing while the fragment is not in the
        // foreground.
        rvList.pausePlayer();
    }

    @Override
    public void onStop() {
        // The task is cancelled before super.onStop().
        if (downloadTask != null) {
            // An unfinished download is cancelled when the fragment stops, so it no longer holds
            // back playback on resume.
            downloadTask.cancel(true);
            downloadTask = null;
        }
        super.onStop();
        if (rvList == null) {
            return;
        }
        rvList.pausePlayer();
    }


    @Override
    public void onDestroy() {
        if (rvList != null)
            rvList.releasePlayer();
        super.onDestroy();
    }
}
