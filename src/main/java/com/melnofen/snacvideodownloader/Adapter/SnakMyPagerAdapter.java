/*
 * Supplies a ViewPager with a fixed array of fragments. It also keeps a position-to-fragment map
 * of the pages currently attached, so callers can reach the live fragment for a page through
 * getRegisteredFragment.
 */
package com.melnofen.snacvideodownloader.Adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SnakMyPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] childFragments;
    /**
     * The fragment of each attached page, filled by instantiateItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    Context context ;

    public SnakMyPagerAdapter(@NonNull FragmentManager fm, Fragment[] childFragments) {
        super(fm);
        this.childFragments=childFragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry makes getRegisteredFragment return null for a page that is no longer
        // attached.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super can hand back a fragment the FragmentManager already holds instead of the array's,
        // so the map records the one actually attached.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return childFragments[position];
    }

    @Override
    public int getCount() {
        return childFragments.length;
    }
}
