/*
 * Exercises the paste-a-link page: clipboard paste, the checks that reject a link with a toast,
 * fetching the share page, saving the clip under Utility.BASE_DIR_PATH, and switching to the store
 * page. SnakHome_Feature.isDownloading is static state shared by every test and every tap. The
 * tests set it by hand or check that it ends up false after success or failure. One test pauses
 * AsyncTask background work so it can decide when the share-page fetch and the file download each
 * run.
 */
package com.melnofen.snacvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.melnofen.snacvideodownloader.Feature.SnakHome_Feature;
import com.melnofen.snacvideodownloader.Utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The paste-a-link page: paste, checks, share page, download, then the store page. */
public class PasteLinkTest extends AppTestBase {

    private SnakHomeActivity home;
    private EditText field;

    /**
     * Runs before each test; the imgBottomFav button shows the paste page (pager index 0).
     */
    @Before
    public void openPastePage() {
        home = home();
        home.findViewById(R.id.imgBottomFav).performClick();
        field = home.findViewById(R.id.ed_url);
    }

    /**
     * Types a link and taps download, the same two steps a user takes.
     */
    private void download(String link) {
        field.setText(link);
        home.findViewById(R.id.imgDownload).performClick();
    }

    @Test
    public void pastedShareLinkIsDownloadedThenTheStoreOpens() throws Exception {
        serveVideo("p/abc.mp4");
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Links use the sck.io share form; the paste button copies the clipboard text into the
        // field unchanged.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://sck.io/p/abc"));
        home.findViewById(R.id.imgPaste).performClick();
        assertEquals("http://sck.io/p/abc", field.getText().toString());

        home.findViewById(R.id.imgDownload).performClick();
        ViewPager pager = home.findViewById(R.id.viewAPager);
        // A finished download switches the pager to page 3, the store page.
        assertTrue(StubServer.await(() -> pager.getCurrentItem() == 3));
        File[] saved = new File(Utility.BASE_DIR_PATH).listFiles();
        assertEquals(1, saved.length);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The saved name is Snack_, today's date, three two-digit time fields and .mp4.
        assertTrue(saved[0].getName(), saved[0].getName().matches("Snack_" + today + "-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        // A length equal to the served clip's shows the whole file was written.
        assertEquals(new File(DATA, "p/abc.mp4").length(), saved[0].length());
        assertFalse(SnakHome_Feature.isDownloading);
    }

    @Test
    public void linksAreCheckedBeforeAnyFetch() {
        // The checks run in this order: empty field, then a host other than sck.io, then the busy
        // flag, then connectivity, so each toast proves the earlier checks passed.
        download("");
        assertEquals("Enter URL Link First!", toast());
        download("http://example.com/p/abc");
        assertEquals("Enter Valid URL Link !", toast());
        // Setting the flag by hand stands for a download already running; it is reset before the
        // next check, or that check would show the same toast.
        SnakHome_Feature.isDownloading = true;
        download("http://sck.io/p/abc");
        assertEquals("Currently Downloading !", toast());
        SnakHome_Feature.isDownloading = false;
        StubServer.stop();
        // An https sck.io link passes the host check and only then fails because the server is
        // down.
        download("https://sck.io/p/abc");
        assertEquals("No Internet Connection Found !", toast());
    }

    @Test
    public void aSecondTapWaitsAndAFailedDownloadStaysOnThePage() throws Exception {
        serveVideo("p/abc.mp4");
        // Background work now waits until runAll, so the second tap happens while the first
        // download still counts as running.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        download("http://sck.io/p/abc");
        download("http://sck.io/p/abc");
        assertEquals("Currently Downloading !", toast());

        // The first runAll plus idle fetches the share page; the clip is removed before the second
        // runAll performs the file download, which then fails.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // the share page named a video that the server no longer has
        new File(DATA, "p/abc.mp4").delete();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something When Wrong, Please Retry Again ", toast());
        // On failure the pager stays on the paste page (index 0) rather than moving to the store.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewAPager)).getCurrentItem());
        assertFalse(SnakHome_Feature.isDownloading);
    }

    @Test
    public void sharePageWithoutAVideoIsDamaged() {
        // A share page that names no video gives the damaged-link toast, clears the flag and
        // leaves BASE_DIR_PATH uncreated.
        download("http://sck.io/p/gone");
        assertTrue(StubServer.await(() -> "Link is Damaged.".equals(toast())));
        assertFalse(SnakHome_Feature.isDownloading);
        assertFalse(new File(Utility.BASE_DIR_PATH).exists());
    }
}
