/*
 * Drives the picture-book end screen under Robolectric with a signed-in student and a book passed
 * in the intent. It checks that the screen asks the server for that book's related books, shows
 * three of them, and that its "more" button opens the full list. Each test gets a fresh AppHost
 * from setup and releases it in teardown.
 */
package com.nordaza.code.activity.newread;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The other end page of a picture book (nothing in the app starts it; it is started here as the
 * end page is): three of the related books, "more" for all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseStatusActivityTest {
    private AppHost host;

    @Before
    public void start() {
        // A new host per test; close() in teardown must release it, so state does not leak between
        // tests.
        host = new AppHost();
        StudyTab.signIn(host, "7");
        PreferencesUtil.putPreferences("appid", 11);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void threeRelatedBooksShowAndMoreListsThemAll() {
        NewReadBook book = new NewReadBook();
        book.setBookId("101");
        book.setUnitId("1011");
        book.setPicType("1");
        // The book's id "101" set above is what the related-books request must carry, as checked
        // below.
        ChooseStatusActivity end = (ChooseStatusActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                ChooseStatusActivity.class).putExtra("READ_END_PARTITON", book));
        final RecyclerView related = (RecyclerView) end.findViewById(R.id.read_more_book_recycle);
        // Related books arrive asynchronously, so this polls for up to 5000 ms until three rows
        // are laid out; waitFor returns false on timeout, which assertTrue turns into a failure.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return related.getChildCount() == 3;
            }
        }, 5000));
        // lastCall gives the parameters of the latest request to that endpoint.
        assertEquals("101", host.server.lastCall("picture/relatelist").get("bookId"));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("看完此绘本的人还看了", "30人阅读", "8人阅读", "5人阅读")));

        end.findViewById(R.id.read_more_book_more).performClick();
        // follow waits up to 1000 ms for the activity the click started.
        NewReadBookListActivity list = (NewReadBookListActivity) host.follow(1000);
        // The full list must reach four books, one more than the three the end page shows.
        RecyclerView books = PictureBooks.bookList(host, list, 4);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("看完此绘本的人还看了", "Hop, Frog!", "Ten Red Hens")));
    }
}
