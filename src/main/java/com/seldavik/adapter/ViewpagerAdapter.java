/*
 * Hands out Fragments from the caller's list by position. FragmentPagerAdapter calls getItem only
 * when the FragmentManager holds no fragment for that position.
 */
package com.seldavik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页面的ViewPager适配器，每页一个Fragment
 */
public class ViewpagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public ViewpagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
