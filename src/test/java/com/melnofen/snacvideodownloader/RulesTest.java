/*
 * Checks the rules the screens depend on, calling SharedBox and Utility directly without building
 * activities: favourites and watched lists, parsing of server JSON, finding a downloaded file by
 * title, file-size text, and ad rotation.
 */
package com.melnofen.snacvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.melnofen.snacvideodownloader.Model.AdsModel;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

/** The rules the screens rest on: lists kept in SharedBox, server answers, files and ads. */
public class RulesTest extends AppTestBase {

    @Test
    public void favouritesToggleByTitle() {
        SharedBox box = box();
        assertFalse(box.check_Fav_List(null, video("x", "a")));
        assertTrue(box.add_To_Fav_List(app(), video("x", "a")));
        assertTrue(box.check_Fav_List(box.get_Fav_List(), video("other", "a")));
        assertFalse(box.add_To_Fav_List(app(), video("other", "a")));
        assertTrue(box.get_Fav_List().isEmpty());
    }

    @Test
    public void rewatchedVideoMovesToTheEndOfTheWatchedList() {
        SharedBox box = box();
        assertTrue(box.add_ToVideoWatchedList(null, video("x", "a")));
        assertTrue(box.add_ToVideoWatchedList(null, video("x", "b")));
        assertFalse(box.add_ToVideoWatchedList(null, video("x", "a")));
        ArrayList<DataModel> watched = box.get_VideoWatchedList();
        assertEquals(2, watched.size());
        assertEquals("b", watched.get(0).getFile_title());
        assertEquals("a", watched.get(1).getFile_title());
    }

    @Test
    public void serverListsGiveTitlesAndTheAdMode() {
        // The ads field " 2 " is trimmed and stored in the static SplashActivity.isForAdomb; a
        // title is the last path segment minus its final extension, so clip.one.mp4 gives
        // clip.one.
        ArrayList<DataModel> videos = Utility.getVideoList(
                "{\"ads\": \" 2 \", \"data\": {\"posts\": [{\"file_name\": \"http://h/c/clip.one.mp4\", \"filesize\": \"5\"}]}}");
        assertEquals(2, SplashActivity.isForAdomb);
        assertEquals("clip.one", videos.get(0).getFile_title());
        assertEquals("5", videos.get(0).getFile_size());
        assertEquals("cat_Funny", Utility.getDiscoverCat(
                "{\"data\": {\"posts\": [{\"file_name\": \"http://h/XStatus_categories_new/cat_Funny.png\"}]}}").get(0).getFile_title());
        // Malformed JSON and a data object with no posts both give an empty list rather than an
        // exception.
        assertTrue(Utility.getVideoList("not json").isEmpty());
        assertTrue(Utility.getDiscoverCat("{\"data\": {}}").isEmpty());
    }

    @Test
    public void downloadedVideoIsFoundByTitle() throws Exception {
        // No match is null in three cases: folder absent, path is a plain file, title not present.
        assertNull(Utility.checkItems_InDownloaded_List(video("x", "clip")));
        File notAFolder = new File(Utility.downloadedFolderPath);
        // An empty file at the folder path makes the path exist without being a directory.
        StubServer.write(notAFolder, new byte[0]);
        assertNull(Utility.checkItems_InDownloaded_List(video("x", "clip")));
        notAFolder.delete();
        File clip = downloaded("clip.mp4", 1_000_000L);
        assertEquals(clip.getAbsolutePath(), Utility.checkItems_InDownloaded_List(video("x", "clip")));
        assertNull(Utility.checkItems_InDownloaded_List(video("x", "other")));
    }

    @Test
    public void fileSizesUseTheLargestUnitBelowOneTerabyte() {
        assertEquals("0.50 KB", Utility.getFile_Size(512));
        assertEquals("1.50 MB", Utility.getFile_Size(1572864));
        assertEquals("3.00 GB", Utility.getFile_Size(3L << 30));
        assertEquals("", Utility.getFile_Size(1L << 40));
    }

    @Test
    public void adsAreShownInTurnSkippingInstalledApps() throws Exception {
        ArrayList<AdsModel> ads = new ArrayList<>();
        for (int id = 0; id < 3; id++) {
            File folder = new File(Utility.getCacheFolderPath(app()), "ad" + id);
            StubServer.write(new File(folder, "icon.png"), new byte[]{1});
            StubServer.write(new File(folder, "banner.png"), new byte[]{1});
            ads.add(new AdsModel(id, "com.example.ad" + id, "", "1", "", "", folder + "/banner.png",
                    folder + "/icon.png", folder + "/text.txt", folder.getPath(), ""));
        }
        box().saveAdsList(ads);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.ad1";
        shadowOf(app().getPackageManager()).installPackage(installed);

        int[] expected = {0, 2, 0};
        for (int id : expected) {
            assertEquals(id, Utility.getAdsModel(app()).getId());
        }
    }
}
