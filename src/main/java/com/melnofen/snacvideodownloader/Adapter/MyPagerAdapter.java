/*
 * Supplies a view pager with two pages, the home screen at position 0 and the downloads list at
 * position 1. Both fragments are created once in the constructor and handed out by getItem, while
 * instantiateItem and destroyItem track which pages are currently live so callers can reach one by
 * position.
 */
package com.melnofen.snacvideodownloader.Adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melnofen.snacvideodownloader.Feature.DownloadsFragment;
import com.melnofen.snacvideodownloader.Feature.Home_Feature;

public class MyPagerAdapter extends FragmentPagerAdapter {

    Context context;
    private Fragment[] childFragments;
    /**
     * Holds only fragments between instantiateItem and destroyItem; getRegisteredFragment returns
     * null for any other position.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public MyPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        childFragments = new Fragment[] {
                new Home_Feature(), //0 -> MAIN
                new DownloadsFragment() //1 -> DOWNLOAD
        };
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the same instance on every call for a position; any index outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return childFragments[position];
    }

    @Override
    public int getCount() {
        return childFragments.length;
    }
}
