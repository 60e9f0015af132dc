package com.nordaza.code.activity.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The homework tests' host: student 7 signed in as a login leaves him, the app started as the
 * splash starts it, and the user's steps
 * (tap a text, wait for a screen or a text).
 */
public abstract class HomeworkTestBase {
    protected AppHost host;

    @Before
    public void signInStudent() {
        UserMsgModel user = new UserMsgModel();
        user.id = "7";
        user.name = "student01";
        user.mobile = "13800000000";
        user.nickname = "Li Lei";
        user.uid = "u7";
        user.md = "md7";
        user.putUserMsg();
        host = new AppHost();
        // The start-up init the splash runs (the app's tables among it).
        KutingshuoLibrary.getInstance().initServices();
    }

    @After
    public void close() {
        host.close();
    }

    /** The textbook student 7 chose earlier, as the server keeps it. */
    protected void textbookChosen(String bookId) {
        JsonObject study = host.server.state.getAsJsonObject("study");
        if (!study.has("choices")) {
            study.add("choices", new JsonObject());
        }
        study.getAsJsonObject("choices").addProperty("7", bookId);
    }

    /** Student 7 is in the seed's class. */
    protected void inClass() {
        JsonArray classes = host.server.state.getAsJsonObject("homework").getAsJsonArray("classes");
        classes.get(0).getAsJsonObject().getAsJsonArray("members").add("7");
    }

    protected Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Waits until a view showing text is on screen, then taps it: the view or its clickable
     * parent, or the list item it is in.
     */
    protected void tap(String text) {
        View view = waitForText(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                assertTrue(list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                host.idle();
                return;
            }
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        host.idle();
    }

    /** Taps the view with this id on the current screen. */
    protected void click(int id) {
        assertTrue(host.current.findViewById(id).performClick());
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
                for (int i = seen; i < calls.size() && call[0] == null; i++) {
                    if (calls.get(i).path.equals(path)) {
                        call[0] = calls.get(i);
                    }
                }
                return call[0] != null;
            }
        }, 10000);
        assertNotNull("the server got no " + path, call[0]);
        return call[0];
    }

    protected View waitForText(final String text) {
        final View[] found = new View[1];
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    found[0] = find(dialog.getWindow().getDecorView(), text);
                }
                if (found[0] == null) {
                    found[0] = find(host.current.getWindow().getDecorView(), text);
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
        assertTrue("started " + next, expected.isInstance(next));
        return next;
    }

    static View find(View view, String text) {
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

    protected List<String> textsOf(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
