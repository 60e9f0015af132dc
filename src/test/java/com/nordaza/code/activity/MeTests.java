package com.nordaza.code.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.PreferencesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of the me tab share: the signed-in student, the server's user, popups, dialogs. */
public class MeTests {

    /** Puts student 7 of the seed into preferences as a login does (UserMsgModel.putUserMsg). */
    public static void signInStudent() {
        // The same student 7, named student01, with md md7 and uid u7 that the reports test
        // expects in its getreport call and the me-page tests in user/getuserinfo.
        UserMsgModel user = new UserMsgModel();
        user.id = "7";
        user.name = "student01";
        user.password = "123456";
        user.mobile = "13800000000";
        user.nickname = "Li Lei";
        user.type = "1";
        user.uid = "u7";
        user.md = "md7";
        user.putUserMsg();
        // The reports test puts 2 here to act as a teacher, so 1 is the student login.
        PreferencesUtil.putPreferences("USER_LOGIN", 1);
        // The chosen book is kept per user: the key ends in the user id, 7. Changing it counts as
        // a book change in the reports test.
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK7", "3");
    }

    /** The server's record of user id (section account). */
    public static JsonObject user(AppHost host, String id) {
        // This reads the stub server's live state, so edits to the returned object show up in the
        // server's next reply.
        for (JsonElement element : host.server.state.getAsJsonObject("account").getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        // Null when no row has the id. Callers that go on to use the row need the id in the seed.
        return null;
    }

    /** Puts student 7 in a school's class on the server: classId is the class password, "0" if unconfirmed. */
    public static void placeInClass(AppHost host, String classId) {
        // Only the stored record changes, so a screen already open keeps its old state until it
        // asks the server again.
        JsonObject user = user(host, "7");
        user.addProperty("schoolId", "501");
        user.addProperty("classId", classId);
        user.addProperty("year", "2021");
        user.addProperty("classNo", "3");
    }

    /** The main screen, as the app shows it to a signed-in user with a book. */
    public static Activity openMainScreen(AppHost host) {
        return host.start(new Intent(RuntimeEnvironment.getApplication(), CActivityGroup.class));
    }

    /** The me page over the main screen, as the user reaches it from the tab bar. */
    public static Activity openMePage(AppHost host, Activity mainScreen) {
        // The extra marks the page as a tab of the main screen rather than a screen opened on its
        // own.
        return host.start(new Intent(mainScreen, ServiceActivity.class).putExtra("CActivityGroup", true));
    }

    public static Activity openMePage(AppHost host) {
        return openMePage(host, openMainScreen(host));
    }

    /** The text of the popup hint the screen shows now, or null. */
    public static String popup(Activity activity) {
        BaseActivity screen = (BaseActivity) activity;
        // While no popup is showing this is null, even if popupMsgView still holds the last text.
        return screen.isPopupShowing() ? screen.popupMsgView.getText().toString() : null;
    }

    /** The popup hint shown now (null if none), closed as its two-second timer would close it. */
    public static String takePopup(Activity activity) {
        String text = popup(activity);
        ((BaseActivity) activity).dismissPopup();
        return text;
    }

    /** Waits until the screen shows that popup hint. */
    public static boolean waitForPopup(AppHost host, final Activity activity, final String text) {
        return host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Called on text, since popup gives null while nothing shows.
                return text.equals(popup(activity));
            }
        }, 5000);
    }

    /**
     * Taps the shown text as a user would: a row of a list or grid is an item click, else the
     * nearest view that takes clicks. False if no such text is shown.
     */
    public static boolean tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The walk ends at the decor view, whose parent is not a View. If the text is not found,
        // view is null and the loop never runs.
        for (View child = view; child != null && child.getParent() instanceof View; child = (View) child.getParent()) {
            // A clickable view below the list row wins over the row's item click.
            if (child.hasOnClickListeners()) {
                return child.performClick();
            }
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                // child is a direct child of the list here, so its position is the row's position.
                int position = list.getPositionForView(child);
                return list.performItemClick(child, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so text under a GONE or INVISIBLE parent cannot
        // be tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match, not a part of it. contentEquals compares the characters only,
        // so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types text into the field, then clicks the button. */
    public static void submit(Activity activity, int field, String text, int button) {
        type(activity, field, text);
        activity.findViewById(button).performClick();
    }

    /** Clicks the view id of the dialog shown last. */
    public static void clickInDialog(int id) {
        // The last dialog made, which may already be dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView().findViewById(id);
        view.performClick();
    }

    /** Waits until the current screen shows all these texts. */
    public static boolean waitForTexts(final AppHost host, final String... texts) {
        return host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Exact texts, in any order, anywhere on the screen.
                return host.texts().containsAll(java.util.Arrays.asList(texts));
            }
        }, 5000);
    }

    /** Waits until the activity is finishing. */
    public static boolean waitForFinish(AppHost host, final Activity activity) {
        return host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        }, 5000);
    }

    /** Waits until the server has received a call to path. */
    public static boolean waitForCall(final AppHost host, final String path) {
        return host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.server.lastCall(path) != null;
            }
        }, 5000);
    }
}
