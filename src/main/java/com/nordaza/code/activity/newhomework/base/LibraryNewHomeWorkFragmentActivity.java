package com.nordaza.code.activity.newhomework.base;

import com.nordaza.code.activity.newread.base.LibraryNewReadFragmentActivity;

/**
 * Base of the homework home screens: a FragmentActivity whose layout is scaled to the screen,
 * with the tinted status bar of the picture-book screens (setContentViewWithScale).
 */
public abstract class LibraryNewHomeWorkFragmentActivity extends LibraryNewReadFragmentActivity {

    /**
     * Implemented by the homework home; its pages are handed it together with the activity.
     */
    public interface HomeWorkActivityCallback {
    }
}
