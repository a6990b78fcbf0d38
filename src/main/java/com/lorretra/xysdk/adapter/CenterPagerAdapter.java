/*
 * Feeds FragmentPagerAdapter from two parallel lists kept by reference: the page count comes from
 * pages, and titles must have at least as many entries.
 */
package com.lorretra.xysdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorretra.xysdk.fragment.PageItem;

import java.util.List;

/**
 * Pages of the user center tabs, with their titles at the same index.
 */
public class CenterPagerAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private final List<PageItem> pages;

    public CenterPagerAdapter(FragmentManager fragmentManager, List<String> titles, List<PageItem> pages) {
        super(fragmentManager);
        this.titles = titles;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Each PageItem must also be a Fragment, otherwise this cast throws ClassCastException.
        return (Fragment) pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
