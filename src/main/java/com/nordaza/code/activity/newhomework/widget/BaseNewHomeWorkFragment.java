package com.nordaza.code.activity.newhomework.widget;

import android.support.v4.app.Fragment;

/**
 * Base for the pages of the homework home, which load their lists only when shown to the user.
 */
public abstract class BaseNewHomeWorkFragment extends Fragment {

    /**
     * Follows the pager's user-visible hint; the pages load only while it is true.
     */
    protected boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = getUserVisibleHint();
        // Each time the page becomes visible loadData runs; the pages themselves decide whether
        // a load is still pending.
        if (userVisible) {
            // The pager may set the hint before the view exists, so loadData can run before
            // onCreateView.
            loadData();
        }
    }

    protected abstract void loadData();
}
