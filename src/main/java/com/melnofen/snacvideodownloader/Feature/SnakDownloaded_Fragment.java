/*
 * Lists the files in Utility.downloadedFolderPath in a two-column grid, newest first, through
 * SnakFav_Downloaded_Adapter built with mode 2. initData scans the folder, sorts by last-modified
 * time and rebuilds the adapter. It runs when the view is created and again in each onResume once
 * the view exists, so files added while away show up on return. The back button forwards to the
 * host's BackPressListener.
 */
package com.melnofen.snacvideodownloader.Feature;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melnofen.snacvideodownloader.Adapter.SnakFav_Downloaded_Adapter;
import com.melnofen.snacvideodownloader.Model.BackPressListener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SnakDownloaded_Fragment extends Fragment {

    LinearLayout actionBar;
    ImageView imgBack;
    public RecyclerView rvList_Download;
    public SnakFav_Downloaded_Adapter adapter;
    private TextView tv_title;
    private LinearLayout layBatt;
    FrameLayout adContainerView;

    BackPressListener listner;

    /**
     * Absolute paths currently shown, newest first; replaced on each scan that finds files.
     */
    private String[] list;
    private AdView adView1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snakfragment_downloaded, container, false);
        UI(view);
        resize();

        // The host must implement BackPressListener; the back button's listener, set earlier in
        // UI, reads this field only when pressed, which is after this assignment.
        listner = (BackPressListener) getContext();
        initData();
        return view;
    }


    private void loadAdaptiveBanner(View view) {
        adContainerView = view.findViewById(R.id.ad_view_container);

        adView1 = new AdView(getActivity());
        adView1.setAdUnitId(getString(R.string.banner_ads));

        adContainerView.addView(adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView1.setAdSize(adSize);
        adView1.loadAd(ConsentSDK.getAdRequest(getActivity()));
    }

    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Exceptions thrown by the superclass here are caught and ignored.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {

        }
    }

    public void initData() {
        if (adapter != null) {
            adapter = null;
        }

        File dir = new File(Utility.downloadedFolderPath);
        if (dir.exists()) {
            File[] arr = dir.listFiles();
            // listFiles returns null when the path can't be listed as a directory; the grid is
            // then left as it was.
            if (arr == null) {
                return;
            }
            // Sorts oldest first by lastModified; below KitKat the comparator returns 0 for every
            // pair, so the listing order is kept.
            Arrays.sort(arr, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        long k = f1.lastModified();
                        long k1 = f2.lastModified();

                        return k < k1 ? -1 : k == k1 ? 0 : 1;
                    }
                    return 0;
                }
            });

            // Newest files first
            String[] arrSorted = new String[arr.length];
            // Walks the sorted array from its end to reverse it, e.g. files with times 10, 20, 30
            // become paths in the order 30, 20, 10.
            for (int i = 0; i < arr.length; i++) {
                arrSorted[i] = arr[arr.length - i - 1].getAbsolutePath();
            }

            if (arrSorted.length != 0) {
                // Both branches replace list with the new scan and build a fresh adapter, so each
                // scan that finds files rebuilds the grid whatever the previous list held.
                if (!(list == null || list.length == 0 || arrSorted.length == list.length)) {

                    list = arrSorted;

                    adapter = new SnakFav_Downloaded_Adapter(getContext(), list, 2);
                    rvList_Download.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    if (arrSorted.length > 0) {
                        list = arrSorted;
                        adapter = new SnakFav_Downloaded_Adapter(getContext(), list, 2);
                        rvList_Download.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // An empty folder clears the grid; a missing folder skips all of this and leaves
                // the grid untouched.
                rvList_Download.setAdapter(null);
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }


    @Override
    public void onResume() {
        // rvList_Download is null until onCreateView has run, so the rescan happens only once the
        // view exists.
        if (rvList_Download != null) {
            initData();
        }
        super.onResume();
    }


    private void UI(View view) {
        imgBack = view.findViewById(R.id.btnBack);
        actionBar = view.findViewById(R.id.lay_actionBar);
        tv_title = view.findViewById(R.id.tv_title);

        layBatt = view.findViewById(R.id.layBatt);
        rvList_Download = view.findViewById(R.id.rv_list);
        actionBar.setVisibility(View.GONE);
        rvList_Download.setLayoutManager(new GridLayoutManager(getContext(), 2));
        tv_title.setText("Downloaded");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listner.onClick_Back();
                // The button stays disabled for 150 ms after a press, so a double tap calls
                // onClick_Back once.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 150);
            }
        });

    }

    private void resize() {
        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setSize(imgBack, 90, 90, true);
        HelperResizer.setHeight(1080);
        HelperResizer.setHeight(getContext(), actionBar, 140);
        HelperResizer.setHeight(getContext(), layBatt, 180);
    }
}
