/*
 * Shows the favourites stored in SharedBox in a two-column grid through SnakFav_Downloaded_Adapter
 * with mode 1, reusing the downloaded-screen layout with the title set to "Saved". initData
 * reloads the list from storage and rebuilds the adapter. It runs on view creation and in each
 * onResume once the view exists, so favourites changed on other screens appear on return. The back
 * button forwards to the host's BackPressListener.
 */
package com.melnofen.snacvideodownloader.Feature;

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
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.onBasic_Click_Listener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.SharedBox;

import java.util.ArrayList;

public class SnakFavouriteFragment extends Fragment {
    LinearLayout actionBar, layBatt;
    ImageView imgBack;
    private TextView tv_title;
    public RecyclerView rvSaved_List;
    public SnakFav_Downloaded_Adapter fav_downloaded_adapter;
    private ArrayList<DataModel> list_Saved;
    BackPressListener listner;
    private AdView adView1;

    FrameLayout adContainerView;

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
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        int adWidthPixels = outMetrics.widthPixels;
        // Pixel width divided by density gives the width in dp that the adaptive banner call
        // takes, e.g. 1440 px at density 4.0 is 360.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), (int) (adWidthPixels / density));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snakfragment_downloaded, container, false);
        UI(view);
        resize();

        initData();
        return view;
    }

    public void initData() {
        if (fav_downloaded_adapter != null) {
            fav_downloaded_adapter = null;
        }

        if (list_Saved != null) {
            list_Saved = null;
        }

        SharedBox shared = new SharedBox(getContext());
        // A new SharedBox is made on each call and the list read again, so no list from an earlier
        // call is reused.
        list_Saved = shared.get_Fav_List();

        // A null list returns without touching the RecyclerView, leaving whatever adapter it
        // already had; an empty list clears the grid.
        if (list_Saved == null) {
            return;
        } else if (list_Saved.size() != 0) {
            // Item taps get a listener whose handler has an empty body.
            fav_downloaded_adapter = new SnakFav_Downloaded_Adapter(getContext(), list_Saved, 1, new onBasic_Click_Listener() {
                @Override
                public void onClick_Item(int pos) {
                }
            });
            rvSaved_List.setAdapter(fav_downloaded_adapter);
            fav_downloaded_adapter.notifyDataSetChanged();
        } else {
            rvSaved_List.setAdapter(null);
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // Skipped until onCreateView has set rvSaved_List, so the reload runs only once the view
        // exists.
        if (rvSaved_List != null) {
            initData();
        }
        super.onResume();
    }

    private void UI(View view) {
        imgBack = view.findViewById(R.id.btnBack);
        actionBar = view.findViewById(R.id.lay_actionBar);
        tv_title = view.findViewById(R.id.tv_title);
        rvSaved_List = view.findViewById(R.id.rv_list);
        layBatt = view.findViewById(R.id.layBatt);

        actionBar.setVisibility(View.GONE);
        rvSaved_List.setLayoutManager(new GridLayoutManager(getContext(), 2));
        tv_title.setText("Saved");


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

        // Assigned after the click listener is set, which reads it only when the button is
        // pressed; the host must implement BackPressListener or this cast throws.
        listner = (BackPressListener) getContext();
    }

    private void resize() {
        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setSize(imgBack, 90, 90, true);
        HelperResizer.setHeight(1080);
        HelperResizer.setHeight(getContext(), actionBar, 140);
        HelperResizer.setHeight(getContext(), layBatt, 160);
    }
}
