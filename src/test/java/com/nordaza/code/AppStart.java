package com.nordaza.code;

import android.app.Activity;
import android.app.ActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric against the stand-in API server, from the launcher
 * (the app's own, or the one whose class the system property launcher names), following each
 * activity the app starts and printing each screen's class and the texts it shows, until the
 * app rests. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost host = new AppHost();
        System.out.println("Stand-in API server: " + host.server.apiUrl());
        // Another launcher is chosen with the system property, e.g. -Dlauncher=<class name>.
        Activity activity = host.launch(System.getProperty("launcher", SplashActivity.class.getName()));
        // The loop ends when no new activity starts within 5 seconds of a screen.
        while (activity != null) {
            // This condition never holds, so each screen always gets the full 1.5 seconds to load.
            host.waitFor(new AppHost.Condition() {
                @Override
                public boolean holds() {
                    return false;
                }
            }, 1500);
            System.out.println("== " + activity.getClass().getName());
            for (String text : host.texts()) {
                System.out.println("   " + text);
            }
            // The host starts a tab group's current tab, which Robolectric's TabHost does not.
            activity = activity instanceof ActivityGroup ? host.startTab(activity) : host.follow(5000);
        }
        System.out.println("The app rests on " + host.current.getClass().getName());
        host.close();
    }
}
