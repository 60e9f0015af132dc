package com.nordaza.code;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaza.code.debug.ServerConfig;
import com.nordaza.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for AppStart and the tests: a fresh process (the app's singletons cleared),
 * the stand-in API server with the app pointed at it, the launcher, the permission answer, and
 * the activities the app starts, followed one after another.
 */
public class AppHost {
    /** Singletons a new process would not have yet. */
    private static final String[][] SINGLETONS = {
            {"com.nordaza.code.net.Token", "token"},
            {"com.nordaza.code.net.NetLoading", "netLoading"},
            {"com.nordaza.code.debug.ServerConfig", "instance"},
            {"com.nordaza.code.widget.DialogManager", "instance"},
    };

    public final ApiServer server;
    public Activity current;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /** For each activity started here: the activity that started it, its Intent and request code. */
    private final Map<Activity, Object[]> startedBy = new HashMap<Activity, Object[]>();
    private Intent lastNext;
    private int lastRequestCode = -1;
    private ShadowActivity.PermissionsRequest answered;

    public AppHost() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        server = ApiServer.start();
        pointAtServer();
    }

    /** Points the app at the stand-in server, as the debug panel would. */
    public void pointAtServer() {
        ServerConfig.getInstance();
        ServerConfig.updateUrlsAndId(server.apiUrl(), server.apiUrl(), null);
        ServerConfig.fileUrl = server.fileUrl();
    }

    /** Starts the manifest's launcher activity with the launcher Intent. */
    public Activity launch() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity intent names, in front of the current one. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (current != null) {
                for (ActivityController<?> controller : controllers) {
                    if (controller.get() == current && !current.isFinishing()) {
                        controller.pause().stop();
                    }
                }
            }
            Activity parent = current;
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            current = controller.get();
            startedBy.put(current, new Object[]{parent, intent, intent == lastNext ? lastRequestCode : -1});
            idle();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers a pending permission request of the current activity as a user who allows all. */
    public boolean grantRequestedPermissions() {
        ShadowActivity shadow = shadowOf(current);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Runs what is posted to the main looper now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, letting real threads run, until the condition holds or the time is up. */
    public boolean waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Waits for the current activity (or the app) to start another activity, answering permission
     * requests on the way, then starts that one; null if none came.
     */
    public Activity follow(long millis) {
        Intent next = nextStarted(millis);
        return next == null ? null : start(next);
    }

    /** The next activity Intent the app started, waiting up to millis; null if none came. */
    public Intent nextStarted(long millis) {
        final Intent[] next = new Intent[1];
        final Activity from = current;
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                grantRequestedPermissions();
                next[0] = shadowOf(from).getNextStartedActivity();
                if (next[0] != null) {
                    ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
                    lastRequestCode = forResult == null ? -1 : forResult.requestCode;
                } else {
                    lastRequestCode = -1;
                    next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                return next[0] != null && next[0].getComponent() != null;
            }
        }, millis);
        lastNext = next[0];
        return next[0];
    }

    /**
     * Once the current activity has finished: destroys it and, as the system would, hands its
     * result to the activity that started it for one (onActivityResult), resumes that one and
     * makes it current.
     */
    public Activity back() {
        Activity done = current;
        Object[] started = startedBy.get(done);
        ShadowActivity shadow = shadowOf(done);
        controllerOf(done).pause().stop().destroy();
        current = (Activity) started[0];
        ActivityController<?> controller = controllerOf(current);
        controller.restart();
        if ((Integer) started[2] >= 0) {
            shadowOf(current).receiveResult((Intent) started[1], shadow.getResultCode(), shadow.getResultIntent());
        }
        controller.resume();
        idle();
        return current;
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not started here: " + activity);
    }

    /** The texts shown in the current activity's window, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        collect(current.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public void close() {
        server.stop();
    }

    public interface Condition {
        boolean holds();
    }
}
