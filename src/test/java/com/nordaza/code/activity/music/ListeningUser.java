package com.nordaza.code.activity.music;

import com.google.gson.JsonParser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.AppHost;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.ModelParser;
import com.nordaza.ktslib.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The student of the music tests (id 7, who chose textbook 3): logged in as the login
 * screen leaves it (the user and the books book/bookinfogetbak answers), and the player opened
 * from the study tab's entry with the listening book downloaded. The service binds for real; every
 * mp3 plays for ten seconds.
 */
public class ListeningUser {
    /**
     * The length AppHost reports for every media file. The tests read 00:10 and the seek fractions
     * against it.
     */
    public static final int SONG_MILLIS = 10000;

    /** Call before new AppHost(). */
    public static void prepare() {
        // Makes Robolectric bind the player's service for real. It must be set before AppHost is
        // built, and finish clears it.
        System.setProperty("robolectric.bindRealServices", "true");
        AppHost.everyMediaLasts(SONG_MILLIS);
        UserMsgModel user = new UserMsgModel();
        user.id = "7";
        user.name = "student01";
        user.mobile = "13800000000";
        user.nickname = "Li Lei";
        user.type = "1";
        user.putUserMsg();
    }

    public static void finish(AppHost host) {
        System.clearProperty("robolectric.bindRealServices");
        host.close();
    }

    /** Stores the user's books as the login screen does with the reply of book/bookinfogetbak. */
    public static void storeBooks(AppHost host) {
        // Gives the stub's first account user book 3, so the book list reply carries it.
        host.server.state.getAsJsonObject("account").getAsJsonArray("users").get(0).getAsJsonObject()
                .add("books", JsonParser.parseString("['3']"));
        // A one-element array so the anonymous callback can set the flag that waitFor polls, for
        // up to 5 s.
        final boolean[] stored = new boolean[1];
        NetLoading.getInstance().getNewStudyBook(RuntimeEnvironment.getApplication(), new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String reply, boolean cached) {
                for (NetBookModel book : ModelParser.parseModel(reply, NetBookModel.class).data) {
                    // Type "4" books are stored as listening data, and every other type as a
                    // chosen textbook.
                    if ("4".equals(book.getType())) {
                        NetBookModel.saveListenData(book);
                    } else {
                        NetBookModel.saveChooseBookMsg(book);
                    }
                }
                stored[0] = true;
            }
        });
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return stored[0];
            }
        }, 5000);
    }

    /** Taps the study tab's "课文听力" and downloads the book when the player asks; returns the player. */
    public static Activity openPlayer(final AppHost host) {
        Activity study = host.start(new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class)
                .putExtra(CActivityGroup.ACTIVITY_TAG, true));
        GridView grid = (GridView) study.findViewById(R.id.study_module_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // Matches grid items by their toString and clicks the child at the same position.
            if ("课文听力".equals(grid.getItemAtPosition(i).toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        final Activity player = host.follow(5000);
        // The player asks to download the book when it isn't stored yet. OK accepts, and if the
        // book is already there no dialog shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.dialog_ok_bt).performClick();
        }
        // The title fills in only once the book is ready, which can take up to 10 s.
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ((TextView) player.findViewById(R.id.music_title_tv)).length() > 0;
            }
        }, 10000);
        return player;
    }

    /** The lyric shown in the playing colour, or null. */
    public static String highlightedLyric(Activity player) {
        // The current line is told apart by the playing colour alone. Null means no line has it.
        int playing = player.getResources().getColor(R.color.music_playing_text_color);
        ViewGroup list = (ViewGroup) player.findViewById(R.id.lyricshow);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = (TextView) list.getChildAt(i).findViewById(R.id.music_lyric_item_tv);
            if (line != null && line.getCurrentTextColor() == playing) {
                return line.getText().toString();
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
