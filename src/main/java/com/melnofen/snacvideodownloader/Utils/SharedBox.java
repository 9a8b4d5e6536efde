/*
 * Persists app data in the private SharedPreferences file "data". It holds a token string, plus
 * DataModel and AdsModel lists stored as Gson JSON under their own keys and read back through a
 * TypeToken. The favourites and watched lists are read, changed in memory and written back whole,
 * favourites matched by title and watched videos by URL. Every write uses commit, so it finishes
 * before the method returns. showInterstitial reads the stored ads list to decide between opening
 * AdsActivity and reporting failure through its listener.
 */
package com.melnofen.snacvideodownloader.Utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnofen.snacvideodownloader.AdsActivity;
import com.melnofen.snacvideodownloader.Model.AdsModel;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedBox {

    Context context;
    public SharedPreferences preferences;

    /**
     * Request code passed to startActivityForResult, so the calling activity can recognise the ads
     * screen's result.
     */
    public static final int ADS_CALL = 55;

    public SharedBox(Context context) {
        this.context = context;
        // Every instance opens the same "data" file, so values written through one are seen by
        // all.
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * The context parameter is not used. Only the key is stored, under "token".
     */
    public void save_Token(Context context, String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", key);
        // commit writes synchronously; its success flag is not checked.
        editor.commit();
    }

    public String get_Token() {
        return preferences.getString("token", "");
    }

    public ArrayList<DataModel> get_All_Video_List() {
        String json = preferences.getString("all_video_list", "");
        Type type = new TypeToken<ArrayList<DataModel>>() {
        }.getType();
        // Gson returns null for an empty string, so this is null until a list has been saved.
        return new Gson().fromJson(json, type);
    }

    public void save_All_Video_List(ArrayList<DataModel> all_video_list) {

        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(all_video_list);
        editor.putString("all_video_list", json);
        editor.commit();
    }


    public void save_Category_List(ArrayList<DataModel> Category_List) {

        // An empty list is stored as "", so get_Category_List later returns null rather than an
        // empty list.
        ArrayList<DataModel> newDataModelList = new ArrayList<>();
        newDataModelList.addAll(Category_List);

        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();


        if (newDataModelList.size() == 0) {
            editor.putString("Category_List", "");

        } else {
            editor.putString("Category_List", gson.toJson(newDataModelList));

        }
        editor.commit();
    }

    public ArrayList<DataModel> get_Category_List() {

        String json = preferences.getString("Category_List", "");
        Type type = new TypeToken<ArrayList<DataModel>>() {
        }.getType();
        return new Gson().fromJson(json, type);

    }

    public ArrayList<DataModel> get_Fav_List() {
        // The null default makes Gson return null, which add_To_Fav_List and check_Fav_List both
        // accept.
        String json = preferences.getString("fav_list", null);
        Type type = new TypeToken<ArrayList<DataModel>>() {
        }.getType();
        return new Gson().fromJson(json, type);

    }

    /**
     * Toggles a favourite by title and returns true when it was added, false when it was removed.
     * Example: stored [A, B] with B passed in removes B, saves [A] and returns false.
     */
    public boolean add_To_Fav_List(Context context, DataModel new_dm) {

        SharedPreferences.Editor editor = preferences.edit();
        ArrayList<DataModel> dataModels = get_Fav_List();


        if (!check_Fav_List(dataModels, new_dm)) {


            ArrayList<DataModel> newDataModelList;
            if (dataModels == null) {
                newDataModelList = new ArrayList<DataModel>();
            } else {
                newDataModelList = dataModels;
            }
            newDataModelList.add(new_dm);
            Gson gson = new Gson();
            String json = gson.toJson(newDataModelList);
            editor.putString("fav_list", json);
            editor.commit();
            return true;
        } else {

            // Only the first entry with a matching title is removed; breaking right after remove
            // keeps the index valid.
            for (int i = 0; i < dataModels.size(); i++) {
                DataModel dataModel = dataModels.get(i);
                if (dataModel.getFile_title().equals(new_dm.getFile_title())) {

                    dataModels.remove(i);
                    break;

                }

            }

            Gson gson = new Gson();


            if (dataModels == null) {
                editor.putString("fav_list", "");

            } else {
                editor.putString("fav_list", gson.toJson(dataModels));

            }
            editor.commit();
            return false;
        }
    }


    /**
     * Null and empty lists count as not found. Every stored title and the given title must be
     * non-null for equals to run.
     */
    public boolean check_Fav_List(ArrayList<DataModel> list, DataModel dataModel) {
        if (list == null) {
            return false;
        }
        if (list != null && list.size() == 0) {
            return false;
        }

        for (DataModel item : list) {
            Log.d("kk", item.getFile_title() + "       " + dataModel.getFile_title());
            if (item.getFile_title().equals(dataModel.getFile_title())) {
                return true;
            }

        }
        return false;
    }


    /**
     * The activity parameter is unused. Returns true when the video is newly appended; if its URL
     * is already listed, the entry is moved to the end and false is returned. Example: [A, B, C]
     * with A passed in gives [B, C, A].
     */
    public boolean add_ToVideoWatchedList(final FragmentActivity activity, DataModel dm) {
        SharedPreferences.Editor editor = preferences.edit();
        ArrayList<DataModel> dataModels = get_VideoWatchedList();
        if (!check_In_WatchList(dataModels, dm)) {


            ArrayList<DataModel> newDataModelList;
            if (dataModels == null) {
                newDataModelList = new ArrayList<DataModel>();
            } else {
                newDataModelList = dataModels;
            }
            newDataModelList.add(dm);
            Gson gson = new Gson();
            String json = gson.toJson(newDataModelList);
            editor.putString("get_VideoWatchedList", json);
            editor.commit();
            return true;
        } else {

            // The copy is iterated while dataModels is changed; both share the same indexes until
            // the single removal, and the loop stops right after it.
            ArrayList<DataModel> newDataModelList = new ArrayList<>();
            newDataModelList.addAll(dataModels);

            for (int i = 0; i < newDataModelList.size(); i++) {
                DataModel dataModel = newDataModelList.get(i);
                // Compares URLs, as check_In_WatchList does.
                if (dataModel.getFile_url().equals(dm.getFile_url())) {

                    dataModels.remove(i);
                    break;

                }

            }

            // Appending after the removal keeps the most recently watched video last.
            dataModels.add(dm);

            Gson gson = new Gson();


            if (dataModels == null) {
                editor.putString("get_VideoWatchedList", "");

            } else {
                editor.putString("get_VideoWatchedList", gson.toJson(dataModels));

            }
            editor.commit();
            return false;
        }


    }


    // To Check Video Is already Watched Or Not
    private boolean check_In_WatchList(ArrayList<DataModel> list, DataModel dataModel) {
        if (list == null) {
            return false;
        }
        if (list != null && list.size() == 0) {
            return false;
        }

        for (DataModel item : list) {
            Log.d("kk", item.getFile_url() + "       " + dataModel.getFile_url());
            // Matches by URL, so two videos with the same title but different URLs are both kept.
            if (item.getFile_url().equals(dataModel.getFile_url())) {
                return true;
            }

        }
        return false;
    }


    public ArrayList<DataModel> get_VideoWatchedList() {
        // Same key as add_ToVideoWatchedList and save_ToVideoWatchedList; empty means null is
        // returned.
        String json = preferences.getString("get_VideoWatchedList", "");
        Type type = new TypeToken<ArrayList<DataModel>>() {
        }.getType();
        return new Gson().fromJson(json, type);

    }

    public void save_ToVideoWatchedList(ArrayList<DataModel> videoWatchedList) {

        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(videoWatchedList);
        editor.putString("get_VideoWatchedList", json);
        editor.commit();

    }

    public AdsModel getLastSetData() {

        // Returns null until saveLastSetData has stored a model.
        String json = preferences.getString("getLastAdsData", null);
        Type type = new TypeToken<AdsModel>() {
        }.getType();
        return new Gson().fromJson(json, type);

    }

    public void saveLastSetData(AdsModel model) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(model);
        editor.putString("getLastAdsData", json);
        editor.commit();

    }

    public void saveAdsList(ArrayList<AdsModel> add_ads_model_list) {

        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(add_ads_model_list);
        editor.putString("get_ADSList", json);
        editor.commit();
    }


    public ArrayList<AdsModel> getAdsList() {
        String json = preferences.getString("get_ADSList", "");
        Type type = new TypeToken<ArrayList<AdsModel>>() {
        }.getType();
        return new Gson().fromJson(json, type);

    }

    /**
     * Called only when there are no stored ads to show.
     */
    public interface InterstitialCloseListener {

        void onFailtoShow();
    }

        /**
         * Only checks that the stored ads list is non-empty; when it is, AdsActivity is started
         * with fade animations and the listener is not called.
         */
        public static void showInterstitial(final Activity activity, InterstitialCloseListener listener) {
            SharedBox sharedBox = new SharedBox(activity);
            ArrayList<AdsModel> adsList = sharedBox.getAdsList();
            if (adsList == null || adsList.size() == 0) {
                listener.onFailtoShow();
                return;
            }

            Intent intent = new Intent(activity, AdsActivity.class);
            activity.startActivityForResult(intent, SharedBox.ADS_CALL, ActivityOptions.makeCustomAnimation(activity, R.anim.fade_out, R.anim.stay).toBundle());
        }


}
