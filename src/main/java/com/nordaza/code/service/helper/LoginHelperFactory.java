package com.nordaza.code.service.helper;

import android.app.Activity;

/**
 * Makes the LoginHelper of a login screen; the screen asks for a new one each time it resumes.
 */
public class LoginHelperFactory {

    /**
     * Returns a new helper on every call; none is cached.
     */
    public static LoginHelper create(Activity activity) {
        return new LoginHelper(activity);
    }
}
