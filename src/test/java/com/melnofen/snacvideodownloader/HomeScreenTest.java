/*
 * Drives the app from its launcher start through the splash screen, the home screen's bottom bar
 * and pager, and the back path (optionally through an in-house ad) to the exit screen. Each test
 * builds activities with Robolectric and reads what they started from the shadow activity.
 * getNextStartedActivity removes the intent it returns, while peekNextStartedActivity leaves it
 * queued, so the calls must stay in order. Steps that wait on the stub server are polled with
 * StubServer.await, which keeps running the main looper until the condition holds. Results are
 * checked both on screen and in the lists stored through SharedBox.
 */
package com.melnofen.snacvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnofen.snacvideodownloader.Feature.StoreFragment;
import com.melnofen.snacvideodownloader.Model.AdsModel;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Start, the home screen's pages, and leaving through the exit screen. */
public class HomeScreenTest extends AppTestBase {

    /**
     * Resolves the launch intent the same way the system does, so the splash screen receives the
     * intent a real start would give it.
     */
    private static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Keeps list order, so the assertions compare both membership and sequence as plain strings.
     */
    private static ArrayList<String> titles(ArrayList<DataModel> list) {
        ArrayList<String> titles = new ArrayList<>();
        for (DataModel model : list) {
            titles.add(model.getFile_title());
        }
        return titles;
    }

    @Test
    public void splashStoresCategoriesAndAllTheirVideosThenOpensHome() throws Exception {
        // Category images live under Utility.category_package; each stored category's title is the
        // file name without its extension, so cat_A.png becomes cat_A.
        serve(Utility.category_package + "/cat_A.png", new byte[]{1});
        serve(Utility.category_package + "/cat_B.png", new byte[]{1});
        serveVideo("cat_A/a1.mp4");
        serveVideo("cat_B/b1.mp4");
        serveVideo("cat_B/b2.mp4");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // Peek rather than get, so the intent stays queued for the next line to take.
        assertTrue(StubServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SnakHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(Arrays.asList("cat_A", "cat_B"), titles(box().get_Category_List()));
        // The stored list gathers every category's videos in category order, then file order: a1
        // from cat_A, then b1 and b2 from cat_B.
        assertEquals(Arrays.asList("a1", "b1", "b2"), titles(box().get_All_Video_List()));
        // Index 1 is b1, whose url is MEDIA followed by the path it was served under.
        assertEquals(MEDIA + "cat_B/b1.mp4", box().get_All_Video_List().get(1).getFile_url());
        SnakHomeActivity home = Robolectric.buildActivity(SnakHomeActivity.class, next).setup().get();
        // The feed shows all three stored videos, not just one category.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    @Test
    public void splashOfflineOpensHomeOnTheStoredLists() throws Exception {
        // With a list already stored and the server stopped, the splash must still move on and
        // leave that list untouched.
        box().save_All_Video_List(new ArrayList<>(Arrays.asList(video("cat", "old"))));
        StubServer.stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        assertTrue(StubServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertEquals(Arrays.asList("old"), titles(box().get_All_Video_List()));
    }

    @Test
    public void bottomBarSwitchesPagesAndBackArrowsReturnToTheFeed() {
        SnakHomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.viewAPager);
        // The pager opens on page 2, which is the page the back arrows below return to.
        assertEquals(2, pager.getCurrentItem());
        // Each pair is a bottom-bar button id and the page index expected after tapping it;
        // settings lands on page 2, the same index as the start page.
        int[][] taps = {{R.id.imgBottomFav, 0}, {R.id.imgBottomDiscover, 1}, {R.id.imgBottomDownload, 3}, {R.id.imgBottomSettings, 2}};
        for (int[] tap : taps) {
            home.findViewById(tap[0]).performClick();
            assertEquals(tap[1], pager.getCurrentItem());
        }

        home.findViewById(R.id.imgBottomDownload).performClick();
        // The store page is found by scanning the attached fragments, because the pager's pages
        // are not referenced directly.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof StoreFragment) {
                page.getView().findViewById(R.id.btnBack).performClick();
            }
        }
        assertEquals(2, pager.getCurrentItem());

        home.findViewById(R.id.imgBottomAllVideo1).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        // This bottom-bar button opens a fixed market details link rather than a screen of the
        // app.
        assertEquals("market://details?id=com.lyricalvideomakers.lyricalvideomaker", store.getDataString());
    }

    @Test
    public void backLeadsToTheExitScreenOfAppsNotInstalled() {
        // Exit-screen icons are named package_label.png; the grid must keep only the icon whose
        // package is not installed.
        serve("AdsIcon/snakexit/com.example.owned_Owned.png");
        serve("AdsIcon/snakexit/com.example.fresh_Fresh App.png");
        PackageInfo owned = new PackageInfo();
        owned.packageName = "com.example.owned";
        // Registering com.example.owned with the shadow package manager makes it count as
        // installed, so its icon is dropped.
        shadowOf(app().getPackageManager()).installPackage(owned);

        SnakHomeActivity home = home();
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(SnakLastActivity.class.getName(), exit.getComponent().getClassName());

        SnakLastActivity last = Robolectric.buildActivity(SnakLastActivity.class, exit).setup().get();
        GridView grid = last.findViewById(R.id.gridView);
        // The grid's adapter is only set once the icon list has been fetched, hence the wait.
        assertTrue(StubServer.await(() -> grid.getAdapter() != null));
        assertEquals(1, grid.getAdapter().getCount());
        // Each grid item is the full icon file name, label and extension included.
        assertEquals("com.example.fresh_Fresh App.png", grid.getAdapter().getItem(0));

        grid.getAdapter().getView(0, null, grid).performClick();
        // Tapping the icon opens the market page for the package part, the text before the
        // underscore.
        assertEquals("market://details?id=com.example.fresh", shadowOf(last).getNextStartedActivity().getDataString());
        last.findViewById(R.id.btn_ok).performClick();
        assertTrue(last.isFinishing());
    }

    @Test
    public void inHouseAdsShowTheirInterstitialBeforeTheExitScreen() throws Exception {
        // isForAdomb is static; with it set to 1 but no ads saved yet, back still goes straight to
        // the exit screen.
        SplashActivity.isForAdomb = 1;
        SnakHomeActivity home = home();
        home.onBackPressed();
        assertEquals(SnakLastActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The ad's icon, banner and text file are written into the cache folder, and the AdsModel
        // below points to them by path.
        File folder = new File(Utility.getCacheFolderPath(app()), "ad0");
        StubServer.write(new File(folder, "icon.png"), new byte[]{1});
        StubServer.write(new File(folder, "banner.png"), new byte[]{1});
        StubServer.write(new File(folder, "text.txt"), "Ad Title\nAd text".getBytes());
        box().saveAdsList(new ArrayList<>(Arrays.asList(new AdsModel(0, "com.example.ad", "", "1", "", "",
                folder + "/banner.png", folder + "/icon.png", folder + "/text.txt", folder.getPath(), ""))));
        home.onBackPressed();
        Intent adIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), adIntent.getComponent().getClassName());
        // The ad is started for a result with SharedBox.ADS_CALL, so home can continue once it
        // returns.
        assertEquals(SharedBox.ADS_CALL, shadowOf(home).getNextStartedActivityForResult().requestCode);

        AdsActivity ad = Robolectric.buildActivity(AdsActivity.class, adIntent).setup().get();
        // The ad title shown is the first line of text.txt.
        assertEquals("Ad Title", ((android.widget.TextView) ad.findViewById(R.id.adsTitle)).getText().toString());
        ad.findViewById(R.id.adsClose).performClick();
        assertTrue(ad.isFinishing());
        // Handing RESULT_OK back to home for that request is what leads on to the exit screen.
        shadowOf(home).receiveResult(adIntent, Activity.RESULT_OK, null);
        assertEquals(SnakLastActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
