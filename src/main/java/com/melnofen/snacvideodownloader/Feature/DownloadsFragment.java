/*
 * Shows the files in the folder at Utility.BASE_DIR_PATH, newest first, in a RecyclerView. setData
 * reads and sorts the folder, then setDownloadsAdapter wraps the result in a fresh
 * DownloadAdapter. The refresh runs when the view is created, on every resume, and whenever the
 * page becomes visible to the user.
 */
package com.melnofen.snacvideodownloader.Feature;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnofen.snacvideodownloader.Adapter.DownloadAdapter;
import com.melnofen.snacvideodownloader.Utils.Utility;
import com.melnofen.snacvideodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class DownloadsFragment extends Fragment {
    public RecyclerView rvList;
    public DownloadAdapter downloadAdapter;
    private ArrayList<File> list;
    Context context;


    public DownloadsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        context = getContext();
        rvList = view.findViewById(R.id.rvList);
        setData();
        return view;
    }



    public void setData() {
        // Reset on each refresh; when the folder exists but listFiles returns null, the method
        // returns with list still null and the current adapter left in place.
        list = null;

        File f = new File(Utility.BASE_DIR_PATH);
        if (f.exists()) {
            File[] files = f.listFiles();

            if (files == null) {
                return;
            }
            // Sorts by last-modified time, oldest first, and the reverse below turns that into
            // newest first: times 10, 30, 20 sort to 10, 20, 30 and display as 30, 20, 10.
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File object1, File object2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        long o1 = object1.lastModified();
                        long o2 = object2.lastModified();
                        return o1 < o2 ? -1 : ((o1 == o2) ? 0 : 1);
                    }
                    return 0;
                }
            });
            list = new ArrayList<>();

            for (int i = 0; i < files.length; i++) {
                list.add(files[i]);
            }
            Collections.reverse(list);
            setDownloadsAdapter();

        } else {
            rvList.setAdapter(null);
        }

    }


    /**
     * Builds a new adapter and a new layout manager on every call rather than handing the new list
     * to the existing adapter.
     */
    public void setDownloadsAdapter() {

        // An empty folder clears the list.
        if (list == null || list.size() == 0) {
            rvList.setAdapter(null);
            return;
        }

        downloadAdapter = new DownloadAdapter(context, list);
        rvList.setAdapter(downloadAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        downloadAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        setData();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has bound rvList, so the refresh waits until the
        // view exists; onCreateView then loads the list itself.
        if (isVisibleToUser) {
            if (rvList != null) {
                setData();
            }
        }
    }
}
