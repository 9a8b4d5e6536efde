/*
 * Static helpers shared across the app's screens: short toasts, an online check by pinging,
 * parsing JSON server responses into DataModel lists, listing the download folder and matching
 * items against it, storage permission, sharing, size formatting, content URI lookup and choosing
 * a cached ad. getDownloaded_Video_list supplies newest-first absolute paths, and
 * checkItems_InDownloaded_List matches a DataModel title against them. getAdsModel reads the last
 * shown ad and the ad list from SharedBox, then loopForModel picks the next usable ad and saves it
 * back, so successive calls rotate through the list. getVideoList also writes
 * SplashActivity.isForAdomb as a side effect of parsing.
 */
package com.melnofen.snacvideodownloader.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.melnofen.snacvideodownloader.Model.AdsModel;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.SplashActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    public static String ads_url = "http://media-server.example/getAdsData.php";

    /**
     * Computed once when the class loads; BASE_DIR_PATH copies this value at that moment, so
     * reassigning one later leaves the other unchanged.
     */
    public static String downloadedFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snack_Downloader";
    /**
     * The one toast kept between calls so displayToast can cancel it before showing the next.
     */
    private static Toast toast;

    public static String base_url = "http://media-server.example/getsnakvideostatus.php";
    public static String category_package = "XStatus_categories_new";
    public static String ads_package;

    /**
     * Shared by every caller for the life of the process; nothing here clears it.
     */
    public static ArrayList<DataModel> listFavDownload = new ArrayList<>();
    public static String BASE_DIR_PATH = downloadedFolderPath;

    public static void displayToast(Context context, String string) {
        // A toast still on screen is cancelled so messages replace each other instead of queueing.
        // A text toast without a view (newer platforms, Robolectric) is cancelled as well.
        if (toast != null && (toast.getView() == null || toast.getView().isShown())) {
            toast.cancel();
            toast = null;
        }
        // only show a new toast for a non-empty message
        if (!TextUtils.isEmpty(string)) {
            toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
            toast.show();
        }

    }


    /**
     * Returns true only when the active network is Wi-Fi or mobile and the ping succeeds; any
     * other network type, or no active network, gives false. The caller blocks until the ping
     * process exits.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return checkNet();
            } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return checkNet();
            }
        }
        return false;
    }

    private static boolean checkNet() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // One packet; exit code 0 means a reply came back. Any exception, such as a missing
            // ping binary or an interrupted wait, falls through to false.
            Process ipProcess = runtime.exec("ping -c 1 google.com");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * A JSONException ends parsing and returns whatever was added so far: empty if a top-level key
     * is missing, partial if a post is malformed mid-loop. The "ads" value is applied before any
     * post is read.
     */
    public static ArrayList<DataModel> getVideoList(String response) {
        ArrayList<DataModel> dataModel = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            JSONObject json_data = object.getJSONObject("data");

            String adsMode = object.getString("ads");
            SplashActivity.isForAdomb = Integer.parseInt(adsMode.trim());
            if (json_data != null) {
                dataModel.clear();
                JSONArray jsonarray = json_data.getJSONArray("posts");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject post = jsonarray.getJSONObject(i);
                    String file_name = post.getString("file_name");
                    String file_size = post.getString("filesize");

                    String file_title = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.lastIndexOf("."));
                    dataModel.add(new DataModel(file_title, file_name, file_size));
                }
            }
        } catch (JSONException e) {

        }
        return dataModel;
    }


    /**
     * Same parsing as getVideoList, but reads no "ads" field and leaves the size null.
     */
    public static ArrayList<DataModel> getDiscoverCat(String response) {
        ArrayList<DataModel> DiscoverCatData = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            JSONObject json = object.getJSONObject("data");
            if (json != null) {
                DiscoverCatData.clear();
                JSONArray jsonarray = json.getJSONArray("posts");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject post = jsonarray.getJSONObject(i);
                    String file_name = post.getString("file_name");
                    String file_title = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.lastIndexOf("."));
                    DiscoverCatData.add(new DataModel(file_title, file_name, null));
                }
            }
        } catch (JSONException e) {

        }
        return DiscoverCatData;
    }


    /**
     * Returns the absolute path of the downloaded file whose title equals the item's title, or
     * null when the folder is missing, empty or has no match.
     */
    public static String checkItems_InDownloaded_List(DataModel dataItem) {
        String[] item = getDownloaded_Video_list();
        if (item != null && item.length != 0) {
            for (int i = 0; i < item.length; i++) {
                String file_name = item[i];
                // Matching is by title only, so two files with the same base name but different
                // extensions match the same item, and the first hit in the newest-first order
                // wins. A name with no "." after the last "/" is its own title.
                int end = file_name.lastIndexOf(".") > file_name.lastIndexOf("/") ? file_name.lastIndexOf(".") : file_name.length();
                String file_title = file_name.substring(file_name.lastIndexOf("/") + 1, end);
                if (file_title.equals(dataItem.getFile_title())) {
                    return item[i];
                }
            }
        } else {
            return null;
        }
        return null;

    }

    /**
     * Returns null when the folder is missing or unreadable and an empty array when it has no
     * files.
     */
    public static String[] getDownloaded_Video_list() {
        String[] home = null;
        File downloadPath = new File(downloadedFolderPath);
        if (downloadPath.exists()) {
            // listFiles returns null when the path exists but is not a readable directory; that
            // counts as a missing folder.
            File[] filesList = downloadPath.listFiles();
            if (filesList == null) {
                return null;
            }

            Arrays.sort(filesList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    int result = 0;
                    // Below KITKAT every pair compares as 0, so the listFiles order is kept and
                    // then reversed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Long time1 = file1.lastModified();
                        Long time2 = file2.lastModified();
                        if (time1 < time2) {
                            result = -1;
                        } else if (time1.equals(time2)) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    }
                    return result;
                }
            });

            home = new String[filesList.length];

            // newest files first
            for (int w = 0; w < filesList.length; w++) {
                // Ascending order [a(1), b(5), c(9)] is copied in reverse as [c, b, a].
                home[w] = filesList[filesList.length - w - 1].getAbsolutePath();
            }
        }
        return home;
    }

    /**
     * Either permission being granted counts as granted. Otherwise both are requested with request
     * code 1 and false is returned at once; the user's answer arrives later through the activity's
     * permission result callback.
     */
    public static boolean isPermissionGrantedForStoarge(final Activity mactivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mactivity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    || mactivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {
                Log.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(mactivity,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }


    public static void clickEvent(final View view) {
        // Disables the view for 150 ms so rapid repeat taps are ignored.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 150);
    }

    public static void getShareBox(Activity context, String path) {
        // The path is parsed as given; a bare file path yields a Uri with no scheme.
        Uri myUri = Uri.parse(path);
        Intent intent_share = new Intent(Intent.ACTION_SEND);
        intent_share.setType("video/*");
        intent_share.putExtra(Intent.EXTRA_STREAM, myUri);
        // The text extra carries a store link built from this app's package name.
        intent_share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        intent_share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent_share, "Share video File"));
    }

    /**
     * E.g. 512 gives "0.50 KB", 1536 gives "1.50 KB", 5242880 gives "5.00 MB"; sizes of 1024^4
     * bytes or more return "". The division is done in float, so very large sizes lose precision.
     */
    public static String getFile_Size(long size) {
        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if (size < sizeMb)
            return df.format(size / sizeKb) + " KB";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " GB";

        return "";
    }

    public static void onClickEvent(final View view) {
        // Unlike clickEvent, the view is re-enabled on the next pass of its message queue rather
        // than after a fixed delay.
        view.setEnabled(false);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        });
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            // With no cursor, the URI's own path is used as the file path.
            return contentUri.getPath();
        } else {
            // If the query returns no rows, moveToFirst fails and getString reads from an invalid
            // position. If the DATA column is absent, the index is -1. The cursor is closed
            // either way.
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                return cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
    }

    public static String getCacheFolderPath(Context context) {
        // The ads cache lives under the app's internal files directory; getAdsModel selects
        // nothing while this folder is absent.
        return context.getFilesDir().getPath() + File.separator + "ads";
    }

    /**
     * Returns the next ad to show, or null. Any exception, including a null ad list when a last ad
     * is stored, is logged and gives null.
     */
    public static AdsModel getAdsModel(Context context) {
        AdsModel model = null;
        try {
            SharedBox sharedBox = new SharedBox(context);
            AdsModel lastSetData = sharedBox.getLastSetData();
            ArrayList<AdsModel> adsList = sharedBox.getAdsList();

            // No ad has been shown yet, so the scan starts at index 0.
            if (lastSetData == null && adsList != null && !adsList.isEmpty()) {
                if (new File(getCacheFolderPath(context)).exists()) {
                    model = loopForModel(context, 0, adsList.size(), adsList, sharedBox);
                }
            } else {
                if (new File(getCacheFolderPath(context)).exists()) {
                    if (lastSetData != null) {
                        // The stored ad's id is used as its index in adsList.
                        int target = adsList.size();
                        // E.g. with 5 ads, a last id of 4 restarts at 0, while a last id of 2
                        // scans 3..4 first.
                        if (lastSetData.getId() >= target - 1) {
                            model = loopForModel(context, 0, target, adsList, sharedBox);

                        } else {
                            // continue after the last shown ad, wrapping around to the start
                            if (lastSetData.getId() + 1 < target) {
                                model = loopForModel(context, lastSetData.getId() + 1, target, adsList, sharedBox);
                            }
                            if (model == null) {
                                // The fallback scans the whole list again, so entries already
                                // checked after the last ad are checked twice.
                                model = loopForModel(context, 0, target, adsList, sharedBox);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.d("ads", "error  :   " + e.toString());
        }

        return model;
    }

    /**
     * Scans indices from (inclusive) to target (exclusive) and takes the first ad whose file_title
     * is not an installed package and whose folder, icon and banner files all exist. Saving it as
     * the last shown ad is what lets the next getAdsModel call continue after it.
     */
    private static AdsModel loopForModel(Context context, int from, int target, ArrayList<AdsModel> adsList, SharedBox sharedBox) {
        AdsModel model = null;
        for (int i = from; i < target; i++) {
            AdsModel adsModel = adsList.get(i);
            if (!appInstalledOrNot(context, adsModel.getFile_title())) {
                if (new File(adsModel.getOffline_folder_name()).exists() && new File(adsModel.getOffline_app_icon()).exists() && new File(adsModel.getOffline_banner()).exists()) {
                    model = adsModel;
                    sharedBox.saveLastSetData(adsModel);
                    break;
                }
            }
        }
        return model;
    }

    /**
     * True when the package manager knows the package name; NameNotFoundException means it is not
     * installed.
     */
    public static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
