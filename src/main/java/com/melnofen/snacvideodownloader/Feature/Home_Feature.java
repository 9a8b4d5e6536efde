/*
 * Home page where the user types or pastes a link and downloads it. A tap on the download button
 * runs the link through four checks: no job running, non-empty, matching the sck.io/p pattern, and
 * network available. It then runs CheckUrlTask, and a valid result shows a preview with the cover
 * image and hands off to DownloadTask, which drives the progress bar and label. The static
 * isDownloading flag is the only guard against overlapping jobs; it is cleared on the error paths
 * of both tasks and when the download finishes. The host activity must implement
 * DownloadTaskListener, which receives the finished download's message.
 */
package com.melnofen.snacvideodownloader.Feature;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.melnofen.snacvideodownloader.Utils.Utility;
import com.melnofen.snacvideodownloader.Utils.WidgetResizer;
import com.melnofen.snacvideodownloader.Mission.CheckUrlTask;
import com.melnofen.snacvideodownloader.Mission.DownloadTask;
import com.melnofen.snacvideodownloader.Mission.DownloadTaskListener;
import com.melnofen.snacvideodownloader.Mission.OnCheckURlListener;
import com.melnofen.snacvideodownloader.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Home_Feature extends Fragment {
    LinearLayout laySearch;
    ImageView imgPaste,imgDownload;
    private EditText ed_Search;
    private ClipboardManager clipboard;
    private LinearLayout layDownloadPreview,layTop,layBox,lbar,lb;
    RoundedImageView roundedImageView;
    CardView cardView;
    ProgressBar progressBarDownload;
    DownloadTaskListener downloadTaskListener;
    /**
     * Static and public, so it is shared by every instance of this fragment and outlives a rebuilt
     * view; a job started from one instance blocks taps on another until a callback clears it.
     */
    public static boolean isDownloading = false;
    TextView tvProg,tv_txt;
    ImageView img1,img2,img11,img22;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // UI must run first because resize and clickPart use the views it binds; setting listeners
        // on unbound, null views would throw.
        View view=inflater.inflate(R.layout.fragment_home, container, false);
        UI(view);
        resize();
        clickPart();
        return view;
    }

    private void clickPart() {


        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                if(isDownloading){
                    Utility.displayToast(getContext(),"Currently Downloading !");
                    return;
                }
                // Read once and captured by the callbacks, so later edits to the field do not
                // change the link the download uses.
                final String ed_link=ed_Search.getText().toString();
                if(TextUtils.isEmpty(ed_link)){
                    Utility.displayToast(getContext(),"Enter URL Link First!");
                    return;
                }
                if(!check_url(ed_link)){
                    Utility.displayToast(getContext(),"Enter Valid URL Link !");
                    return;
                }
                if(!Utility.checkConnection(getContext())){
                    Utility.displayToast(getContext(), "No Internet Connection Found !");
                    return;
                }
                // Busy from the check on, so a second tap meanwhile starts no second check.
                isDownloading=true;

                new CheckUrlTask(getContext(), new OnCheckURlListener() {
                    @Override
                    public void onDownloadError(String message) {
                        isDownloading=false;
                        Utility.displayToast(getContext(),"Something When Wrong, Please Retry Again ");
                    }

                    @Override
                    public void onValidURL(String token, Bitmap coverBitmap, String url) {
                        if(coverBitmap!=null) {
                            layDownloadPreview.setVisibility(View.VISIBLE);
                            cardView.setVisibility(View.VISIBLE);
                            roundedImageView.setImageBitmap(coverBitmap);
                            tv_txt.setText("Downloading Your Copied Link.");
                        }

                        performDownloadThings(url,ed_link);

                    }

                    @Override
                    public void onRequiredLogin() {
                        isDownloading=false;
                        Utility.displayToast(getContext(),"Link is Damaged.");
                    }

                    @Override
                    public void onDownloadComplete(String msg) {

                    }

                    @Override
                    public void onCounter(Integer m) {

                    }
                }).execute(ed_link);

                Utility.onClickEvent(view);
            }
        });

        imgPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null clipboard service makes the button do nothing, with no message.
                if(clipboard==null){
                }
                else{
                    ClipData clip = clipboard.getPrimaryClip();
                    if(clip==null){
                        Utility.displayToast(getContext(),"No Any Text Copied");
                        return;
                    }

                    // Only the first clip item is read; a non-text clip is turned into its text form.
                    ClipData.Item item = clip.getItemAt(0);
                    String text = item.coerceToText(getContext()).toString();
                    ed_Search.setText(text);
                    hideKeyboard(view);
                }

            }
        });
    }

    /**
     * Gives DownloadTask the checked url in its constructor but executes it with the link as
     * typed, so the task has both; the progress bar and tvProg are handed over for it to update.
     */
    private void performDownloadThings(String url,String ed_link) {
        isDownloading=true;

        new DownloadTask(getContext(), getActivity(), url, progressBarDownload, tvProg, new OnCheckURlListener() {
            @Override
            public void onDownloadComplete(String message) {
                downloadTaskListener.onDownload_Sucess(message);
                layDownloadPreview.setVisibility(View.GONE);
                isDownloading=false;
            }

            @Override
            public void onDownloadError(String message) {
                layDownloadPreview.setVisibility(View.GONE);
                isDownloading=false;
                Utility.displayToast(getContext(),message);
            }

            @Override
            public void onValidURL(String token, Bitmap coverBitmap, String url) {}

            @Override
            public void onRequiredLogin() {
                isDownloading=false;
            }

            @Override
            public void onCounter(Integer m) {

            }


        }).execute(ed_link);

    }

    private boolean check_url(String str){
        Pattern p=null;
        if(str.contains("sck.io/p")){
            p = Pattern.compile("https?://sck.io/p/");
        }
        if(p==null){
            System.out.println("NO MATCH");
            return false;
        }

        Matcher m  = p.matcher(str);
        // find matches anywhere in the text, not the whole string, so words before or after the
        // link are accepted.
        if(m.find()){
            System.out.println("Found value: " + m.group(0) );
            return true;
        }
        else{
            System.out.println("NO MATCH");
            return false;
        }
    }


    public void hideKeyboard(View view) {
        // Any exception is swallowed, for instance the NullPointerException when getContext
        // returns null after the fragment is detached.
        try {
            InputMethodManager keyboard = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){

        }
    }

    /**
     * Every view sized here must already be bound by UI; getheightandwidth is called before any of
     * the sizing calls.
     */
    private void resize() {
        WidgetResizer.getheightandwidth(getContext());
        WidgetResizer.setSize(laySearch, 980, 100, true);
        WidgetResizer.setSize(imgPaste, 247, 84, true);
        WidgetResizer.setSize(imgDownload, 247, 84, true);
        WidgetResizer.setSize(layDownloadPreview, 1018, 238, true);
        WidgetResizer.setSize(cardView, 90, 90, true);
        WidgetResizer.setSize(progressBarDownload, 90, 90, true);
        WidgetResizer.setSize(roundedImageView, 150, 150, true);


        WidgetResizer.setSize(layBox, 1056, 1139, true);
        WidgetResizer.setHeight(getContext(),lbar,160);
        WidgetResizer.setHeight(getContext(),lb,912);


        WidgetResizer.setSize(img1, 79, 78, true);
        WidgetResizer.setSize(img2, 79, 78, true);
        WidgetResizer.setSize(img22, 376, 258, true);
        WidgetResizer.setSize(img11, 250, 348, true);


        WidgetResizer.setWidth(getContext(),layTop,980);
        roundedImageView.setCornerRadius(20);
    }

    private void UI(View view) {
        // Casts the host activity, so one that does not implement DownloadTaskListener throws
        // ClassCastException here, when the view is created, rather than when a download
        // completes.
        downloadTaskListener=(DownloadTaskListener)getActivity();
        laySearch=view.findViewById(R.id.laySearch);
        ed_Search=view.findViewById(R.id.ed_url);
        imgPaste=view.findViewById(R.id.imgPaste);
        imgDownload=view.findViewById(R.id.imgDownload);
        layDownloadPreview=view.findViewById(R.id.layPreview);
        roundedImageView=view.findViewById(R.id.imgPost);
        cardView=view.findViewById(R.id.cardProg);
        progressBarDownload=view.findViewById(R.id.progressBar);
        tvProg=view.findViewById(R.id.tvProg);
        tv_txt=view.findViewById(R.id.tv_caption);
        layTop=view.findViewById(R.id.layTop);
        layBox=view.findViewById(R.id.layBox);
        img1=view.findViewById(R.id.img1);
        img2=view.findViewById(R.id.img2);
        img22=view.findViewById(R.id.img22);
        img11=view.findViewById(R.id.img11);
        lbar=view.findViewById(R.id.lbar);
        lb=view.findViewById(R.id.lb);
        // Fetched once per view creation; the paste handler checks it for null.
        clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

    }



    /**
     * Nothing is refreshed on resume, so a running download keeps its preview and the static flag
     * as they were.
     */
    @Override
    public void onResume() {
        super.onResume();

    }
}
