/*
 * Opens the two player screens, the favourites list (used also for a category) and the downloaded
 * files. It waits until Customize_RecyclerView starts playing the expected position, then reads
 * the uri of the player's current item. It also checks the in-row remove-from-favourites button
 * and the share chooser built for a downloaded file.
 */
package com.melnofen.snacvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnofen.snacvideodownloader.Custom_UI.Customize_RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The two player screens: favourites (or a category), and the downloaded files. */
public class PlayerScreenTest extends AppTestBase {

    /**
     * Polls playPosition until it equals the wanted position, failing the test if that never
     * happens within the wait.
     */
    private static Customize_RecyclerView playing(AppCompatActivity activity, int position) {
        Customize_RecyclerView list = activity.findViewById(R.id.videoPlayerRecyclerView);
        assertTrue(StubServer.await(() -> list.playPosition == position));
        return list;
    }

    /**
     * Reads the uri of the player's current media item, which is the file or url actually being
     * played.
     */
    private static String url(Customize_RecyclerView list) {
        return list.videoPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void favouritesPlayAndCanBeRemoved() throws Exception {
        serveVideo("cat/a.mp4");
        serveVideo("cat/b.mp4");
        box().add_To_Fav_List(app(), video("cat", "a"));
        box().add_To_Fav_List(app(), video("cat", "b"));
        // Built with no extras, the screen shows the favourites list under the title Favourite
        // Videos and plays item 0 first.
        SnakShow_Favourite_VideoActivity screen = Robolectric.buildActivity(SnakShow_Favourite_VideoActivity.class).setup().get();
        assertEquals("Favourite Videos", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        Customize_RecyclerView list = playing(screen, 0);
        assertEquals(MEDIA + "cat/a.mp4", url(list));

        // In the row the fav button toggles, so tapping it on a favourite removes a and leaves
        // only b.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgBottomFav).performClick();
        assertEquals("Removed From Favourite List", toast());
        assertEquals("b", box().get_Fav_List().get(0).getFile_title());
        assertEquals(1, box().get_Fav_List().size());
    }

    @Test
    public void downloadedFilesOpenAtTheTappedPositionAndShare() throws Exception {
        // The list is ordered newest first, so pos 1 opens older.mp4.
        File older = downloaded("older.mp4", 1_000_000L);
        downloaded("newer.mp4", 2_000_000L);
        Intent intent = new Intent(app(), Show_DownloadedActivity.class).putExtra("pos", 1);
        Show_DownloadedActivity screen = Robolectric.buildActivity(Show_DownloadedActivity.class, intent).setup().get();
        Customize_RecyclerView list = playing(screen, 1);
        assertEquals(older.getAbsolutePath(), url(list));

        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT; its EXTRA_STREAM is a content uri
        // whose authority equals the package name and whose path ends in the file name.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(screen.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/older.mp4"));
    }
}
