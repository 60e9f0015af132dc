package com.nordaza.code.activity.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The homework tests' host: student 7 signed in as a login leaves him, the app started as the
 * splash starts it, and the user's steps (tap a text, wait for a screen or a text).
 */
public abstract class HomeworkTestBase {
    protected AppHost host;

    @Before
    public void signInStudent() {
        host = new AppHost();
        StudyTab.signIn(host, "7");
        // The start-up init the splash runs (the app's tables among it).
        KutingshuoLibrary.getInstance().initServices();
    }

    @After
    public void close() {
        host.close();
    }

    /** The textbook student 7 chose earlier, as the server (book/bookmodify) and the app keep it. */
    protected void textbookChosen(String bookId) {
        // The key ends in the student id. The app's preference and the server's books are both set
        // so that they agree.
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK7", bookId);
        JsonArray books = new JsonArray();
        books.add(bookId);
        student().add("books", books);
    }

    /** Student 7 is in the class of the seed's teacher-made homework, as joining it leaves him. */
    protected void inClass() {
        // 20210103 is the class the seeded teacher homework is given to.
        student().addProperty("classId", "20210103");
    }

    /**
     * The server's own state object is returned, so changes made to it are what the server answers
     * with next.
     */
    private JsonObject student() {
        for (JsonElement user : host.server.state.getAsJsonObject("account").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals("7")) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no student 7");
    }

    protected Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Waits until a view showing text is on screen (a dialog's or the screen's), then taps it. */
    protected void tap(String text) {
        // Tapping from the text's root view reaches a dialog's views as well as the screen's.
        assertTrue(host.tap(waitForText(text).getRootView(), text));
    }

    /** Taps the view with this id on the current screen. */
    protected void click(int id) {
        assertTrue(host.current.findViewById(id).performClick());
        // Idling lets the work the click posted run before the next step.
        host.idle();
    }

    /**
     * Pulls the list in the refresh layout with this id down, as a finger would. The layout then
     * spins and, at the end of the spinner's animation (which Robolectric does not draw), calls
     * its listener: that call is made here.
     */
    protected void pullToRefresh(int id) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) host.current.findViewById(id);
        long time = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and moves in 20 steps of 30 px to y 600, then lifts at 700
        // ms: a 590 px pull.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue("the pull started no refresh", layout.isRefreshing());
        // mListener is the support library's private field; if it is renamed, this breaks.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        listener.onRefresh();
        host.idle();
    }

    /** Types text into the field with this id on the current screen. */
    protected void type(int id, String text) {
        ((TextView) host.current.findViewById(id)).setText(text);
        host.idle();
    }

    /** Waits for the server to receive a call to path after the first calls already seen. */
    protected ApiServer.Call waitForCall(final String path, final int seen) {
        final ApiServer.Call[] call = new ApiServer.Call[1];
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                List<ApiServer.Call> calls = host.server.calls();
                // Calls before index seen are skipped, and the first match is kept. A found call
                // stays found across polls.
                for (int i = seen; i < calls.size() && call[0] == null; i++) {
                    if (calls.get(i).path.equals(path)) {
                        call[0] = calls.get(i);
                    }
                }
                return call[0] != null;
            }
        }, 10000);
        // The wait does not fail by itself; a null here fails with the path named.
        assertNotNull("the server got no " + path, call[0]);
        return call[0];
    }

    /** The visible views with this id under root. */
    protected static List<View> views(View root, int id) {
        List<View> found = new ArrayList<View>();
        // A hidden view hides its whole subtree, even children that are marked visible.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The view, or the nearest view holding it, of that type; null if none. */
    protected static <T> T ancestor(View view, Class<T> type) {
        while (view != null && !type.isInstance(view)) {
            // The walk stops at the root view, whose parent is not a View.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // Casting null gives null, so "none found" returns null.
        return type.cast(view);
    }

    /** Waits until the current screen has finished, then goes back to the one that started it. */
    protected void finishedThenBack() {
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.current.isFinishing();
            }
        }, 10000);
        assertTrue(host.current + " still open", host.current.isFinishing());
        host.back();
    }

    protected View waitForText(final String text) {
        final View[] found = new View[1];
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // A showing dialog is searched first, so its text wins over the same text on the
                // screen behind it.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    found[0] = AppHost.find(dialog.getWindow().getDecorView(), text);
                }
                if (found[0] == null) {
                    found[0] = AppHost.find(host.current.getWindow().getDecorView(), text);
                }
                return found[0] != null;
            }
        }, 10000);
        assertNotNull("not shown: " + text + " in " + host.texts(), found[0]);
        return found[0];
    }

    /** Waits for the current activity to start another, and starts that one. */
    protected Activity follow(Class<? extends Activity> expected) {
        Activity next = host.follow(10000);
        assertNotNull("no screen started after " + host.current, next);
        // Fails when the screen started is of another type than expected.
        assertTrue("started " + next, expected.isInstance(next));
        return next;
    }
}
