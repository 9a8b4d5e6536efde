/*
 * Starts the app from the launcher in a Robolectric test, with the stub server serving
 * stubs/sample. It follows the chain of activities each screen starts, building each one in turn,
 * for at most five screens. For each screen it prints the pager page and the stored feed, then
 * saves the screen as a PNG under target/screens. It asserts nothing; NATIVE graphics mode is
 * there so drawing the window produces real pixels.
 */
package com.melnofen.snacvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Utils.SharedBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -B test -Dtest=StartApp): the stub server over stubs/sample, then the
 * launcher as Android starts it; every activity the app starts is started in turn, and each
 * screen is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be up before the launcher activity starts, since the splash screen
        // fetches from it.
        StubServer.start(new File("stubs/sample"));
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        int n = 0;
        // The loop ends when a screen starts nothing; n < 5 caps the chain so a cycle of screens
        // cannot run forever.
        while (intent != null && n < 5) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Waits up to 3 s; the result is ignored, so a screen that starts nothing is still
            // printed and saved after the timeout.
            StubServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 3_000);
            // Only the home screen has viewAPager; on other screens this is null and the feed
            // output is skipped.
            ViewPager pager = activity.findViewById(R.id.viewAPager);
            System.out.println("shown: " + activity.getClass().getSimpleName()
                    + (pager != null ? ", page " + pager.getCurrentItem() : ""));
            if (pager != null) {
                RecyclerView feed = activity.findViewById(R.id.rvList);
                // A new SharedBox on the activity reads the same stored lists the app saved.
                for (DataModel video : new SharedBox(activity).get_All_Video_List()) {
                    System.out.println("feed: " + video.getFile_title() + " " + video.getFile_url());
                }
                System.out.println("feed items on screen: " + (feed.getAdapter() == null ? 0 : feed.getAdapter().getItemCount()));
            }
            // ++n numbers the files from 1, so the first is 1-SplashActivity.png when the launcher
            // is the splash.
            save(activity, new File(screens, (++n) + "-" + activity.getClass().getSimpleName() + ".png"));
            // getNext removes the intent, so the following screen is started exactly once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        StubServer.stop();
    }

    /**
     * Draws the whole decor view into a bitmap of the same size; PNG is lossless, so the quality
     * argument of 100 has no effect.
     */
    private static void save(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
