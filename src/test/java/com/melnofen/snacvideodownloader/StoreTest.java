/*
 * Fills the downloaded folder with two files and favourites with one video, opens the store page
 * from the bottom bar, and checks both of its tabs. The Downloaded tab lists files newest first,
 * and tapping one opens the downloaded player at that position. The Saved tab lists the
 * favourites, and tapping one opens the favourites player with no list extra.
 */
package com.melnofen.snacvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnofen.snacvideodownloader.Feature.SnakDownloaded_Fragment;
import com.melnofen.snacvideodownloader.Feature.SnakFavouriteFragment;
import com.melnofen.snacvideodownloader.Feature.StoreFragment;

import org.junit.Test;

import java.time.Duration;

/** The store page: the Downloaded and Saved tabs. */
public class StoreTest extends AppTestBase {

    @Test
    public void tabsListDownloadsNewestFirstAndFavouritesAndOpenTheirPlayers() throws Exception {
        downloaded("older.mp4", 1_000_000L);
        downloaded("newer.mp4", 2_000_000L);
        box().add_To_Fav_List(app(), video("cat", "a"));
        SnakHomeActivity home = home();
        home.findViewById(R.id.imgBottomDownload).performClick();
        // Found by scanning the attached fragments; it stays null if the store page is not
        // attached.
        StoreFragment store = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof StoreFragment) {
                store = (StoreFragment) page;
            }
        }
        // Advancing the clock by one second lets the store's delayed work fill its lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The store adapter's item 0 is the Downloaded tab and item 1 is the Saved tab.
        RecyclerView downloads = ((SnakDownloaded_Fragment) store.adapter.getItem(0)).rvList_Download;
        assertEquals(2, downloads.getAdapter().getItemCount());
        // Newest first: newer.mp4, given the later second argument, is at position 0 and is shown
        // without its extension.
        assertEquals("newer", ((TextView) downloads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvname)).getText().toString());
        downloads.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgThumb).performClick();
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(Show_DownloadedActivity.class.getName(), shown.getComponent().getClassName());
        // The player receives the tapped position, 1 here, as the pos extra.
        assertEquals(1, shown.getIntExtra("pos", -1));

        // lay2 switches the store's inner pager to the Saved tab.
        store.getView().findViewById(R.id.lay2).performClick();
        assertEquals(1, store.viewerPagerStore.getCurrentItem());
        RecyclerView saved = ((SnakFavouriteFragment) store.adapter.getItem(1)).rvSaved_List;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, saved.getAdapter().getItemCount());
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgThumb).performClick();
        Intent favourites = shadowOf(home).getNextStartedActivity();
        assertEquals(SnakShow_Favourite_VideoActivity.class.getName(), favourites.getComponent().getClassName());
        // No list extra means the player shows the favourites rather than a category.
        assertFalse(favourites.hasExtra("list"));
    }
}
