package com.branoro.ac.meisdk.common;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows one of several BaseFragment tabs in a container: the chosen tab is added (the first time)
 * or shown, the others are hidden. Each tab knows its manager (BaseFragment.getManager()).
 */
public class FragmentTabManager {

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final Map<String, BaseFragment> mTabs = new LinkedHashMap<>();
    private String mCurrentTag;

    public FragmentTabManager(FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    public void addTab(String tag, BaseFragment fragment) {
        fragment.setManager(this);
        mTabs.put(tag, fragment);
    }

    public void showTab(String tag) {
        BaseFragment target = mTabs.get(tag);
        if (target == null || tag.equals(mCurrentTag)) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (Map.Entry<String, BaseFragment> e : mTabs.entrySet()) {
            if (e.getValue() != target && e.getValue().isAdded()) {
                ft.hide(e.getValue());
            }
        }
        if (target.isAdded()) {
            ft.show(target);
        } else {
            ft.add(mContainerId, target, tag);
        }
        ft.commitAllowingStateLoss();
        mCurrentTag = tag;
    }

    public String getCurrentTag() {
        return mCurrentTag;
    }
}
