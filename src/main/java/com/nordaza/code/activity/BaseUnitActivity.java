/*
 * Base screen whose subclasses must react when a unit finishes downloading.
 */
package com.nordaza.code.activity;

import com.nordaza.code.base.BaseActivity;

public abstract class BaseUnitActivity extends BaseActivity {
    public abstract void onUnitDownloaded(String unitPath);

}
