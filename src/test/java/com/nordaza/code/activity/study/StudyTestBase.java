package com.nordaza.code.activity.study;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student the server knows (id 7, who chose book 3), logged in as a login leaves it, the app
 * started as the splash starts it, and the stand-in server; sentence audio lasts a second; the
 * background commands the screens start are run as the system would.
 */
public abstract class StudyTestBase {
    protected AppHost host;
    /**
     * Follow-read screens opened during the test; their timers are cancelled in close().
     */
    private final List<BaseSayActivity> sayScreens = new ArrayList<BaseSayActivity>();

    @Before
    public void studentWithBook() {
        host = new AppHost();
        StudyTab.signIn(host, "7");
        // The start-up init the splash runs (the app's tables among it).
        KutingshuoLibrary.getInstance().initServices();
        host.server.state.getAsJsonObject("account").getAsJsonArray("users").get(0).getAsJsonObject()
                .add("books", JsonParser.parseString("['3']"));
        NetBookModel book = new NetBookModel();
        book.id = "3";
        book.name = "新标准英语 三年级上册";
        book.price = "18.00";
        // "0" leaves the book unbought, which keeps its later units locked.
        book.has_buy = "0";
        NetBookModel.saveChooseBookMsg(book);
        // Every media file plays for one second, which keeps the waits below short.
        AppHost.everyMediaLasts(1000);
    }

    @After
    public void close() {
        for (BaseSayActivity screen : sayScreens) {
            // Cancelled so no sentence timer runs on after the test.
            screen.timer.cancel();
        }
        // Static, so without this reset the value would carry into the next test.
        BaseSayActivity.setBookType(-1);
        host.close();
    }

    /** The next screen the app starts, shown; its sentence timer is stopped when the test ends. */
    protected Activity follow() {
        Activity next = host.follow(5000);
        if (next instanceof BaseSayActivity) {
            sayScreens.add((BaseSayActivity) next);
        }
        return next;
    }

    /** From the study tab, the module of that name. */
    protected Activity openModule(String name) {
        Activity study = host.start(new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class));
        GridView grid = (GridView) study.findViewById(R.id.study_module_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(grid.getAdapter().getItem(i).toString())) {
                // Child index i equals adapter position i only while the grid shows its first item
                // at the top. Every matching item is clicked; with none, follow() fails after its
                // wait.
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return follow();
    }

    /** Waits until the current screen shows text. */
    protected void waitForText(final String text) {
        assertTrue("not shown: " + text, host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains(text);
            }
        }, 8000));
    }

    /** Taps the view with id rowId that shows text, once the list shows it. */
    protected void clickRow(final int rowId, final String text) {
        // An array so the anonymous condition can hand back what it found.
        final View[] row = new View[1];
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Searched anew on every poll, so rows that appear after a download are found.
                row[0] = findRow(host.current.getWindow().getDecorView(), rowId, text);
                return row[0] != null;
            }
        }, 8000);
        // The wait's result is not used; this assert gives the failure message.
        assertNotNull("no row " + text, row[0]);
        row[0].performClick();
        host.idle();
    }

    private static View findRow(View view, int rowId, String text) {
        // Depth-first: the first view with this id whose own or descendant text matches wins.
        if (view.getId() == rowId && shows(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), rowId, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // Whole text must match exactly, not only contain it.
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until a dialog shows text. */
    protected void waitForDialogText(final String text) {
        assertTrue("no dialog shows " + text, host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the latest dialog is checked; older ones still showing are ignored.
                return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
            }
        }, 8000));
    }

    /** Taps the ok button of the dialog shown, once it shows with that label. */
    protected void confirmDialog(final String label) {
        assertTrue("no dialog " + label, host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // No ok button counts while no dialog is showing.
                TextView ok = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.dialog_ok_bt);
                return ok != null && label.equals(ok.getText().toString());
            }
        }, 8000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_bt).performClick();
    }

    /** From the unit list shown, the unit downloaded (confirming the dialog) and its lessons shown. */
    protected void downloadUnit(int rowId, String unit, String firstLesson) {
        waitForText(unit);
        clickRow(rowId, unit);
        confirmDialog("下载");
        waitForText(firstLesson);
    }

    /** From the point-read unit list, the lesson of a downloaded unit opened. */
    protected Activity openLesson(String unit, String lesson) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), PointReadUnitActivity.class));
        // Settles the list before the unit is looked up.
        host.settle();
        downloadUnit(R.id.unit_readpoint_item, unit, lesson);
        clickRow(R.id.unit_readpoint_subitem, lesson);
        return follow();
    }

    /** Taps "record" on the point-read page shown and waits until the attempt is scored. */
    protected void recordOnPage(final Activity page) {
        page.findViewById(R.id.readpoint_audio_record_bt).performClick();
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Scored once the score text ends in 分 and the book type is back to -1.
                return ((TextView) page.findViewById(R.id.readpoint_display_score)).getText().toString().endsWith("分")
                        && ((BaseSayActivity) page).getBookType() == -1;
            }
        }, 15000));
    }

    /** The microphone hears a steady voice (voiced) or nothing. */
    protected static void microphoneHears(final boolean voiced) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        // 16-bit little-endian PCM, low byte first: 16 samples of 8000, then 16 of
                        // -8000, a 32-sample square wave; silence is all zeros. Assumes an even
                        // size.
                        for (int i = 0; i < size; i += 2) {
                            short sample = (short) (voiced ? (i % 64 < 32 ? 8000 : -8000) : 0);
                            data[offset + i] = (byte) sample;
                            data[offset + i + 1] = (byte) (sample >> 8);
                        }
                        // Every read fills the whole request.
                        return size;
                    }
                };
            }
        });
    }

    /** Runs the ServiceKTS commands started so far; returns their command types. */
    protected List<Integer> runStartedCommands() {
        List<Integer> commands = new ArrayList<Integer>();
        Intent intent;
        // Drains the queue of started services; non-ServiceKTS intents are consumed and skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ServiceKTS.class.getName().equals(intent.getComponent().getClassName())) {
                // 0 when the intent carries no command type.
                commands.add(intent.getIntExtra("SERVICE_START_TYPE", 0));
                // Each command runs at once on a fresh service instance, flags 0 and start id 1.
                Robolectric.buildService(ServiceKTS.class, intent).create().startCommand(0, 1);
            }
        }
        return commands;
    }
}
