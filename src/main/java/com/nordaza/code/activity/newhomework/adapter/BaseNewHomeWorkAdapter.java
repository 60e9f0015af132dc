/*
 * Supplies a FragmentPagerAdapter with a fixed list of pages. The list is copied once at
 * construction, so later changes to the caller's list do not change the pager's page count or
 * order.
 */
package com.nordaza.code.activity.newhomework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseNewHomeWorkAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = null;

    public BaseNewHomeWorkAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.fragments.addAll(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below the page count, or get throws.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
