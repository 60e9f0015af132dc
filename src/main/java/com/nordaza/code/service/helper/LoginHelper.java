package com.nordaza.code.service.helper;

import android.app.Activity;

/**
 * 登录帮助: made by LoginHelperFactory for the login screen that is showing, which it keeps.
 */
public class LoginHelper {

    private final Activity activity;

    /**
     * Package-private: code outside this package gets a helper only through LoginHelperFactory.
     */
    LoginHelper(Activity activity) {
        this.activity = activity;
    }
}
