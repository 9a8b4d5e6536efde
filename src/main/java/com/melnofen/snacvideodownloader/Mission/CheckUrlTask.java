/*
 * Fetches a web page off the main thread, finds the script that assigns window.__INITIAL_STATE__,
 * parses it as JSON and takes the video URL and cover image from its sharePhoto object.
 * doInBackground returns "data", "login" or null, and onPostExecute turns these into the
 * listener's onValidURL, onRequiredLogin or onDownloadError. onPreExecute takes a partial wake
 * lock and shows a dialog the user cannot cancel, and onPostExecute releases and dismisses both.
 */
package com.melnofen.snacvideodownloader.Mission;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CheckUrlTask extends AsyncTask<String, Integer, String> {
    OnCheckURlListener onDownloadListener;
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
     * doInBackground returns.
     */
    private String downloadURl;
    private Bitmap coverBitmap = null;
    ProgressDialog progressDialog;

    public CheckUrlTask(Context context, OnCheckURlListener onDownloadListener) {
        this.context = context;
        this.onDownloadListener = onDownloadListener;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        try {
            // Only sUrl[0] is used; the get() call does a blocking HTTP fetch and parse, and any
            // failure lands in the catch below, giving null.
            Elements scripts = Jsoup.connect(sUrl[0]).get().select("script");
            if (scripts != null) {
                for (Element element : scripts) {
                    if (element.toString().contains("window.__INITIAL_STATE__ =")) {
                        // The exact opening and closing script text is stripped to leave bare
                        // JSON; if the tag text differs, for example extra spaces, JSONObject
                        // throws and the result is null, not "login".
                        JSONObject stateJson = new JSONObject(element.toString().replace("<script>window.__INITIAL_STATE__ = ", "").replace("; window.pageData={}</script>", ""));
                        if (stateJson.optJSONObject("sharePhoto") != null) {
                            JSONObject sharePhoto = stateJson.optJSONObject("sharePhoto");
                            // getString throws when mp4Url is missing, so a sharePhoto without it
                            // becomes an error, not a login prompt.
                            downloadURl = sharePhoto.getString("mp4Url");
                            String main_thumbnail = sharePhoto.getString("cover");
                            // The cover is decoded only when present; coverBitmap stays null
                            // otherwise and is still passed to the listener.
                            if (!TextUtils.isEmpty(main_thumbnail)) {
                                try (InputStream in = new URL(main_thumbnail).openStream()) {
                                    coverBitmap = BitmapFactory.decodeStream(in);
                                }
                            }
                            if (!TextUtils.isEmpty(downloadURl)) {
                                return "data";
                            }
                        }
                    }
                }
            }
            // Reached when no script matches, sharePhoto is absent, or mp4Url is empty.
            return "login";
        } catch (Exception e) {
            return null;
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        this.mWakeLock.acquire();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait,Checking URL");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Example: a page whose state has sharePhoto with a non-empty mp4Url gives "data", so the
        // listener gets "done", the cover (or null) and the URL.
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("login")) {
                onDownloadListener.onRequiredLogin();
            } else {
                onDownloadListener.onValidURL("done", coverBitmap, downloadURl);
            }
        } else {
            onDownloadListener.onDownloadError("error");
        }
    }
}
