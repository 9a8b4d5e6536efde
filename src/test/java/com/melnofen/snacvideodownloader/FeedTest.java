/*
 * Drives the feed on the home screen with videos served by StubServer. Each test serves its
 * videos, stores them as the full list, builds the home screen and waits for the first item to
 * play. tap then clicks a button on the playing row, and the assertions check order, playback,
 * favourites, downloads, cancelling and sharing.
 */
package com.melnofen.snacvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.melnofen.snacvideodownloader.Custom_UI.Customize_RecyclerView;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The feed page of the home screen: order, playing, favourite, download and share. */
public class FeedTest extends AppTestBase {

    /**
     * Kept so a test can drive pause, stop, start and resume.
     */
    private ActivityController<SnakHomeActivity> controller;
    private SnakHomeActivity home;
    private Customize_RecyclerView feed;

    private void openFeed(String... titles) throws Exception {
        ArrayList<DataModel> list = new ArrayList<>();
        for (String title : titles) {
            serveVideo("cat/" + title + ".mp4");
            list.add(video("cat", title));
        }
        box().save_All_Video_List(list);
        controller = Robolectric.buildActivity(SnakHomeActivity.class).setup();
        home = controller.get();
        feed = home.findViewById(R.id.rvList);
        // The result of await isn't checked here; the tests' own assertions fail if nothing plays.
        StubServer.await(() -> feed.playPosition == 0);
    }

    private void tap(int id) {
        // Clicks a button of the row now playing, so the tap acts on that video.
        feed.getLayoutManager().findViewByPosition(feed.playPosition).findViewById(id).performClick();
    }

    private String playingUrl() {
        return feed.videoPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void watchedVideosGoLastAndAFinishedVideoIsRecorded() throws Exception {
        // a is already watched, so the feed orders b, c, a and plays b. When b ends, it is added
        // after a in the watched list.
        box().save_ToVideoWatchedList(new ArrayList<>(Arrays.asList(video("cat", "a"))));
        openFeed("a", "b", "c");
        assertEquals(3, feed.getAdapter().getItemCount());
        assertEquals(MEDIA + "cat/b.mp4", playingUrl());

        assertTrue(StubServer.await(() -> feed.videoPlayer.getPlaybackState() == Player.STATE_ENDED));
        ArrayList<DataModel> watched = box().get_VideoWatchedList();
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(watched.get(0).getFile_title(), watched.get(1).getFile_title()));
    }

    @Test
    public void theSplashVideoComesFirstAndOnlyOnce() throws Exception {
        DataModel splash = new DataModel("b", MEDIA + "cat/b", "100");
        serveVideo("cat/b");
        box().save_ToVideoWatchedList(new ArrayList<>(Arrays.asList(splash)));
        // With fileName set, the feed holds the splash video plus a, two items. The splash video
        // plays first even though it is in the watched list.
        SplashActivity.fileName = splash.getFile_url();
        openFeed("a");
        assertEquals(2, feed.getAdapter().getItemCount());
        assertEquals(splash.getFile_url(), playingUrl());
    }

    @Test
    public void eachVideoIsAPageAndScrollingToTheNextPlaysIt() throws Exception {
        openFeed("a", "b");
        // Each row is as tall as the list, so one video fills a page.
        assertEquals(feed.getHeight(), feed.getLayoutManager().findViewByPosition(0).getHeight());
        // The scroll ends idle, which makes playVideo pick row 1.
        feed.smoothScrollToPosition(1);
        assertTrue(StubServer.await(() -> feed.playPosition == 1));
        assertEquals(MEDIA + "cat/b.mp4", playingUrl());
    }

    @Test
    public void favouriteTogglesThePlayingVideo() throws Exception {
        openFeed("a", "b");
        // The first tap adds a, the playing video, and the second tap removes it, which empties
        // the list.
        tap(R.id.imgBottomFav);
        assertEquals("Added To Favourite List", toast());
        assertEquals("a", box().get_Fav_List().get(0).getFile_title());

        tap(R.id.imgBottomFav);
        assertEquals("Removed From Favourite List", toast());
        assertTrue(box().get_Fav_List().isEmpty());
    }

    @Test
    public void downloadSavesThePlayingVideoOnce() throws Exception {
        grantStorage();
        openFeed("a", "b");
        tap(R.id.imgBottomDownload);
        File saved = new File(Utility.downloadedFolderPath, "a.mp4");
        assertTrue(StubServer.await(() -> "File downloaded, Go and check Download List ".equals(toast())));
        // Same length as the sample file, so the whole video was written.
        assertEquals(new File("stubs/sample/cat_Funny/funny_cat.mp4").length(), saved.length());
        // The downloaded row hides its download button.
        assertEquals(View.GONE, feed.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgBottomDownload).getVisibility());

        tap(R.id.imgBottomDownload);
        // The toast is expected at once, without waiting for the server.
        assertEquals("This Video Already Downloaded", toast());
    }

    @Test
    public void aDownloadCancelledByLeavingEndsItsDialogAndPlaybackResumes() throws Exception {
        grantStorage();
        openFeed("a");
        // Holding the background work lets the test leave the screen while the download is still
        // pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        tap(R.id.imgBottomDownload);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Leaving runs first, then the queued task, then the main-thread results. After that, the
        // wake lock must be released and the dialog closed.
        controller.pause().stop();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Coming back resumes playback.
        controller.start().resume();
        assertTrue(feed.videoPlayer.getPlayWhenReady());
    }

    @Test
    public void downloadErrorsShowAToast() throws Exception {
        grantStorage();
        openFeed("a");
        // The file is removed from the server, so the download fails and no partial file may be
        // left behind.
        new File(DATA, "cat/a.mp4").delete();
        tap(R.id.imgBottomDownload);
        assertTrue(StubServer.await(() -> "Something When Wrong, Please Retry Again ".equals(toast())));
        assertFalse(new File(Utility.downloadedFolderPath, "a.mp4").exists());

        // With the server stopped, the toast is expected at once, without waiting.
        StubServer.stop();
        tap(R.id.imgBottomDownload);
        assertEquals("No Inernet Connection Found", toast());
    }

    @Test
    public void shareDownloadsFirstThenSendsAFileProviderUri() throws Exception {
        grantStorage();
        openFeed("a");
        tap(R.id.imgShare);
        // Share downloads the video first, so the chooser starts only after the server answers.
        assertTrue(StubServer.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // A FileProvider content Uri whose authority is the package name, not a file path.
        assertEquals("content", uri.getScheme());
        assertEquals(home.getPackageName(), uri.getAuthority());
        assertTrue(new File(Utility.downloadedFolderPath, "a.mp4").exists());
    }
}
