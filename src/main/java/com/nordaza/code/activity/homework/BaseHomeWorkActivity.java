/*
 * Gives homework screens an empty initTitleBar, so subclasses override it only when they set up a
 * title bar.
 */
package com.nordaza.code.activity.homework;

import com.nordaza.code.base.BaseActivity;

public abstract class BaseHomeWorkActivity extends BaseActivity {

    @Override
    protected void initTitleBar() {
    }

}
