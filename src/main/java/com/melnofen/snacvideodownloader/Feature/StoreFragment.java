/*
 * Hosts a two-page store screen: a ViewPager with a downloaded-items fragment at index 0 and a
 * favourites fragment at index 1, switched by tapping lay1 or lay2 or by swiping. Whichever of
 * img1 or img2 is visible marks the selected page. Selecting a page also reloads it through its
 * initData once its list field is set. onCreateView binds views, sizes them, takes the host as
 * BackPressListener and then wires the pager, so the host activity must implement that interface.
 */
package com.melnofen.snacvideodownloader.Feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnofen.snacvideodownloader.Adapter.SnakMyPagerAdapter;
import com.melnofen.snacvideodownloader.Custom_UI.MyCustomViewPager;
import com.melnofen.snacvideodownloader.Model.BackPressListener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.Utility;

public class StoreFragment extends Fragment {
    ImageView imgBack;
    LinearLayout actionBar;
    private TextView tv_title;
    private BackPressListener listner;
    public SnakMyPagerAdapter adapter;
    public MyCustomViewPager viewerPagerStore;
    RelativeLayout lay1, lay2;
    ImageView img1, img2;
    LinearLayout layPartTop;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);


        UI(view);
        resize();
        // Assigning listner after UI has installed the back handler works, because the handler
        // only reads listner when tapped.
        listner = (BackPressListener) getContext();
        initData();

        return view;
    }

    private void initData() {



        img2.setVisibility(View.INVISIBLE);
        img1.setVisibility(View.VISIBLE);

        viewerPagerStore.setPagingEnabled(true);
        // The array order fixes the indices that the tab clicks and the casts in onPageSelected
        // rely on: 0 is downloads and 1 is favourites.
        Fragment[] frag = {new SnakDownloaded_Fragment(), new SnakFavouriteFragment()};
        adapter = new SnakMyPagerAdapter(getChildFragmentManager(), frag);

        // With two pages, a limit of one keeps both pages alive, so switching pages does not
        // rebuild either fragment.
        viewerPagerStore.setOffscreenPageLimit(1);
        viewerPagerStore.setAdapter(adapter);
        viewerPagerStore.setCurrentItem(0);
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img2.setVisibility(View.INVISIBLE);
                img1.setVisibility(View.VISIBLE);
                viewerPagerStore.setCurrentItem(0);
                Utility.onClickEvent(v);

            }
        });
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img1.setVisibility(View.INVISIBLE);
                img2.setVisibility(View.VISIBLE);
                viewerPagerStore.setCurrentItem(1);
                Utility.onClickEvent(v);

            }
        });

        // This replaces the identical back listener installed in UI. Disabling the button for 150
        // ms stops a double tap from going back twice.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listner.onClick_Back();
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 150);
            }
        });


        // setCurrentItem from a tab click fires onPageSelected when the page changes, so tapping
        // and swiping both lead to the same refresh here.
        viewerPagerStore.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is handled as the favourites page.
                if (position == 0) {

                    img2.setVisibility(View.INVISIBLE);
                    img1.setVisibility(View.VISIBLE);
                    SnakDownloaded_Fragment downloaded_fragment = (SnakDownloaded_Fragment) adapter.getItem(0);
                    // The null check skips the reload while the fragment's list field is still
                    // unset.
                    if (downloaded_fragment.rvList_Download != null) {
                        downloaded_fragment.initData();
                    }

                } else {
                    img1.setVisibility(View.INVISIBLE);
                    img2.setVisibility(View.VISIBLE);

                    SnakFavouriteFragment snakFavouriteFragment = (SnakFavouriteFragment) adapter.getItem(1);
                    if (snakFavouriteFragment.rvSaved_List != null) {
                        snakFavouriteFragment.initData();
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void UI(View view) {

        imgBack = view.findViewById(R.id.btnBack);
        actionBar = view.findViewById(R.id.lay_actionBar);
        tv_title = view.findViewById(R.id.tv_title);
        viewerPagerStore = view.findViewById(R.id.viewerPagerStore);
        layPartTop = view.findViewById(R.id.layPartTop);
        lay1 = view.findViewById(R.id.lay1);
        lay2 = view.findViewById(R.id.lay2);
        img1 = view.findViewById(R.id.img1);
        img2 = view.findViewById(R.id.img2);

        tv_title.setText("Downloaded");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listner.onClick_Back();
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

        // Dimensions are read before the sizes below. img1 and img2 get the same 343 by 7 size, so
        // the selected-page mark looks the same under either tab.
        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setSize(imgBack, 90, 90, true);
        HelperResizer.setSize(img2, 343, 7, true);
        HelperResizer.setSize(img1, 343, 7, true);
        HelperResizer.setHeight(1080);
        HelperResizer.setHeight(getContext(), actionBar, 140);
        HelperResizer.setHeight(getContext(), layPartTop, 150);
    }
}
