/*
 * Keeps fragments and titles in two lists in step, so index i gives both a page and its title.
 * getItemPosition reports fragments that are no longer listed as gone, so the pager drops them.
 */
package com.alverio.ictusocial.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager with their titles; after clear, add and notifyDataSetChanged the pager
 * shows the new pages.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A page and its title are always added together, which keeps both lists the same length.
     */
    public void add(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment still in the list keeps its index; one removed by clear gets POSITION_NONE
        // and is destroyed rather than reused.
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
