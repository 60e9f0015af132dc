package com.nordaza.code.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.xbz1l.R;

import org.robolectric.RuntimeEnvironment;

/**
 * Where the study jobs start: a logged-in student who has chosen a textbook, on the study tab.
 */
public class StudyTab {

    /** Puts the server's user into the preferences as a login leaves them. */
    public static void signIn(AppHost host, String userId) {
        // Throws when the seed has no such user, unlike MeTests.user, which returns null.
        JsonObject seed = find(host.server.state.getAsJsonObject("account").getAsJsonArray("users"), userId);
        UserMsgModel user = new UserMsgModel();
        user.id = userId;
        user.name = seed.get("name").getAsString();
        user.mobile = seed.get("mobile").getAsString();
        user.nickname = seed.get("nickname").getAsString();
        user.type = seed.get("type").getAsString();
        user.uid = seed.get("uid").getAsString();
        user.md = seed.get("md").getAsString();
        // Unlike MeTests.signInStudent, this sets no password and no USER_LOGIN preference.
        user.putUserMsg();
    }

    /** Saves the server's textbook as the chosen one, as the choose-book screen does. */
    public static void chooseBook(AppHost host, String bookId, String hasBuy) {
        JsonObject seed = find(host.server.state.getAsJsonObject("study").getAsJsonArray("books"), bookId);
        NetBookModel book = new NetBookModel();
        book.setId(bookId);
        book.setName(seed.get("name").getAsString());
        book.setPrice(seed.get("price").getAsString());
        book.setType(seed.get("type").getAsString());
        // Whether the book is bought comes from the caller, not from the seed.
        book.setHas_buy(hasBuy);
        NetBookModel.saveChooseBookMsg(book);
    }

    /** Opens the study tab, taps the module's entry and starts the screen it opens. */
    public static Activity openModule(AppHost host, String module) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class));
        GridView grid = (GridView) host.current.findViewById(R.id.study_module_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Entries are matched by their items' toString.
            if (module.equals(grid.getAdapter().getItem(i).toString())) {
                // No row view is passed, so the tab's item listener must work from the position
                // alone. The id is also the position.
                grid.performItemClick(null, i, i);
                return host.follow(5000);
            }
        }
        // Also thrown when the grid shows no entries at all.
        throw new AssertionError("no entry " + module + " on the study tab");
    }

    private static JsonObject find(Iterable<JsonElement> rows, String id) {
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("id").getAsString().equals(id)) {
                return row.getAsJsonObject();
            }
        }
        throw new AssertionError("the seed has no row " + id);
    }
}
