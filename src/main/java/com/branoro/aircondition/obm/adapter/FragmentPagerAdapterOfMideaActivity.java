package com.branoro.aircondition.obm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.branoro.aircondition.obm.newversion.adapter.BaseFragmentAdapter;

/**
 * The home screen's pager adapter: one page per fragment of the array. It is
 * newversion.adapter.BaseFragmentAdapter under the name the home screen uses.
 */
public class FragmentPagerAdapterOfMideaActivity extends BaseFragmentAdapter {

    public FragmentPagerAdapterOfMideaActivity(FragmentManager fm, Fragment[] fragments) {
        super(fm, fragments);
    }
}
