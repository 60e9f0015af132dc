/*
 * Robolectric tests of the picture-book screen BaseNewReadActivity, opened from the study tab
 * through PictureBooks helpers. One test downloads and opens a free shelf book, then moves to the
 * store tab and taps the most read book, which must start the pay screen. The other opens the
 * shelf as a user with no books and follows its link to the store. Each test gets a fresh AppHost,
 * which is closed after it.
 */
package com.nordaza.code.activity.newread;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J44: the picture-book shelf and store, from the study tab. */
@RunWith(RobolectricTestRunner.class)
public class BaseNewReadActivityTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void j44_shelfDownloadsAndOpensABookAndTheStoreSendsAPaidOneToPay() {
        final BaseNewReadActivity activity = PictureBooks.openShelf(host);
        assertTrue(host.texts().containsAll(Arrays.asList("推荐一年级使用", "推荐二年级使用")));
        // The Big Cat (free) is not on the device yet: the shelf offers its download.
        assertEquals(View.VISIBLE, PictureBooks.shelfBook(activity, 0, 0).findViewById(R.id.rl_readbook_download).getVisibility());
        PictureBooks.download(host, PictureBooks.shelfBook(activity, 0, 0));
        // The download request names book 101.
        assertEquals("101", host.server.lastCall("read/bookdownload").get("bookId"));
        PictureBooks.waitForDownload(host, activity, 0, 0);
        PictureBooks.tapShelfBook(host, activity, 0, 0);
        assertEquals("The Big Cat", PictureBooks.dialogText(R.id.dialog_readbook_bookname));
        // Closes the book dialog held by DialogManager through its title bar's left button before
        // moving to the store.
        DialogManager.getInstance().dialog.findViewById(R.id.readbook_titlebar_left_button).performClick();

        activity.findViewById(R.id.new_read_tab_store).performClick();
        // waitFor reports whether the condition held within 5000 ms, so assertTrue fails the test
        // if the store never fills.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().containsAll(Arrays.asList("丽声分级绘本", "人气绘本", "30人阅读", "¥ 6.00"));
            }
        }, 5000));
        // The most read book is Hop, Frog!, not free and not bought.
        RecyclerView store = (RecyclerView) activity.findViewById(R.id.new_read_bookstore_recyclerview);
        // The store's second row holds the hot list, whose first item is the most read book.
        RecyclerView hot = (RecyclerView) store.getChildAt(1).findViewById(R.id.read_more_book_recycle);
        hot.getChildAt(0).findViewById(R.id.read_more_book_recycle_item_layout).performClick();
        Intent pay = host.nextStarted(1000);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("102", pay.getStringExtra("pay_book_id"));
        // The pay screen starts for book 102 with is_from 1.
        assertEquals(1, pay.getIntExtra("is_from", 0));
    }

    @Test
    public void aStudentWithoutBooksIsSentFromTheEmptyShelfToTheStore() {
        // User 9 is sent in the bookshelf request, and the empty-shelf layout shows.
        BaseNewReadActivity activity = PictureBooks.openShelf(host, "9");
        assertEquals("9", host.server.lastCall("picture/bookshelf").get("id"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_self_no_book_layout).getVisibility());
        activity.findViewById(R.id.go_to_bookstore).performClick();
        // Lets the pager move before its current item is read.
        host.idle();
        assertEquals(BaseNewReadActivity.TAB_STORE, ((ViewPager) activity.findViewById(R.id.new_read_viewpager)).getCurrentItem());
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains("丽声分级绘本");
            }
        }, 5000));
    }
}
