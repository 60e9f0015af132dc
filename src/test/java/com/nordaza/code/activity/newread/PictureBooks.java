package com.nordaza.code.activity.newread;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import static org.junit.Assert.assertTrue;

/**
 * Where the picture-book jobs start: student 7 signed in with book 3 chosen, on the shelf opened
 * from the study tab's entry (shown as the splash leaves it when picture/moduledisplay says "1").
 */
public class PictureBooks {

    public static BaseNewReadActivity openShelf(final AppHost host) {
        return openShelf(host, "7");
    }

    public static BaseNewReadActivity openShelf(final AppHost host, String userId) {
        // Student 7 is signed in and book 3 chosen before the module opens, as the class comment
        // says the shelf expects.
        StudyTab.signIn(host, userId);
        StudyTab.chooseBook(host, "3", "0");
        // Set before the module opens, so the study tab shows the picture-book entry.
        PreferencesUtil.putPreferences("SplashActivitydisplay", "1");
        final BaseNewReadActivity activity = (BaseNewReadActivity) StudyTab.openModule(host, "绘本");
        // The wait is not asserted: a shelf that neither fills nor shows its empty layout within 5
        // s is still returned.
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Either rows on the shelf or the visible empty layout counts as loaded.
                return shelf(activity).getChildCount() > 0
                        || activity.findViewById(R.id.book_self_no_book_layout).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        return activity;
    }

    public static RecyclerView shelf(BaseNewReadActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.new_read_bookself_recyclerview);
    }

    /** Turns to the store page and waits for its series and hot books. */
    public static RecyclerView openStore(final AppHost host, BaseNewReadActivity activity) {
        final RecyclerView store = (RecyclerView) activity.findViewById(R.id.new_read_bookstore_recyclerview);
        activity.findViewById(R.id.new_read_tab_store).performClick();
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Exactly two children: the series row (child 0) and the hot-books row (child 1),
                // which the tests index.
                return store.getChildCount() == 2;
            }
        }, 5000);
        return store;
    }

    /** The book list screen's list, once it holds count books. */
    public static RecyclerView bookList(AppHost host, NewReadBookListActivity list, final int count) {
        final RecyclerView books = (RecyclerView) list.findViewById(R.id.new_read_book_list_recyclerview);
        assertTrue("not " + count + " books", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // This uses the adapter's item count, not the child count, because only laid-out
                // rows are children and a long list may show fewer.
                return books.getAdapter() != null && books.getAdapter().getItemCount() == count;
            }
        }, 5000));
        return books;
    }

    /** The cell of a book in a level row of the shelf. */
    public static View shelfBook(BaseNewReadActivity activity, int level, int book) {
        RecyclerView row = (RecyclerView) shelf(activity).getChildAt(level).findViewById(R.id.new_read_bookself_item_recyclerview);
        // getChildAt gives null for an index past the laid-out cells, so callers may get null for
        // a cell not yet shown.
        return row.getChildAt(book);
    }

    public static void tapShelfBook(AppHost host, BaseNewReadActivity activity, int level, int book) {
        shelfBook(activity, level, book).findViewById(R.id.new_read_bookslef_item_read_layout).performClick();
        // Idling lets the work the tap posted run before the caller looks at the screen.
        host.idle();
    }

    /** Taps the book and agrees to download it (off Wi-Fi the app asks). */
    public static void download(AppHost host, View cell) {
        cell.findViewById(R.id.new_read_bookslef_item_read_layout).performClick();
        tapInDialog(host, R.id.dialog_ok_bt);
    }

    /** Waits until the shelf no longer offers the book's download. */
    public static void waitForDownload(AppHost host, final BaseNewReadActivity activity, final int level, final int book) {
        assertTrue("the shelf still offers the download", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return shelfBook(activity, level, book).findViewById(R.id.rl_readbook_download).getVisibility() != View.VISIBLE;
            }
        }, 5000));
    }

    /** Waits for the app's dialog holding the view, and taps that view. */
    public static void tapInDialog(AppHost host, final int id) {
        assertTrue("no dialog holding " + id, host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = DialogManager.getInstance().dialog;
                // Requiring the view as well waits past any other dialog DialogManager holds
                // first.
                return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
            }
        }, 5000));
        // The same dialog is read again, the one the wait just found.
        DialogManager.getInstance().dialog.findViewById(id).performClick();
        host.idle();
    }

    public static String dialogText(int id) {
        // This throws if DialogManager holds no dialog.
        return ((TextView) DialogManager.getInstance().dialog.findViewById(id)).getText().toString();
    }
}
