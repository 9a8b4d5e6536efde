/*
 * Base for the Robolectric tests. Before each test it wipes and recreates the folder StubServer
 * serves, starts the server if needed, and resets the app's statics and the root cache of
 * FileProvider. Subclasses then use the helpers to store data, serve files, build the home screen
 * and read the latest toast.
 */
package com.melnofen.snacvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.melnofen.snacvideodownloader.Feature.SnakCategoryFragment;
import com.melnofen.snacvideodownloader.Feature.SnakHome_Feature;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Each test starts as a fresh process would: the app's statics as first loaded, an empty folder
 * behind the stub server, the server up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Relative to the working directory of the test run; the server serves files from here.
     */
    static final File DATA = new File("target/stub-data");
    /**
     * The URL prefix of every served file, e.g. MEDIA + cat/a.mp4.
     */
    static final String MEDIA = "http://media-server.example/";

    @Before
    public void freshProcess() throws Exception {
        if (DATA.exists()) {
            try (Stream<java.nio.file.Path> files = Files.walk(DATA.toPath())) {
                // Reverse order deletes children before their folders, since File.delete leaves a
                // non-empty folder in place.
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        DATA.mkdirs();
        // The server is started once and kept for later tests; only its folder is emptied.
        if (!StubServer.isRunning()) {
            StubServer.start(DATA);
        }
        // Each test's external storage is new, so this path is set again each time.
        Utility.downloadedFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snack_Downloader";
        Utility.BASE_DIR_PATH = Utility.downloadedFolderPath;
        Utility.base_url = MEDIA + "getsnakvideostatus.php";
        Utility.listFavDownload = new ArrayList<>();
        SplashActivity.isForAdomb = 0;
        SplashActivity.isFromPlayStore = false;
        SplashActivity.promotedApps = new ArrayList<>();
        SplashActivity.fileName = "";
        SnakHome_Feature.isDownloading = false;
        SnakCategoryFragment.lastSelectCategory = 0;
        // FileProvider keeps the roots it first saw; each test has a new external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is reached by reflection and read with a null
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedBox box() {
        return new SharedBox(app());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user has allowed storage. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static DataModel video(String category, String title) {
        // video("cat", "a") gives title a at MEDIA + cat/a.mp4, which is the URL
        // serveVideo("cat/a.mp4") serves.
        return new DataModel(title, MEDIA + category + "/" + title + ".mp4", "100");
    }

    static SnakHomeActivity home() {
        // setup takes the activity from create through resume and makes it visible.
        return Robolectric.buildActivity(SnakHomeActivity.class).setup().get();
    }

    /** A file in the download folder, modified at the given time. */
    static File downloaded(String name, long modified) throws IOException {
        File file = new File(Utility.downloadedFolderPath, name);
        StubServer.write(file, new byte[]{1});
        // The time lets tests order files by when they were modified.
        file.setLastModified(modified);
        return file;
    }

    /** A server file with the given bytes. */
    static void serve(String path, byte[] data) throws IOException {
        StubServer.write(new File(DATA, path), data);
    }

    /**
     * Wraps the IOException so the helper can be called where checked exceptions aren't allowed.
     */
    static void serve(String path) {
        try {
            serve(path, new byte[]{1});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A small real video from the sample folder, served at path. */
    static void serveVideo(String path) throws IOException {
        // A real video, so the player can decode it and play it through to the end.
        serve(path, Files.readAllBytes(new File("stubs/sample/cat_Funny/funny_cat.mp4").toPath()));
    }
}
