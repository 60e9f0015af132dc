/*
 * Feeds a fixed list of fragments to a ViewPager, one page per list entry. FragmentPagerAdapter
 * calls getItem only for positions whose fragment the FragmentManager does not already hold, so
 * setFragments does not replace pages already created.
 */
package com.nordaza.code.activity.guide.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class GuideAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;


    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }


    public GuideAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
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
