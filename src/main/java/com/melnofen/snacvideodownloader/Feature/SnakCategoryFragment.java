/*
 * Shows a horizontal strip of categories read from SharedBox and, below it, a two-column grid of
 * videos fetched from a server for the selected category. Tapping a category runs
 * CategoryFetch_Task, which posts the category title with the stored token and parses the reply
 * through Utility.getVideoList. When the parsed list is not empty, the task stores it in
 * list_Discover_Video, records the position in the static lastSelectCategory and rebuilds the
 * grid. Tapping a video copies the grid list into Utility.listFavDownload and opens
 * SnakShow_Favourite_VideoActivity, after an interstitial from the host SnakHomeActivity when one
 * is loaded. onResume starts the first fetch, for lastSelectCategory, while no video list is held.
 */
package com.melnofen.snacvideodownloader.Feature;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melnofen.snacvideodownloader.Adapter.SnakCategoryAdapter;
import com.melnofen.snacvideodownloader.Adapter.SnakDiscoverAdapter;
import com.melnofen.snacvideodownloader.Model.BackPressListener;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.onBasic_Click_Listener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.SnakHomeActivity;
import com.melnofen.snacvideodownloader.SnakShow_Favourite_VideoActivity;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SnakCategoryFragment extends Fragment {
    private int count = 0;
    int tappedPosition = 0;
    /**
     * Static, so it outlives a single fragment instance and is shared by all of them; it changes
     * only after a fetch that yields videos and is reset to 0 in onDestroy, so a recreated
     * fragment starts from the first category.
     */
    public static int lastSelectCategory;
    private TextView tv_Title;
    ImageView imgBack;
    RecyclerView rvListDiscover, rvListCategory;

    private Context context;
    BackPressListener listner;
    private SharedBox sharedBox;
    LinearLayout actionBar, laycategory;
    private LinearLayout layBatt;
    FrameLayout adContainerView;
    private AdView adView1;

    /**
     * Progress overlay shown while a fetch runs; its touch listener returns true for every event,
     * so the lists below can't be tapped until it is hidden again.
     */
    RelativeLayout layProg;

    /**
     * Category list from SharedBox; positions reported by the category adapter and the value of
     * lastSelectCategory both index into it.
     */
    private ArrayList<DataModel> listCategory;
    /**
     * Videos of the last category whose fetch returned a non-empty list; it stays null until then,
     * which is what onResume checks to decide whether to fetch.
     */
    private ArrayList<DataModel> list_Discover_Video;

    // Adapter
    private SnakCategoryAdapter categoryAdapter;
    private SnakDiscoverAdapter discoverAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snakfragment_category, container, false);
        // UI must run first: it sets context, sharedBox and the view fields that resize and both
        // adapter setups use.
        UI(view);

        resize();
        listCategory = sharedBox.get_Category_List();
        // On a first creation list_Discover_Video is still null, so the grid starts with no
        // adapter and is filled when the fetch started in onResume completes.
        initData();

        return view;
    }


    private void initData() {
        setCategoriesAdapter();
        setDiscoverAdapter();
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
        // Converts the pixel width to dp, the unit the adaptive banner call takes, e.g. 1080 px at
        // density 3.0 gives 360.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }


    private void fetch_SelecTed_CategoryList(String categoryTitle, int position) {
        try {
            // The title is the task's single argument; the task keeps position and commits it to
            // lastSelectCategory only if the reply yields videos.
            new CategoryFetch_Task(context, position).execute("" + categoryTitle);
        } catch (Exception e) {
            // Any exception while starting the task is reported with a toast instead of being
            // thrown further.
            Utility.displayToast(context, "Something When Wrong,Please Try Again");
        }
    }

    private void setCategoriesAdapter() {

        if ((listCategory != null) && (listCategory.size() != 0)) {

            categoryAdapter = new SnakCategoryAdapter(context, listCategory, new onBasic_Click_Listener() {
                @Override
                public void onClick_Item(int pos) {
                    // Re-tapping the current category fetches again only when no videos are held;
                    // otherwise it just shows a toast. Example: with category 2 loaded, tapping 2
                    // toasts and tapping 3 fetches.
                    if (lastSelectCategory == pos) {
                        if ((list_Discover_Video != null) && (list_Discover_Video.size() != 0)) {
                            Toast.makeText(context, "List is set already", Toast.LENGTH_SHORT).show();
                        } else {
                            get_Cat_Data(pos);
                        }
                    } else {
                        get_Cat_Data(pos);
                    }
                }
            });
            rvListCategory.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        } else {
            // With no categories the strip is cleared rather than left showing an older adapter.
            rvListCategory.setAdapter(null);
        }
    }


    private void get_Cat_Data(int pos) {
        // Offline taps only show a toast, leaving the current selection and grid unchanged.
        if (Utility.checkConnection(getContext())) {
            fetch_SelecTed_CategoryList(listCategory.get(pos).getFile_title(), pos);
        } else {
            Utility.displayToast(context, "No Inernet Connection Found");
        }
    }


    private void setDiscoverAdapter() {
        if ((list_Discover_Video != null) && (list_Discover_Video.size() != 0)) {

            discoverAdapter = new SnakDiscoverAdapter(context, list_Discover_Video, new onBasic_Click_Listener() {
                @Override
                public void onClick_Item(final int pos) {
                    tappedPosition = pos;
                    // context is cast to SnakHomeActivity, so this fragment must be hosted by that
                    // activity; when its interstitial is loaded the video screen opens only after
                    // the ad is closed, otherwise it opens at once below.
                    if (((SnakHomeActivity) context).interstitialAd != null
                            && ((SnakHomeActivity) context).interstitialAd.isLoaded()) {
                        ((SnakHomeActivity) context).interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Open the video list once the ad has been dismissed
                                try {
                                    String sTitle = listCategory.get(lastSelectCategory).getFile_title();
                                    // Keeps the part after the last underscore as the display
                                    // name, e.g. "x_Funny" becomes "Funny" and the extra "Funny
                                    // Videos"; with no underscore lastIndexOf gives -1, so the
                                    // whole title is used.
                                    String sName = sTitle.substring(sTitle.lastIndexOf("_") + 1, sTitle.length());
                                    Intent in = new Intent(getContext(), SnakShow_Favourite_VideoActivity.class);
                                    in.putExtra("call", sName + " Videos");
                                    in.putExtra("pos", pos);
                                    in.putExtra("list", "category");
                                    // The next screen gets the videos through this static field,
                                    // not the intent; each tap copies the current list into a new
                                    // ArrayList.
                                    Utility.listFavDownload = new ArrayList<>();
                                    Utility.listFavDownload.addAll(list_Discover_Video);
                                    getContext().startActivity(in);
                                } catch (Exception ex) {
                                    Log.d("snack", ex.toString());
                                }
                                ((SnakHomeActivity) context).loadInterstitial();
                            }
                        });
                        ((SnakHomeActivity) context).interstitialAd.show();
                    } else {

                        // Same launch as in onAdClosed, used when no interstitial is ready.
                        try {
                            String sTitle = listCategory.get(lastSelectCategory).getFile_title();
                            String sName = sTitle.substring(sTitle.lastIndexOf("_") + 1, sTitle.length());
                            Intent in = new Intent(getContext(), SnakShow_Favourite_VideoActivity.class);
                            in.putExtra("call", sName + " Videos");
                            in.putExtra("pos", pos);
                            in.putExtra("list", "category");
                            Utility.listFavDownload = new ArrayList<>();
                            Utility.listFavDownload.addAll(list_Discover_Video);
                            getContext().startActivity(in);
                        } catch (Exception ex) {
                            Log.d("snack", ex.toString());
                        }
                    }
                }

            });
            rvListDiscover.setAdapter(discoverAdapter);
        } else {
            // Without videos the grid is cleared.
            rvListDiscover.setAdapter(null);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared selection so the next fragment created starts at category 0.
        lastSelectCategory = 0;
    }

    private void resize() {
        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setSize(imgBack, 90, 90, true);
        HelperResizer.setHeight(1080);
        HelperResizer.setHeight(getContext(), actionBar, 140);
        HelperResizer.setHeight(getContext(), laycategory, 120);
        HelperResizer.getheightandwidth(context);
        HelperResizer.setHeight(context, layBatt, 160);
    }

    private void UI(View view) {
        context = getContext();
        // The host context must implement BackPressListener, otherwise this cast throws while the
        // view is created.
        listner = (BackPressListener) getContext();
        sharedBox = new SharedBox(context);
        rvListDiscover = view.findViewById(R.id.rvListDiscover);
        rvListCategory = view.findViewById(R.id.rvListCategory);
        imgBack = view.findViewById(R.id.btnBack);
        actionBar = view.findViewById(R.id.lay_actionBar);
        laycategory = view.findViewById(R.id.layCat);
        layBatt = view.findViewById(R.id.layBatt);
        tv_Title = view.findViewById(R.id.tv_title);
        layProg = view.findViewById(R.id.layProg);
        tv_Title.setText("Discover");
        rvListCategory.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvListDiscover.setLayoutManager(new GridLayoutManager(context, 2));

        rvListCategory.setHasFixedSize(true);
        listCategory = sharedBox.get_Category_List();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listner.onClick_Back();
                // The button stays disabled for 150 ms after each press, so a quick double tap
                // calls onClick_Back only once.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 150);
            }
        });

        layProg.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // If touch , don't process these touch events (true).
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while no video list is held, so coming back to this screen after a
        // successful load keeps the current grid.
        if (list_Discover_Video == null) {
            sharedBox = new SharedBox(getActivity());
            // Reloads categories from storage, picking up any saved since the view was created.
            listCategory = sharedBox.get_Category_List();
            if (!(listCategory == null || listCategory.size() == 0)) {
                setCategoriesAdapter();

                if (list_Discover_Video == null) {
                    if (Utility.checkConnection(getContext())) {
                        // Requests the selected category, so the grid, the highlight and the next
                        // screen's title agree.
                        fetch_SelecTed_CategoryList(listCategory.get(lastSelectCategory).getFile_title(), lastSelectCategory);
                    } else {
                        Utility.displayToast(context, "No Internet Connection Found");

                    }
                } else {
                    setDiscoverAdapter();
                }

            }
        }

    }


    /**
     * Inner (non-static) task, so it reads and writes the fragment's fields (layProg, sharedBox,
     * list_Discover_Video, the adapters) directly; a new instance is created for each fetch.
     */
    public class CategoryFetch_Task extends AsyncTask<Object, Void, String> {

        Context context;
        /**
         * Partial wake lock acquired in doInBackground and released in onPostExecute, keeping the
         * CPU running for the request; it is taken even when the blank-title check returns early.
         */
        private PowerManager.WakeLock mWakeLock;
        private final int position;


        public CategoryFetch_Task(Context c, int pos) {
            context = c;
            position = pos;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the request, so the overlay blocks touches for the
            // whole fetch.
            layProg.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Object... arg0) {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

            // A null or empty title returns null without a request, which onPostExecute reports
            // like a connection failure.
            if ((arg0[0] == null) || (arg0[0].toString().equalsIgnoreCase(""))) {
                return null;
            }

            OkHttpClient client = new OkHttpClient();
            // Form fields: the category title as "package", the token stored in SharedBox, and an
            // empty password.
            FormBody formBody = new FormBody.Builder()
                    .add("package", arg0[0].toString())
                    .add("token", sharedBox.get_Token())
                    .add("password", "")
                    .build();

            Request request = new Request.Builder()
                    .url(Utility.base_url)
                    .post(formBody)
                    .build();

            try (Response response = client.newCall(request).execute()) {
                // A non-2xx status is turned into an IOException so it ends in the same null
                // result as a network failure; the response is closed either way.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                // The body is read inside the try, so the response is closed only after its text
                // has been taken.
                return response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
                // Network and status failures both return null, handled the same as the
                // blank-title case.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Released before the result handling, so an exception there can't leave the lock
            // held.
            mWakeLock.release();
            try {
                if (result != null) {
                    Log.d("RESPONE_RESPONE", result);

                    if ((result == null) || (TextUtils.isEmpty(result))) {
                        Utility.displayToast(context, "No Internet Connectivity");

                    } else {
                        // Only a non-empty parsed list changes state; a null or empty one leaves
                        // the previous videos and selection in place and shows no message.
                        ArrayList<DataModel> list_FilteredList = Utility.getVideoList(result);
                        if ((list_FilteredList != null) && (list_FilteredList.size() != 0)) {
                            list_Discover_Video = list_FilteredList;

                            // The selection is committed only here, after data arrived, so a
                            // failed fetch never moves lastSelectCategory away from the videos on
                            // screen.
                            lastSelectCategory = position;
                            Utility.displayToast(context, null);
                            rvListCategory.smoothScrollToPosition(lastSelectCategory);

                            // Rebinds the category rows after the selection change.
                            categoryAdapter.notifyDataSetChanged();

                            // Builds a new discover adapter over the new list.
                            setDiscoverAdapter();

                        }
                    }
                } else {
                    Utility.displayToast(context, "No Internet Connectivity");
                }
            } catch (Exception e) {
                // Any exception while parsing or updating views ends in the same connectivity
                // toast.
                Utility.displayToast(context, "No Internet Connectivity");
            }

            // Hides the overlay after success and failure alike, so touches reach the lists again.
            layProg.setVisibility(View.GONE);
        }
    }
}
