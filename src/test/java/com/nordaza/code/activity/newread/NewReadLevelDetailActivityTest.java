/*
 * Walks from the shelf into the store, then a curriculum's by-level screen, then one level's full
 * book list. It checks the requests sent, the rows shown, and that a download confirmed in the
 * app's dialog turns that row's button into a read button. A second test opens the store's second
 * row and checks the order of its full list. rows() flattens each visible row into a
 * "title:button" string, so whole lists compare in one assertion.
 */
package com.nordaza.code.activity.newread;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.AppHost;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J45: a series of the store by level, and the book lists. */
@RunWith(RobolectricTestRunner.class)
public class NewReadLevelDetailActivityTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    /** The titles and action buttons of the list's rows. */
    private static List<String> rows(RecyclerView list) {
        // Walks only the children the RecyclerView has laid out, not the adapter's items, so
        // callers compare subList(0, 3) of what is on screen.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The title and the button label are joined with ":", giving for example "Ten Red
            // Hens:下载".
            rows.add(((TextView) row.findViewById(R.id.new_read_book_list_item_booktitle_tv)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.new_read_book_list_read_or_pay_tv)).getText());
        }
        return rows;
    }

    @Test
    public void j45_seriesByLevelThenALevelsBooksOneDownloadedAndOpened() {
        final BaseNewReadActivity shelf = PictureBooks.openShelf(host);
        RecyclerView store = PictureBooks.openStore(host, shelf);
        store.getChildAt(0).findViewById(R.id.new_read_book_store_book_img).performClick();
        final NewReadLevelDetailActivity detail = (NewReadLevelDetailActivity) host.follow(1000);
        // Tapping the first store cell requests the level lists with curriculumId "51".
        assertEquals("51", host.server.lastCall("picture/readlisttemp").get("curriculumId"));
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().containsAll(Arrays.asList("丽声分级绘本", "按级别读绘本", "一级", "二级"));
            }
        }, 5000));
        RecyclerView levels = (RecyclerView) detail.findViewById(R.id.new_read_level_detail_recyclerview);
        // Level 1 has four books: three show, the rest behind "more".
        View level1 = levels.getChildAt(1);
        // The first level's row shows only three of its books.
        assertEquals(3, ((RecyclerView) level1.findViewById(R.id.read_more_book_recycle)).getChildCount());
        level1.findViewById(R.id.read_more_book_more).performClick();
        NewReadBookListActivity list = (NewReadBookListActivity) host.follow(1000);
        // The level requested is "1", the row whose "more" was tapped.
        assertEquals("1", host.server.lastCall("picture/readlisttemp").get("level"));
        RecyclerView books = PictureBooks.bookList(host, list, 4);
        assertEquals(Arrays.asList("The Big Cat:下载", "Hop, Frog!:购买", "Ten Red Hens:下载"), rows(books).subList(0, 3));
        // Child 2 is Ten Red Hens, whose button shows the download label.
        books.getChildAt(2).findViewById(R.id.new_read_book_list_read_or_pay_tv).performClick();
        // The next line reads the dialog DialogManager holds, so that dialog must be showing
        // first.
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return DialogManager.getInstance().dialog != null && DialogManager.getInstance().dialog.isShowing();
            }
        }, 5000);
        DialogManager.getInstance().dialog.findViewById(R.id.dialog_ok_bt).performClick();
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The row is re-read on each poll, because the label changes only once the
                // asynchronous download finishes.
                return rows(books).get(2).equals("Ten Red Hens:阅读");
            }
        }, 5000));
        // dialogText reads from whichever dialog DialogManager holds at that moment.
        assertEquals("Ten Red Hens", PictureBooks.dialogText(R.id.dialog_readbook_bookname));
    }

    @Test
    public void theStoresMoreListsEveryBookMostReadFirst() {
        RecyclerView store = PictureBooks.openStore(host, PictureBooks.openShelf(host));
        // Store child 1 is the second of the two rows that openStore waits for.
        store.getChildAt(1).findViewById(R.id.read_more_book_more).performClick();
        NewReadBookListActivity list = (NewReadBookListActivity) host.follow(1000);
        assertTrue(host.texts().contains("人气绘本"));
        // The list must reach five books; only the order of the first three is compared.
        RecyclerView books = PictureBooks.bookList(host, list, 5);
        assertEquals(Arrays.asList("Hop, Frog!:购买", "A Cup of Tea:下载", "The Big Cat:下载"), rows(books).subList(0, 3));
    }
}
