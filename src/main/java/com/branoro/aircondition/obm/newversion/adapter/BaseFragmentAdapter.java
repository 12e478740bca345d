/*
 * Pager adapter over a fixed array of fragments, where each page position is the array index and a
 * null array gives zero pages.
 */
package com.branoro.aircondition.obm.newversion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class BaseFragmentAdapter extends FragmentPagerAdapter {
    Fragment[] mLists;

    public BaseFragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.mLists = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mLists[position];
    }

    @Override
    public int getCount() {
        return mLists == null ? 0 : mLists.length;
    }
}
