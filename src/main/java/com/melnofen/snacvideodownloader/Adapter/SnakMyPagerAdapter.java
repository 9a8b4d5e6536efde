package com.melnofen.snacvideodownloader.Adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Serves a fixed array of fragments; the page count is the array length.
 */
public class SnakMyPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] childFragments;
    /**
     * Nothing in this class adds entries, so getRegisteredFragment returns null unless something
     * else fills this map.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    Context context ;

    public SnakMyPagerAdapter(@NonNull FragmentManager fm, Fragment[] childFragments) {
        super(fm);
        this.childFragments=childFragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the entry before the base class detaches the fragment, so a destroyed page isn't
        // returned from getRegisteredFragment.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Always returns the same instance for a position, so the array must not hold one fragment
        // twice.
        return childFragments[position];
    }

    @Override
    public int getCount() {
        return childFragments.length;
    }
}
