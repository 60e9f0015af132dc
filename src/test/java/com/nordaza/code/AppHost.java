package com.nordaza.code;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordaza.code.debug.ServerConfig;
import com.nordaza.stubserver.ApiServer;
import com.nordaza.xbz1l.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
    /** Singletons a new process would not have yet (a third entry: the value it starts with, else null). */
    private static final String[][] SINGLETONS = {
            {"com.nordaza.code.net.Token", "token"},
            {"com.nordaza.code.net.NetLoading", "netLoading"},
            {"com.nordaza.code.debug.ServerConfig", "instance"},
            {"com.nordaza.code.debug.ServerConfig", "applicationId", ""},
            {"com.nordaza.code.activity.pay.PayManager", "instance"},
            {"com.nordaza.code.activity.pay.PayActivity", "payFrom", ""},
            {"com.nordaza.code.activity.pay.PayActivity", "payCallback"},
            {"com.nordaza.xbz1l.wxapi.WxPayHelper", "instance"},
            {"com.nordaza.code.widget.DialogManager", "instance"},
            {"com.nordaza.code.service.AudioPlayer", "mediaPlayer"},
            {"com.nordaza.code.activity.ReportActivity", "lastBookId", ""},
            {"com.nordaza.code.location.AppDataInitializer", "instance"},
            {"com.nordaza.code.location.AppDataInitializer", "lastLocation"},
            {"com.nordaza.code.base.Library", "homeDirCache", ""},
            {"com.nordaza.code.base.Library", "modelsDirCache", ""},
            {"com.nordaza.code.activity.music.DetailActivity", "musicService"},
            {"com.nordaza.code.activity.music.DetailActivity", "durationLoaded"},
            {"com.nordaza.code.activity.alarm.AlarmDatabaseHelper", "instance"},
            {"com.nordaza.code.net.QiNiuUtil", "qiNiuUnit"},
    };

    public final ApiServer server;
    public Activity current;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /** For each controller, the activity that started it for a result (else null). */
    private final List<Activity> starters = new ArrayList<Activity>();
    private final List<Integer> starterCodes = new ArrayList<Integer>();
    private Activity starter;
    private int starterCode = -1;
    private ShadowActivity.PermissionsRequest answered;
    /** The request code each activity started for a result was started with. */
    public AppHost() {
        clearSingletons();
        server = ApiServer.start();
        pointAtServer();
    }

    /**
     * Clears the singletons, here and again at close, so the next test's application starts as
     * in a new process too (its onCreate opens the database in the home folder).
     */
    private static void clearSingletons() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, singleton.length > 2 ? singleton[2]
                        : field.getType() == boolean.class ? Boolean.FALSE : null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Points the app at the stand-in server, as the debug panel would. */
    public void pointAtServer() {
        ServerConfig.getInstance();
        ServerConfig.updateUrlsAndId(server.apiUrl(), server.apiUrl(), null);
        ServerConfig.fileUrl = server.fileUrl();
        ServerConfig.uploadHost = server.baseUrl().substring("http://".length()) + "api/qiniu/upload";
    }

    /** Starts the app's own launcher activity with the launcher Intent. */
    public Activity launch() {
        return launch(SplashActivity.class.getName());
    }

    /** Starts the manifest's launcher activity of that class with the launcher Intent, as a tap on its icon. */
    public Activity launch(String launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(launcher)) {
                return start(intent.setClassName(info.activityInfo.packageName, launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        throw new IllegalStateException("no launcher entry for " + launcher);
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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            starters.add(starter);
            starterCodes.add(starterCode);
            starter = null;
            current = controller.get();
            idle();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the activity from intent, pauses and resumes it as leaving and coming back would, and
     * after a second and a half counts the threads running the run method of one of its inner
     * classes; the activity is destroyed before this returns.
     */
    public static <T extends Activity> int threadsAfterPauseAndResume(Class<T> activity, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        try {
            controller.pause().resume();
            Thread.sleep(1500);
            int count = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(activity.getName() + "$") && frame.getMethodName().equals("run")) {
                        count++;
                        break;
                    }
                }
            }
            return count;
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** Turns the device: the current activity is destroyed and made again, as on a rotation. */
    public Activity turn() {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == current) {
                current = controller.recreate().get();
                idle();
                break;
            }
        }
        return current;
    }

    /**
     * Starts the current tab of the main screen: Robolectric's TabHost keeps each tab's Intent but
     * starts none, so the host starts it as the group's LocalActivityManager would.
     */
    public Activity startTab(Activity group) {
        TabHost tabHost = (TabHost) group.findViewById(R.id.tabhost);
        return start(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
    }

    /** Runs the services the app started since the last call, as Android would: created, then given the command. */
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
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

    /** Lays out the current window when a view asked for it, as the next frame would. */
    private void layOut() {
        View decor = current == null || current.getWindow() == null ? null : current.getWindow().peekDecorView();
        if (decor != null && markWaiting(decor) && decor.getWidth() > 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
        }
    }

    /**
     * True if a shown view waits for layout; its parents are marked too, as the traversal that
     * follows a request made during layout reaches it although they were laid out already.
     */
    private static boolean markWaiting(View view) {
        if (view.getVisibility() == View.GONE) {
            return false;
        }
        boolean waiting = view.isLayoutRequested();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                waiting |= markWaiting(((ViewGroup) view).getChildAt(i));
            }
        }
        if (waiting) {
            view.forceLayout();
        }
        return waiting;
    }

    /** Waits until the server has had no call for half a second and the replies are handled. */
    public void settle() {
        final long[] last = {-1, 0};
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                long now = System.currentTimeMillis();
                if (server.calls().size() != last[0]) {
                    last[0] = server.calls().size();
                    last[1] = now;
                }
                return now - last[1] >= 500;
            }
        }, 10000);
    }

    /** Gives every media file the fake player is handed that length. */
    public static void everyMediaLasts(final int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(millis, 0);
            }
        });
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
            layOut();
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
        Activity from = current;
        Intent next = nextStarted(millis);
        if (next == null) {
            return null;
        }
        ShadowActivity.IntentForResult forResult = from == null ? null : shadowOf(from).peekNextStartedActivityForResult();
        starter = forResult != null && forResult.intent == next && forResult.requestCode >= 0 ? from : null;
        starterCode = starter == null ? -1 : forResult.requestCode;
        return start(next);
    }

    /**
     * Returns to the screen under the finished ones, as the system would: the finished front
     * activity pauses, a finished activity's result goes to the activity that started it for one
     * (which may finish in turn), the topmost activity left resumes and becomes current, and the
     * finished ones stop and are destroyed.
     */
    public Activity back() {
        List<ActivityController<?>> finished = new ArrayList<ActivityController<?>>();
        boolean delivered = true;
        while (delivered) {
            delivered = false;
            for (int i = controllers.size() - 1; i >= 0; i--) {
                ActivityController<?> controller = controllers.get(i);
                if (!controller.get().isFinishing() || finished.contains(controller)) {
                    continue;
                }
                if (controller.get() == current) {
                    controller.pause();
                }
                finished.add(controller);
                delivered = true;
                if (starters.get(i) != null) {
                    ShadowActivity shadow = shadowOf(controller.get());
                    shadowOf(starters.get(i)).callOnActivityResult(starterCodes.get(i), shadow.getResultCode(),
                            shadow.getResultIntent());
                }
            }
        }
        Activity front = current;
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = controllers.get(i);
            if (!controller.get().isFinishing()) {
                if (controller.get() != current) {
                    controller.restart().resume();
                    current = controller.get();
                }
                break;
            }
        }
        for (ActivityController<?> controller : finished) {
            if (controller.get() == front) {
                controller.stop();
            }
            controller.destroy();
            int index = controllers.indexOf(controller);
            controllers.remove(index);
            starters.remove(index);
            starterCodes.remove(index);
        }
        idle();
        return current;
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
                if (next[0] == null) {
                    next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                return next[0] != null && next[0].getComponent() != null;
            }
        }, millis);
        return next[0];
    }

    /** The texts shown in the current activity's window, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        collect(current.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Taps the text as a user would: the nearest clickable view holding the view that shows it,
     * in the dialog on top if one shows, else in the current activity. False if nothing shows it.
     */
    public boolean tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return tap(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : current.getWindow().getDecorView(), text);
    }

    /** Taps the text shown within the given view (a page of a pager, a row of a list). */
    public boolean tap(View within, String text) {
        View view = find(within, text);
        while (view != null && !view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                // A row of a list or grid without its own listener: the list's item click.
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return true;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        idle();
        return true;
    }

    /** The visible view within the given one that shows the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /**
     * Ends the activities still open (so that their timers and receivers stop with the test) and
     * the server; the singletons are cleared again, so that the next test's application opens its
     * database in its own data folder, as a new process would.
     */
    public void close() {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == current && !current.isFinishing()) {
                controller.pause().stop();
            }
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        server.stop();
        for (ActivityController<?> controller : controllers) {
            View decor = controller.get().getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                controller.get().getWindowManager().removeViewImmediate(decor);
            }
        }
        clearSingletons();
    }

    public interface Condition {
        boolean holds();
    }
}
