package com.melnofen.snacvideodownloader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Launcher: fetches the categories and the videos of every category, stores them for the feed and
 * discover screens, then opens the home screen. Offline, the home screen opens on what was stored
 * before.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Ad mode from the media server: 0 selects network ads, any other value the in-house ads.
     */
    public static int isForAdomb = 0;
    public static boolean isFromPlayStore = false;
    /**
     * Promoted apps of the exit screen, "package_title.ext" each.
     */
    public static ArrayList<String> promotedApps = new ArrayList<>();
    public static boolean promotedAppsLoaded = false;
    public static String fileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Compared from the constant side, since the installer name can be null for apps not
        // installed by a store.
        isFromPlayStore = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        new LoadData_Task(this).execute();
    }

    private class LoadData_Task extends AsyncTask<Void, Void, Void> {
        private final Context context;

        LoadData_Task(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Offline, nothing is fetched, the stored lists stay, and home still opens.
            if (!Utility.checkConnection(context)) {
                return null;
            }
            SharedBox sharedBox = new SharedBox(context);
            String categories = fetch(Utility.category_package, sharedBox);
            // Without categories nothing is saved, so the earlier lists are kept.
            if (categories == null) {
                return null;
            }
            ArrayList<DataModel> listCategory = Utility.getDiscoverCat(categories);
            ArrayList<DataModel> listAllVideo = new ArrayList<>();
            for (DataModel category : listCategory) {
                // Each category's title is posted as the package for its videos. A failed category
                // is skipped, and the others are still stored.
                String videos = fetch(category.getFile_title(), sharedBox);
                if (videos != null) {
                    listAllVideo.addAll(Utility.getVideoList(videos));
                }
            }
            // Saved only after every category has been tried.
            sharedBox.save_Category_List(listCategory);
            sharedBox.save_All_Video_List(listAllVideo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread and opens home whatever the fetch did.
            startActivity(new Intent(SplashActivity.this, SnakHomeActivity.class));
            finish();
        }
    }

    /**
     * Posts the package as SnakCategoryFragment.CategoryFetch_Task does; null on any failure.
     */
    private static String fetch(String pack, SharedBox sharedBox) {
        FormBody formBody = new FormBody.Builder()
                .add("package", pack)
                .add("token", sharedBox.get_Token())
                .add("password", "")
                .build();
        // Each call builds its own client.
        Request request = new Request.Builder().url(Utility.base_url).post(formBody).build();
        // try-with-resources closes the response. A non-success status gives null, the same as an
        // I/O error.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
