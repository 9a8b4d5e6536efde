/*
 * Runs the screen that downloads a video from an sck.io link the user pastes or types. The
 * download button checks the link locally and checks connectivity, then passes it to a
 * CheckUrlTask. That task's valid-URL callback starts a SnakDownloadTask, which writes progress
 * into this screen's progress bar and text. The static isDownloading flag is shared by the click
 * handler and both sets of task callbacks, so one check-or-download runs at a time across every
 * instance. onCreateView must bind views in UI before resize and clickPart use them, and the host
 * activity is cast to both BackPressListener and DownloadTaskListener.
 */
package com.melnofen.snacvideodownloader.Feature;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melnofen.snacvideodownloader.Mission.CheckUrlTask;
import com.melnofen.snacvideodownloader.Mission.DownloadTaskListener;
import com.melnofen.snacvideodownloader.Mission.OnCheckURlListener;
import com.melnofen.snacvideodownloader.Model.BackPressListener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.SnakDownloadTask;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.Utility;
import com.melnofen.snacvideodownloader.Utils.WidgetResizer;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnakHome_Feature extends Fragment {
    DownloadTaskListener downloadTaskListener;
    LinearLayout layTop;

    private AdView adView1;
    FrameLayout adContainerView;
    RelativeLayout layBox;
    ImageView img1, img2, img22, img11, imgState;
    ImageView imgBack;
    LinearLayout actionBar, lb, lbar, layBatt;
    RelativeLayout layInner;
    private LinearLayout layDownloadPreview;
    private LinearLayout laySearch;
    private EditText ed_Search;
    private ClipboardManager clipboard;
    TextView tvProg;
    ProgressBar progressBarDownload;
    RoundedImageView roundedImageView;
    private TextView tv_title;
    ImageView imgPaste, imgDownload;
    TextView tv_txt;
    BackPressListener listner;
    CardView cardView;

    /**
     * Set true when the link check starts and reset on error, completion or login-required
     * callbacks; if a callback never fires, further downloads stay blocked until the process
     * restarts.
     */
    public static boolean isDownloading = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snakfragment_home, container, false);


        // UI runs first because resize, clickPart and every click handler read the view fields it
        // fills.
        UI(view);

        // The host context is cast here, so an activity that does not implement BackPressListener
        // throws ClassCastException while the view is being created.
        listner = (BackPressListener) getContext();
        resize();

        clickPart();
        return view;

    }

    private void clickPart() {

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    hideKeyboard(v);
                    // Checks run cheapest first: busy flag, empty text, local pattern, then
                    // connectivity. Each failure shows a toast and returns before the flag is set,
                    // so a rejected tap never blocks later ones.
                    if (isDownloading) {
                        Utility.displayToast(getContext(), "Currently Downloading !");
                        return;
                    }

                    String ed_link = ed_Search.getText().toString();
                    if (TextUtils.isEmpty(ed_link)) {
                        Utility.displayToast(getContext(), "Enter URL Link First!");

                        return;
                    }

                    if (!check_url(ed_link)) {
                        Utility.displayToast(getContext(), "Enter Valid URL Link !");
                        return;
                    }


                    if (!Utility.checkConnection(getContext())) {
                        Utility.displayToast(getContext(), "No Internet Connection Found !");
                        return;
                    }


                    // Busy from the check on, so a second tap meanwhile starts no second check.
                    isDownloading = true;
                    new CheckUrlTask(getContext(), new OnCheckURlListener() {
                        @Override
                        public void onValidURL(String url, Bitmap image, String downloadLink) {

                            // Without a preview bitmap the preview row and card keep their current
                            // visibility, yet the download below still starts.
                            if (image != null) {
                                layDownloadPreview.setVisibility(View.VISIBLE);
                                cardView.setVisibility(View.VISIBLE);

                                roundedImageView.setImageBitmap(image);
                                tv_txt.setText("Downloading Your Copied Link.");
                            }
                            // snak link is valid and download starts
                            performDownloadThings(downloadLink, ed_link);

                        }

                        @Override
                        public void onDownloadError(String downloadLink) {
                            isDownloading = false;
                            Utility.displayToast(getContext(), "Something When Wrong, Please Retry Again ");
                        }

                        @Override
                        public void onDownloadComplete(String path) {

                        }

                        @Override
                        public void onRequiredLogin() {
                            isDownloading = false;
                            Utility.displayToast(getContext(), "Link is Damaged.");
                        }

                        @Override
                        public void onCounter(Integer number) {

                        }
                    }).execute(ed_link);

                    Utility.onClickEvent(v);

                } catch (Exception e) {

                }
            }


        });


        imgPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // clipboard comes from the system service looked up in UI; if that lookup gave
                    // null, the tap does nothing.
                    if (clipboard == null) {
                        return;
                    }

                    // there must be one item that we have in clipboard
                    if (clipboard.getPrimaryClip() == null) {
                        Utility.displayToast(getContext(), "No Any Text Copied");
                        return;
                    }

                    // Only the first clip item is read. An item whose getText returns null throws
                    // on toString, the catch takes it, and the link field stays unchanged.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String name = item.getText().toString();
                    ed_Search.setText(name);
                    hideKeyboard(v);

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Creates the banner in code, adds it to its container, and sets the adaptive size before
     * loadAd, which the Mobile Ads SDK requires. The request actually loaded comes from
     * ConsentSDK.
     */
    private void loadAdaptiveBanner(View view) {
        adContainerView = view.findViewById(R.id.ad_view_container);
        adView1 = new AdView(getActivity());
        adView1.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView1);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adSize to use based on the way you load your ad
        // (i.e. inline or anchored adaptive)
        final AdSize adSize = getAdSize();
        adView1.setAdSize(adSize);
        adView1.loadAd(ConsentSDK.getAdRequest(getActivity()));

    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive size. For example,
     * 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);

    }


    /**
     * Starts the real download with the resolved downloadLink while execute receives the text the
     * user entered. Progress goes straight into progressBarDownload and tvProg, and each terminal
     * callback below clears the flag.
     */
    private void performDownloadThings(String downloadLink, String orgFinalLink) {
        // Already set when the check started; taps made while the download runs are rejected in the
        // download click handler.
        isDownloading = true;
        new SnakDownloadTask(getContext(), getActivity(), downloadLink, progressBarDownload, tvProg, new OnCheckURlListener() {
            @Override
            public void onValidURL(String url, Bitmap image, String downloadLink) {

            }

            @Override
            public void onDownloadError(String downloadLink) {
                // Hides the preview and shows the string delivered as downloadLink as the toast
                // text.
                layDownloadPreview.setVisibility(View.GONE);
                isDownloading = false;
                Utility.displayToast(getContext(), downloadLink);
            }

            @Override
            public void onDownloadComplete(String path) {
                // The host activity is notified with the saved path before the preview is hidden
                // and the flag cleared.
                downloadTaskListener.onDownload_Sucess(path);
                layDownloadPreview.setVisibility(View.GONE);
                isDownloading = false;
            }

            @Override
            public void onRequiredLogin() {
                isDownloading = false;
            }

            @Override
            public void onCounter(Integer number) {

            }
        }).execute(orgFinalLink);
    }


    /// check snak url is valid or invalid
    // if link is like this  http://sck.io/p/zWYVow0   download video

    private boolean check_url(String str) {
        try {
            // a link without "sck.io/p" leaves no pattern and ends up as invalid
            String link = null;
            if (str.contains("sck.io/p")) {
                link = "https?://sck.io/p/";
            }
            Pattern pattern = Pattern.compile(link);
            Matcher mat = pattern.matcher(str);
            if (mat.find()) {
                System.out.println("Found value: " + mat.group(0));
                return true;
            } else {
                System.out.println("NO MATCH");
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }


    //region @resize app
    private void resize() {
        // getheightandwidth must run before the setSize and setHeight calls that follow, which
        // take fixed numbers. imgState gets the same size as layBox so it fills the box.
        WidgetResizer.getheightandwidth(getContext());

        WidgetResizer.setSize(laySearch, 980, 100, true);
        WidgetResizer.setSize(imgPaste, 247, 84, true);
        WidgetResizer.setSize(imgDownload, 247, 84, true);

        WidgetResizer.setSize(layDownloadPreview, 1018, 238, true);
        WidgetResizer.setSize(cardView, 90, 90, true);
        WidgetResizer.setSize(progressBarDownload, 90, 90, true);
        WidgetResizer.setSize(roundedImageView, 150, 150, true);


        WidgetResizer.setSize(layBox, 1056, 1139, true);
        WidgetResizer.setSize(imgState, 1056, 1139, true);
        WidgetResizer.setSize(layInner, 982, 1065, true);
        WidgetResizer.setHeight(getContext(), lbar, 162);
        WidgetResizer.setSize(img1, 79, 78, true);
        WidgetResizer.setSize(img2, 79, 78, true);
        WidgetResizer.setSize(img22, 376, 258, true);
        WidgetResizer.setSize(img11, 250, 348, true);
        WidgetResizer.setWidth(getContext(), layTop, 980);
        roundedImageView.setCornerRadius(20.0f);



        // Action bar resize
        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setSize(imgBack, 90, 90, true);
        HelperResizer.setHeight(1080);
        HelperResizer.setHeight(getContext(), actionBar, 140);
        HelperResizer.setHeight(getContext(), layBatt, 160);

    }
    //endregion


    private void UI(View view) {

        // The activity is cast to DownloadTaskListener here because the download completion
        // callback calls it, so the host must implement it.
        downloadTaskListener = (DownloadTaskListener) getActivity();


        laySearch = view.findViewById(R.id.laySearch);
        ed_Search = view.findViewById(R.id.ed_url);
        imgPaste = view.findViewById(R.id.imgPaste);
        imgDownload = view.findViewById(R.id.imgDownload);
        layDownloadPreview = view.findViewById(R.id.layPreview);
        roundedImageView = view.findViewById(R.id.imgPost);
        cardView = view.findViewById(R.id.cardProg);
        progressBarDownload = view.findViewById(R.id.progressBar);
        tvProg = view.findViewById(R.id.tvProg);
        tv_txt = view.findViewById(R.id.tv_caption);
        layTop = view.findViewById(R.id.layTop);
        layBox = view.findViewById(R.id.layBox);
        img1 = view.findViewById(R.id.img1);
        img2 = view.findViewById(R.id.img2);
        img22 = view.findViewById(R.id.img22);
        img11 = view.findViewById(R.id.img11);
        lbar = view.findViewById(R.id.lbar);


        lb = view.findViewById(R.id.lb);
        layInner = view.findViewById(R.id.layInner);
        imgState = view.findViewById(R.id.imgState);

        clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Action bar

        imgBack = view.findViewById(R.id.btnBack);
        actionBar = view.findViewById(R.id.lay_actionBar);
        tv_title = view.findViewById(R.id.tv_title);
        layBatt = view.findViewById(R.id.layBatt);

        tv_title.setText("Snak Video Downloader");


        // After the back callback runs, the button is disabled for 150 ms so a quick second tap
        // cannot call onClick_Back again.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    listner.onClick_Back();
                    v.setEnabled(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 150);


                } catch (Exception e) {

                }
            }
        });


    }


    @Override

    public void onResume() {
        super.onResume();
    }



    /**
     * Hides the soft keyboard for the given view's window. Any exception, including one raised
     * when getContext returns null, is ignored.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


}
