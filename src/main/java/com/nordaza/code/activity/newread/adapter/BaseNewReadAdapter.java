/*
 * Pages a fixed list of fragments through a FragmentPagerAdapter, returning the fragment at each
 * position and the list size as the page count.
 */
package com.nordaza.code.activity.newread.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseNewReadAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = null;

    public BaseNewReadAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Copies the caller's list, so later changes to that list do not alter the pages; a null
        // list throws on addAll.
        this.fragments = new ArrayList<>();
        this.fragments.addAll(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
