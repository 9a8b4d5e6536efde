/*
 * Fetches a list of promoted apps for the exit screen, shows it in a three-column grid and, for
 * Play Store installs, fills a native ad. onCreate starts GetImagebennerIcon when a network is up.
 * Its doInBackground downloads and parses the list into the shared static
 * SplashActivity.promotedApps, and its onPostExecute creates the adapter and sets the grid
 * container's visibility. Each entry is a string whose text before the first underscore is a
 * package name, and installed packages are dropped at parse time and again on every onResume. The
 * native ad either reuses SnakHomeActivity.unifiedNativeAdbackup or is loaded through an AdLoader,
 * and its container stays hidden until an ad is shown.
 */
package com.melnofen.snacvideodownloader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit screen shown last: a grid of promoted apps fetched from the server, plus an optional native
 * ad. The app list lives in the static SplashActivity.promotedApps, so it is shared with other
 * screens.
 */
public class SnakLastActivity extends Activity {
    /**
     * View with id btn_ok; tapping it calls finishAffinity, which closes this activity and the
     * activities below it in the task that share its affinity.
     */
    TextView text;
    /**
     * Its asset views are bound in initNativeAdvanceAds and read back in populateNativeAdView, so
     * binding must happen before any ad is shown.
     */
    private UnifiedNativeAdView nativeAdView;
    /**
     * Hidden in onCreate and made visible only at the point where an ad is populated.
     */
    private FrameLayout flNativeAds;
    /**
     * Grid container: gone when offline, invisible when the fetched list is empty, visible
     * otherwise.
     */
    RelativeLayout rrad;
    /**
     * Kept as a field because the load callback checks the loader's isLoading state.
     */
    private AdLoader adLoader;
    private LinearLayout adIconView;
    /**
     * Null until onPostExecute runs; onResume uses it to redraw the grid.
     */
    private SnakExitAdapter adapter;
    private GridView gridViewapps;
    View no, yes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snaklast_dialog);
        // Starts the network fetch early; its result reaches the views later, on the UI thread,
        // through onPostExecute.
        getAppIcons();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        text = findViewById(R.id.btn_ok);
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        // Ads are set up only when SplashActivity flagged the install as from the Play Store;
        // otherwise flNativeAds stays gone.
        if (SplashActivity.isFromPlayStore) {
            initNativeAdvanceAds();
        }
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishAffinity();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Collects entries whose package is now installed, for example one installed while this
        // screen was in the background, then removes them from the shared list and reshuffles it.
        ArrayList<String> installedApps = new ArrayList<String>();
        try {
            for (int i = 0; i < SplashActivity.promotedApps.size(); i++) {
                try {
                    // The package name is the text before the first underscore, e.g. "com.a.b_x"
                    // gives "com.a.b"; an entry that throws is skipped by the inner catch and
                    // kept.
                    if (checkPackageExist(SplashActivity.promotedApps.get(i).split("_")[0]))
                        installedApps.add(SplashActivity.promotedApps.get(i));
                } catch (Exception e) {
                }
            }
            // removeAll drops every equal string, so duplicates of an installed entry go too.
            SplashActivity.promotedApps.removeAll(installedApps);
            Collections.shuffle(SplashActivity.promotedApps);
            // Before onPostExecute has run the adapter is null; the outer catch then ends the
            // method quietly, after the list was already filtered and shuffled.
            adapter.notifyDataSetChanged();
        } catch (Exception ee) {
        }

    }

    private void getAppIcons() {
        adIconView = findViewById(R.id.adIconView);
        adIconView.setVisibility(View.GONE);
        gridViewapps = findViewById(R.id.gridView);
        rrad = findViewById(R.id.rrad);
        // With no network the fetch is never started, so promotedApps keeps whatever value it
        // already had and the adapter is never created.
        if (isNetworkAvailable()) {
            // The container shows before the fetch; onPostExecute later hides the grid part if
            // nothing came back.
            adIconView.setVisibility(View.VISIBLE);
            try {
                // The string resource is sent as the package query parameter; if it is empty, no
                // request is made and the list becomes empty.
                new GetImagebennerIcon().execute(getResources().getString(R.string.icon_exit));
            } catch (Exception exxx) {

            }
        } else {
            adIconView.setVisibility(View.GONE);
            rrad.setVisibility(View.GONE);
            Toast.makeText(this, "Please connect to Internet", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * True only when an active network exists and reports connected; no active network counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkInfo.isConnected();
        }
        NetworkInfo networkInfo2 = connectivityManager.getActiveNetworkInfo();
        if (networkInfo2 == null || !networkInfo2.isConnected()) {
            return false;
        }
        return true;
    }


    /**
     * Sizes the grid to fit every item on one row: width is the first item's measured width times
     * the item count, e.g. 6 items of 120 px give 720 px. It assumes every item is as wide as the
     * first one and that there is at least one item.
     */
    private void setDynamicWidth(GridView gridView) {

        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            /** Adapter not set yet! */
            return;
        }


        int totalWidth = 0;

        int items = gridViewAdapter.getCount();

        View listItem = gridViewAdapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural width.
        listItem.measure(0, 0);
        totalWidth =  listItem.getMeasuredWidth() * items;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth ;
        gridView.setLayoutParams(params);

    }


    /**
     * getPackageInfo throws when the package is not installed; any exception is read as not
     * installed, so the app is then still promoted.
     */
    private boolean checkPackageExist(String packageName) {

        final PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception ex) {

        }
        return false;


    }

    /**
     * Runs the request off the UI thread. doInBackground writes the shared list and returns
     * whether it is non-empty, and onPostExecute applies that to the views on the UI thread.
     */
    public class GetImagebennerIcon extends AsyncTask<String, Void, Boolean> {


        @Override
        protected void onPreExecute() {


        }

        @Override
        public Boolean doInBackground(String... strings) {

            try {

                if (strings[0] != null && !strings[0].equalsIgnoreCase("")) {
                    String apk_URL = "http://appads.example/getappads.php?package=" + strings[0];
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(apk_URL)
                            .get()
                            .addHeader("Content-Type", "application/json")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    // Reset before the request, so a failed or non-2xx response leaves an empty
                    // list rather than the previous one.
                    SplashActivity.promotedApps = new ArrayList<String>();
                    try (Response response = client.newCall(request).execute()) {
                        // A non-2xx status throws into the catch below, which only logs it; the
                        // list stays empty.
                        if (!response.isSuccessful())
                            throw new Exception("Unexpected code " + response);
                        else {
                            // getAppList already drops installed apps, so promotedApps holds only
                            // apps the user does not have.
                            SplashActivity.promotedApps = getAppList(response.body().string());
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } else {
                    SplashActivity.promotedApps = new ArrayList<String>();
                }

                // True means at least one promotable app remained after filtering out installed
                // ones.
                if (SplashActivity.promotedApps.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Stored in a static flag of SplashActivity, next to the list itself.
            SplashActivity.promotedAppsLoaded = aBoolean;

            try {
                if (SplashActivity.promotedApps.size() == 0) {
                    // INVISIBLE rather than GONE keeps the container's space in the layout.
                    rrad.setVisibility(View.INVISIBLE);

                } else {
                    rrad.setVisibility(View.VISIBLE);
                }

                //3 is the number of columns you want


                gridViewapps.setNumColumns(3);
                // The adapter is created after promotedApps is final. Shuffling before setAdapter
                // means the first draw already uses the shuffled order.
                adapter =  new SnakExitAdapter(SnakLastActivity.this);
                Collections.shuffle(SplashActivity.promotedApps);
                gridViewapps.setAdapter(adapter);
            } catch (Exception ee) {

            }
        }
    }


    /**
     * Parses a body shaped like {"data":{"posts":["a.b_1","c.d_2"]}} and keeps posts whose package
     * is not installed, e.g. with a.b installed the result is ["c.d_2"]. A missing data or posts
     * key throws JSONException and yields an empty list, and an entry that throws is skipped on
     * its own.
     */
    private ArrayList<String> getAppList(String requestBody) {
        ArrayList<String> apkTempList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(requestBody);
            object = object.getJSONObject("data");

            if (object != null) {
                apkTempList.clear();
                JSONArray posts = object.getJSONArray("posts");
                for (int i = 0; i < posts.length(); i++) {
                    try {
                        if (checkPackageExist(posts.getString(i).split("_")[0]) == false)
                            apkTempList.add(posts.getString(i));
                    } catch (Exception ee) {
                    }
                }
            }
        } catch (JSONException jsonExcep) {
        }

        return apkTempList;
    }




    /**
     * Binds each asset view inside ad_view. populateNativeAdView casts these to TextView, Button,
     * ImageView and RatingBar, so the layout must use those types.
     */
    private void initNativeAdvanceAds() {
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        // An ad already held in SnakHomeActivity is shown at once instead of requesting a new one.
        if (SnakHomeActivity.unifiedNativeAdbackup == null) {
            loadNativeAds();
        }
        else {
            flNativeAds.setVisibility(View.VISIBLE);
            populateNativeAdView(SnakHomeActivity.unifiedNativeAdbackup, nativeAdView);
        }
    }

    /**
     * Headline, body and call to action are always set. Icon, star rating and advertiser are
     * optional, and their views become INVISIBLE when absent, keeping their space.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();

            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a loader for one unified native ad with video starting unmuted, and requests it only
     * for Play Store installs, using the request from ConsentSDK.
     */
    private void loadNativeAds() {
        VideoOptions videoOptions =
                new VideoOptions.Builder()
                        .setStartMuted(false)
                        .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();


        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id));

        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad is shown only once the loader has finished loading.
                        if (adLoader.isLoading())
                            return;
                        flNativeAds.setVisibility(View.VISIBLE);
                        populateNativeAdView(unifiedNativeAd, nativeAdView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On failure nothing is shown and the ad container stays hidden.
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");

                        adLoader.isLoading();
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        if (SplashActivity.isFromPlayStore) {

            adLoader.loadAd(ConsentSDK.getAdRequest(this));
        }

    }



}
