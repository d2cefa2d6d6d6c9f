/*
 * Feeds a ViewPager: the page count and titles come from the titles array, and the owning
 * ParentFragment's getItem builds each page's fragment for its position.
 */
package com.example.noman.doctorsides.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.noman.doctorsides.FragmentDoctor.ParentFragment;

/**
 * Pages of a ViewPager, taken from the owning screen's getItem, with the given titles.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private final ParentFragment owner;
    private final String[] titles;

    public TabsPagerAdapter(FragmentManager fm, ParentFragment owner, String name, String[] titles) {
        super(fm);
        this.owner = owner;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return owner.getItem(position);
    }

    @Override
    public int getCount() {
        // The titles set the count, so the owner's getItem must handle every position from 0 to
        // titles.length - 1.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
