/*
 * Checks the Discover page. Tapping a category loads its videos into the grid, and a grid tap
 * opens the favourite player screen on that category and position. A failed fetch shows the
 * no-connectivity toast and leaves the grid empty.
 */
package com.melnofen.snacvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.melnofen.snacvideodownloader.Custom_UI.Customize_RecyclerView;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The Discover page: categories, their videos, and the player screen on a category. */
public class DiscoverTest extends AppTestBase {

    /**
     * Two categories, stored as if the splash had fetched them. Their names are the folders their
     * videos are served from.
     */
    private static void storeCategories() {
        box().save_Category_List(new ArrayList<>(Arrays.asList(
                new DataModel("cat_Funny", MEDIA + Utility.category_package + "/cat_Funny.png", null),
                new DataModel("cat_Nature", MEDIA + Utility.category_package + "/cat_Nature.png", null))));
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void categoryTapFillsTheGridAndAVideoOpensThePlayerOnIt() throws Exception {
        storeCategories();
        serveVideo("cat_Funny/f1.mp4");
        serveVideo("cat_Nature/n1.mp4");
        serveVideo("cat_Nature/n2.mp4");
        SnakHomeActivity home = home();
        home.findViewById(R.id.imgBottomDiscover).performClick();
        RecyclerView categories = home.findViewById(R.id.rvListCategory);
        RecyclerView grid = home.findViewById(R.id.rvListDiscover);
        // The first category, cat_Funny, loads on opening and has one video.
        assertTrue(StubServer.await(() -> count(grid) == 1));

        // Runs the main looper's posted work for a second, so the lists lay out their rows before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 1 is cat_Nature, which has two videos.
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layItemCat).performClick();
        assertTrue(StubServer.await(() -> count(grid) == 2));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgThumb).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(SnakShow_Favourite_VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Nature Videos", player.getStringExtra("call"));
        assertEquals("category", player.getStringExtra("list"));
        // The tapped grid position goes along as pos, with the title and the list to play.
        assertEquals(1, player.getIntExtra("pos", -1));
        SnakShow_Favourite_VideoActivity screen = Robolectric.buildActivity(SnakShow_Favourite_VideoActivity.class, player).setup().get();
        Customize_RecyclerView list = screen.findViewById(R.id.videoPlayerRecyclerView);
        // The player screen plays position 1, the category's second video, n2.
        assertTrue(StubServer.await(() -> list.playPosition == 1));
        assertEquals(MEDIA + "cat_Nature/n2.mp4", list.videoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void failedCategoryFetchSaysNoConnectivity() {
        storeCategories();
        // The server has no file at this URL, so the category fetch fails.
        Utility.base_url = MEDIA + "missing.php";
        SnakHomeActivity home = home();
        assertTrue(StubServer.await(() -> "No Internet Connectivity".equals(toast())));
        assertEquals(0, count(home.findViewById(R.id.rvListDiscover)));
    }
}
