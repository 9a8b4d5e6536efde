/*
 * Runs the app's home screen: a pager of four fragments that the user cannot swipe, switched only
 * by the bottom-bar icons, with ads around it. onCreate loads the ads, then calls ui(), resize()
 * and click() in that order, since the last two use the views that ui() looks up. Which banner and
 * interstitial path runs depends on the static flags SplashActivity.isForAdomb and
 * SplashActivity.isFromPlayStore. Native ads go into a static field shared by every instance of
 * this activity. Finishing a download or getting a back callback from a fragment fakes a tap on a
 * bottom icon, so the click handlers are the single way tabs change.
 */
package com.melnofen.snacvideodownloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.melnofen.snacvideodownloader.Adapter.SnakMyPagerAdapter;
import com.melnofen.snacvideodownloader.Custom_UI.MyCustomViewPager;
import com.melnofen.snacvideodownloader.Feature.SnakAll_Video_Fragment;
import com.melnofen.snacvideodownloader.Feature.SnakCategoryFragment;
import com.melnofen.snacvideodownloader.Feature.SnakDownloaded_Fragment;
import com.melnofen.snacvideodownloader.Feature.SnakHome_Feature;
import com.melnofen.snacvideodownloader.Feature.StoreFragment;
import com.melnofen.snacvideodownloader.Mission.DownloadTaskListener;
import com.melnofen.snacvideodownloader.Model.AdsModel;
import com.melnofen.snacvideodownloader.Model.BackPressListener;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

public class SnakHomeActivity extends AppCompatActivity implements BackPressListener, DownloadTaskListener {


    /**
     * Set in onCreate and again in ui(); always this activity.
     */
    Context context;

    /**
     * Paging is turned off in ui(), so pages change only through setCurrentItem calls from the
     * bottom-bar handlers.
     */
    MyCustomViewPager viewAPager;
    ImageView imgBottomHOME;
    ImageView imgBottomFav;
    ImageView imgBottomDiscover;
    ImageView imgBottomDownload;
    ImageView imgBottomAllVideo;
    ImageView imgBottomAllVideo1;
    RelativeLayout layoutBottom;
    LinearLayout layInner;

    /**
     * onClick_Bottom_Icon casts getItem(3) to StoreFragment, so it relies on the fragment order
     * built in ui().
     */
    private SnakMyPagerAdapter adapter;


    private boolean wantToCloseApp = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the window
        // is set up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.snakactivity_home);
        context = this;

        // The interstitial is created here whatever the flags say, because onBackPressed calls
        // isLoaded() on it.
        loadInterstitial();
        // When isForAdomb is 0, an adaptive banner loads, but only for Play Store installs. Any
        // other value shows the in-app custom banner instead.
        if (SplashActivity.isForAdomb == 0) {
            if (SplashActivity.isFromPlayStore) {
                loadAdaptiveBanner();
            }
        } else {
            loadCustomBanner();
        }


        AppOpenManager.isAppopenShow = true;
        ui();
        resize();
        click();
        // The native ad is stored in a static field, so once one has loaded, later instances of
        // this screen skip the request.
        if (unifiedNativeAdbackup == null)
            loadNativeAds();
    }

    /**
     * Fills the banner from the model returned by Utility.getAdsModel and leaves the layout hidden
     * when that model is null. The title is the first line taken from the model's offline text.
     * The icon comes from the online banner icon URL. The install button opens a store page for
     * the model's file title.
     */
    private void loadCustomBanner() {
        final AdsModel adModel = Utility.getAdsModel(context);
        if (adModel == null) {
            return;
        }
        findViewById(R.id.layOWanADs).setVisibility(View.VISIBLE);
        String[] adTextLines = AdsActivity.getText_File_Data(adModel.getOffline_text());
        ((TextView) findViewById(R.id.titleAd)).setText("" + adTextLines[0]);

        Glide.with(context).load(adModel.getOnline_banner_app_icon()).into(((ImageView) findViewById(R.id.icAd)));
        findViewById(R.id.installAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + adModel.getFile_title()));
                    startActivityForResult(intent, 333);
                } catch (ActivityNotFoundException e) {

                }
            }
        });
    }


    private void loadNativeAds() {

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        // Native video ads start with sound on, because setStartMuted is false.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // Native ads load only when isFromPlayStore is true; otherwise the loader is built but
        // never sent a request.
        adLoader = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Keep the ad only once the loader has finished loading
                        if (!adLoader.isLoading()) {
                            unifiedNativeAdbackup = unifiedNativeAd;
                            getResources();
                        }

                    }

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adLoader.isLoading();
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
        if (SplashActivity.isFromPlayStore) {
            adLoader.loadAd(ConsentSDK.getAdRequest(this));
        }
    }

    private AdLoader adLoader;


    public InterstitialAd interstitialAd;

    /**
     * Static, so it outlives this activity and is shared with any code that reads
     * SnakHomeActivity.unifiedNativeAdbackup.
     */
    public static UnifiedNativeAd unifiedNativeAdbackup;


    /**
     * A new InterstitialAd is built on every call, but it is only requested for Play Store
     * installs. Otherwise isLoaded() stays false, and going back leads straight to
     * SnakLastActivity.
     */
    public void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_exit_id));

        if (SplashActivity.isFromPlayStore)
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }


    private void ui() {
        this.context = this;
        viewAPager = findViewById(R.id.viewAPager);
        layoutBottom = findViewById(R.id.layTxtBar);
        layInner = findViewById(R.id.layInner);
        // The view with id imgBottomSettings is the home icon, held in imgBottomHOME.
        imgBottomHOME = findViewById(R.id.imgBottomSettings);
        imgBottomDownload = findViewById(R.id.imgBottomDownload);
        imgBottomAllVideo = findViewById(R.id.imgBottomAllVideo);
        imgBottomAllVideo1 = findViewById(R.id.imgBottomAllVideo1);
        imgBottomFav = findViewById(R.id.imgBottomFav);
        imgBottomDiscover = findViewById(R.id.imgBottomDiscover);

        // unPressBottomBar resets all four tab icons first, so only the home icon shows as pressed
        // at startup.
        unPressBottomBar();
        imgBottomHOME.setImageResource(R.drawable.home_pressed);



        viewAPager.setPagingEnabled(false);

        Glide.with(context).load(R.drawable.ads_gif).into(imgBottomAllVideo1);

        // Page order sets the tab indexes: 0 is SnakHome_Feature (favourites icon), 1 is
        // SnakCategoryFragment (discover), 2 is SnakAll_Video_Fragment (home) and 3 is
        // StoreFragment (downloads).
        Fragment[] fragments = {new SnakHome_Feature(), new SnakCategoryFragment(), new SnakAll_Video_Fragment(), new StoreFragment()};


        adapter = new SnakMyPagerAdapter(getSupportFragmentManager(), fragments);
        // With four pages, a limit of 4 covers every page other than the current one.
        viewAPager.setOffscreenPageLimit(4);
        viewAPager.setAdapter(adapter);
        // Opens on page 2, which matches the pressed home icon set just above.
        viewAPager.setCurrentItem(2);
    }


    /**
     * Sizes the bottom icons and bars through HelperResizer. The pager's bottom margin of 130
     * matches the height given to layInner, so page content ends where that inner bar begins.
     */
    private void resize() {
        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(imgBottomHOME, 103, 91, true);
        HelperResizer.setSize(imgBottomFav, 103, 91, true);
        HelperResizer.setSize(imgBottomAllVideo, 103, 91, true);
        HelperResizer.setSize(imgBottomAllVideo1, 183, 210, true);
        HelperResizer.setSize(imgBottomDiscover, 103, 91, true);
        HelperResizer.setSize(imgBottomDownload, 103, 91, true);
        HelperResizer.setHeight(1080);
        HelperResizer.setHeight(context, layoutBottom, 205);
        HelperResizer.setHeight(context, layInner, 130);
        HelperResizer.setMargin(viewAPager, 0, 0, 0, 130);

    }

    /**
     * Each tab case first resets the icons through unPressBottomBar, then shows its own pressed
     * drawable and switches the pager. If the pager index and icon here drift apart from the
     * fragment order in ui(), the bar highlights the wrong tab.
     */
    private void onClick_Bottom_Icon(final View view) {
        switch (view.getId()) {

            // The animated icon does not change tabs. It opens a store listing and ignores any
            // failure to launch.
            case R.id.imgBottomAllVideo1: {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.lyricalvideomakers.lyricalvideomaker"));
                    startActivityForResult(intent, 159);
                } catch (Exception e) {

                }
                // Disabling the view for 150 ms blocks a double tap from opening the store twice.
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 150);
                break;
            }

            case R.id.imgBottomSettings: {
                unPressBottomBar();
                imgBottomHOME.setImageResource(R.drawable.home_pressed);
                // The home icon selects page 2, not page 0.
                viewAPager.setCurrentItem(2);
                break;

            }

            case R.id.imgBottomFav: {
                unPressBottomBar();
                imgBottomFav.setImageResource(R.drawable.saved_pressed);
                viewAPager.setCurrentItem(0);
                break;
            }

            case R.id.imgBottomDiscover: {
                unPressBottomBar();
                imgBottomDiscover.setImageResource(R.drawable.discover_pressed);
                viewAPager.setCurrentItem(1);

                break;
            }
            case R.id.imgBottomDownload: {
                unPressBottomBar();
                imgBottomDownload.setImageResource(R.drawable.downloaded_pressed);
                viewAPager.setCurrentItem(3);
                // Selecting the downloads tab also refreshes the downloaded list, which is why
                // onDownload_Sucess taps this icon.
                StoreFragment storeFragment= (StoreFragment) adapter.getItem(3);
                // The store fragment's inner pager and adapter are checked for null first. If they
                // are not set, only the outer tab switches and nothing is refreshed. If they are
                // set, item 0 is cast to SnakDownloaded_Fragment, reloaded through initData, then
                // shown.
                if (storeFragment.viewerPagerStore!=null && storeFragment.adapter!=null){
                    SnakDownloaded_Fragment downloaded_fragment = (SnakDownloaded_Fragment) storeFragment.adapter.getItem(0);
                    downloaded_fragment.initData();

                    storeFragment.viewerPagerStore.setCurrentItem(0);

                }
                break;
            }

            default:
                break;
        }
    }

    private AdView adView1;

    FrameLayout adContainerView;

    /**
     * The AdView is created in code and added to ad_view_container. Its size must be set before
     * loadAd, because the ads SDK requires a size before a request.
     */
    private void loadAdaptiveBanner() {
        adContainerView = findViewById(R.id.ad_view_container);

        adView1 = new AdView(this);
        adView1.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView1);

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView1.setAdSize(adSize);

        // The banner holder is sized to the adaptive banner's height, converted from dp to pixels,
        // before the ad loads.
        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);

        adView1.loadAd(ConsentSDK.getAdRequest(this));

    }

    /**
     * The adaptive size needs a width in dp, so the screen's pixel width is divided by its
     * density. For example, 1080 px at density 2.75 gives 392.7, cut to 392 dp.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    @Override
    public void onDownload_Sucess(String file_title) {
        // Goes through the download icon's click listener, so the same tab switch and list refresh
        // run as for a user tap.
        imgBottomDownload.performClick();
    }

    /**
     * Each listener sends the tap to onClick_Bottom_Icon, then disables the view for 150 ms so
     * fast repeat taps cannot switch pages twice.
     */
    private void click() {

        imgBottomAllVideo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onClick_Bottom_Icon(view);
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 150);
            }
        });
        imgBottomHOME.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onClick_Bottom_Icon(view);
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 150);
            }
        });
        imgBottomFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onClick_Bottom_Icon(view);
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 150);
            }
        });
        imgBottomDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onClick_Bottom_Icon(view);
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 150);
            }
        });
        imgBottomDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onClick_Bottom_Icon(view);
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 150);
            }
        });
    }

    /**
     * Resets only the four tab icons to their normal drawables. The two all-video icons are left
     * alone.
     */
    private void unPressBottomBar() {
        imgBottomHOME.setImageResource(R.drawable.snakeffect_savedsnak);
        imgBottomDiscover.setImageResource(R.drawable.snakeffect_discoversnak);
        imgBottomDownload.setImageResource(R.drawable.snakeffect_download_bottomsnak);
        imgBottomFav.setImageResource(R.drawable.snakeffect_save1snak);
    }

    private void closeNowApp() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();

        } else {
            finish();
        }

    }

    /**
     * super.onBackPressed is never called, so back never finishes this screen directly. Every path
     * ends by starting SnakLastActivity, after an ad when one can be shown.
     */
    @Override
    public void onBackPressed() {

        if (SplashActivity.isForAdomb == 0) {
            // The close listener is attached just before show(), so SnakLastActivity opens only
            // after the user dismisses the ad.
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(SnakHomeActivity.this, SnakLastActivity.class);
                        startActivity(intent);
                    }
                });
                interstitialAd.show();
            } else
                startActivity(new Intent(this, SnakLastActivity.class));
        } else {
            // Other ad modes hand over to SharedBox, which calls onFailtoShow when it cannot show
            // an ad. That callback opens SnakLastActivity without one.
            SharedBox.showInterstitial(this, new SharedBox.InterstitialCloseListener() {
                @Override
                public void onFailtoShow() {
                    Intent intent = new Intent(SnakHomeActivity.this, SnakLastActivity.class);
                    startActivity(intent);
                }
            });
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only SharedBox.ADS_CALL is handled. Codes 333 and 159 from the store links fall
            // through. Exceptions are swallowed, so a failed launch does not crash this screen.
            if (requestCode == SharedBox.ADS_CALL) {
                Intent intent = new Intent(this, SnakLastActivity.class);
                startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick_Back() {
        // The back callback routes through the home icon's click listener, so it resets the bar
        // and returns to page 2.
        imgBottomHOME.performClick();
    }
}
