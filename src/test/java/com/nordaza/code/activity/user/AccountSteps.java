package com.nordaza.code.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaza.code.AppHost;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.xbz1l.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** What a user does on the account screens: open one, type, tap, read the popup hint. */
class AccountSteps {
    final AppHost host = new AppHost();

    /** Opens the screen, as the app's own button or route would. */
    void open(Class<?> screen) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the login screen and agrees to the service agreement when it asks (the first time). */
    void openLogin() {
        open(LoginActivity.class);
        agree();
    }

    /** Opens the login screen, taps the button that leads to another screen, and opens that one. */
    void openFromLogin(int button) {
        openLogin();
        tap(button);
        host.start(next());
    }

    void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Taps only when the latest dialog is showing and holds the agree button, so calling this
        // is harmless once the agreement has been given.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.show_service_agreement_agree_tv) != null) {
            tapInDialog(R.id.show_service_agreement_agree_tv);
        }
    }

    /** The texts in the dialog shown last. */
    List<String> dialogTexts() {
        List<String> texts = new ArrayList<String>();
        // Fails if no dialog has been shown. Collects every TextView depth-first, including
        // buttons and empty texts.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * host.current must be the screen that holds this field.
     */
    void type(int id, String text) {
        ((EditText) host.current.findViewById(id)).setText(text);
    }

    void tap(int id) {
        host.current.findViewById(id).performClick();
        // Idles so the work the click posts has run before the next step reads the screen.
        host.idle();
    }

    void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.idle();
    }

    /** Waits for the screen the app starts next (its Intent). */
    Intent next() {
        // Fails the test instead of returning null when nothing starts within 10 s.
        Intent next = host.nextStarted(10000);
        assertNotNull("no screen was started", next);
        return next;
    }

    /** The class name of the screen the app opens next. */
    String nextScreen() {
        return next().getComponent().getClassName();
    }

    /** The hint popup's text once one shows (null if none does); waits until the screen takes it away. */
    String popup() {
        // The screen is captured once, so both waits watch the same screen even if host.current
        // changes.
        final BaseActivity screen = (BaseActivity) host.current;
        if (!host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return screen.isPopupShowing();
            }
        }, 10000)) {
            return null;
        }
        String text = ((TextView) screen.popupWindow.getContentView().findViewById(R.id.popup_msg_tv)).getText().toString();
        // Waiting for the popup to close keeps the next popup() call from reading this one's text.
        // The result of this wait is ignored, so the text is returned even if the popup stays up.
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !screen.isPopupShowing();
            }
        }, 10000);
        return text;
    }

    /**
     * Expects the login screen to be host.current.
     */
    void logIn(String name, String password) {
        type(R.id.user_login_id_edit, name);
        type(R.id.user_login_pass_edit, password);
        tap(R.id.user_login_bt);
    }
}
