/*
 * Robolectric tests cover the cart of the read module's store, on top of ReadActivityTest.open
 * with app id 4096. Setup signs in student 7, switches to the store tab, waits for its books, and
 * adds books 202 and 203 from the two-book rows, so each test starts with a cart badge of 2. The
 * helpers open the cart, reach a view in one cart row, and read the total text. The tests cover
 * choosing rows and the total, paying through WeChat with an unpaid then a paid order, and
 * emptying the cart.
 */
package com.nordaza.code.activity.read.shoppingcart;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.activity.pay.PayActivityTest;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.read.ReadActivityTest;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.xbz1l.R;
import com.nordaza.xbz1l.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J49: the cart of the read module's store: choosing books, the total, paying. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {
    private AppHost host;
    private ReadActivity read;

    @Before
    public void twoBooksInTheCart() {
        host = new AppHost();
        StudyTab.signIn(host, "7");
        read = ReadActivityTest.open(host, "4096");
        // The store tab loads its books on demand, so the test waits for a known title before
        // touching rows.
        read.findViewById(R.id.study_read_radio_bookstore).performClick();
        assertTrue("the store did not load", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains("The Ugly Duckling");
            }
        }, 10000));
        // The store's rows hold two books each: 201 and 202, then 203.
        addToCart(0, 1);
        addToCart(1, 0);
        // The badge counts books added, not books chosen in the cart.
        assertEquals("2", ((TextView) read.findViewById(R.id.study_read_shopping_cart_num)).getText().toString());
    }

    @After
    public void close() {
        host.close();
    }

    private void addToCart(int row, int half) {
        ListView store = (ListView) read.findViewById(R.id.study_read_bookcity_listview);
        // Each store row is a ViewGroup holding two books; half 0 is the left book and 1 the
        // right, after skipping the header views.
        View book = ((ViewGroup) store.getChildAt(store.getHeaderViewsCount() + row)).getChildAt(half);
        book.findViewById(R.id.bookstore_shoppingcart_layout).performClick();
        // Idling lets the click's work update the badge before the next step reads it.
        host.idle();
    }

    private ShoppingCartActivity openCart() {
        read.findViewById(R.id.study_read_shopping_cart).performClick();
        return (ShoppingCartActivity) host.follow(1000);
    }

    private View cartRow(ShoppingCartActivity cart, int position, int id) {
        ListView list = (ListView) cart.findViewById(R.id.shoppingcart_listview);
        // Positions count cart rows only; header views are skipped.
        return list.getChildAt(list.getHeaderViewsCount() + position).findViewById(id);
    }

    private String total(ShoppingCartActivity cart) {
        return ((TextView) cart.findViewById(R.id.shoppingcart_payment_details_tv)).getText().toString();
    }

    @Test
    public void j49_payForTheChosenBooksWhichWeChatLeavesUnpaidThenPays() {
        ShoppingCartActivity cart = openCart();
        assertTrue(host.texts().containsAll(Arrays.asList("Three Little Pigs", "The Ugly Duckling")));
        // Both books start chosen, and each adds 120.00, giving 240.00.
        assertEquals("240.00", total(cart));

        cart.findViewById(R.id.shoppingcart_payment_now_layout).performClick();
        assertTrue("WeChat gave no answer", host.follow(10000) instanceof WXPayEntryActivity);
        // Chosen book ids are joined with an underscore, in cart order: 202 then 203.
        assertEquals("202_203", host.server.lastCall("wxpayyiqi/index").get("bookId"));
        JsonObject order = host.server.state.getAsJsonObject("pay").getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("40.00", order.get("amount").getAsString());
        // The order stays pending because WeChat has not reported a payment yet.
        assertEquals("pending", order.get("state").getAsString());
        // Unpaid: the cart stays as it was, and so it is back on the store.
        assertTrue(host.back() == cart);
        assertEquals("240.00", total(cart));
        // The back key is sent straight to onKeyDown, which must close the cart and return to the
        // read module.
        cart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.back() == read);
        assertEquals("2", ((TextView) read.findViewById(R.id.study_read_shopping_cart_num)).getText().toString());
        int inCart = 0;
        for (ReadBook book : ReadBook.getAllList()) {
            // Each ReadBook row flags cart membership, so the sum counts books still in the cart:
            // both, since nothing was paid.
            inCart += book.getIsShoppingCar();
        }
        assertEquals(2, inCart);
        assertEquals(0, host.server.state.getAsJsonObject("pay").getAsJsonArray("purchases").size());

        // Paid this time for Three Little Pigs alone, and WeChat tells the server: the cart closes empty.
        cartRow(openCart(), 1, R.id.shoppingcart_listitem_layout).performClick();
        PayActivityTest.wechatPays(host, R.id.shoppingcart_payment_now_layout);
        assertEquals("202", host.server.lastCall("wxpayyiqi/index").get("bookId"));
        assertTrue(host.back() == read);
        // A hidden badge means the cart emptied after the paid order.
        assertEquals(View.INVISIBLE, read.findViewById(R.id.study_read_shopping_cart_num).getVisibility());
        // A second payment right after: the cart holding The Ugly Duckling again stays open and pays.
        addToCart(1, 0);
        cart = openCart();
        // A cart opened right after a payment must stay open instead of finishing straight away.
        assertFalse("the cart closed at once", cart.isFinishing());
        assertTrue(host.texts().contains("The Ugly Duckling"));
        PayActivityTest.wechatPays(host, R.id.shoppingcart_payment_now_layout);
        assertEquals("203", host.server.lastCall("wxpayyiqi/index").get("bookId"));
        assertTrue(cart.isFinishing() && host.back() == read);
        read.findViewById(R.id.study_read_radio_bookshelf).performClick();
        // The shelf reloads after the tab switch, so the bought books are polled for up to 5 s.
        assertTrue("the shelf does not hold the bought books", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().containsAll(Arrays.asList("Three Little Pigs", "The Ugly Duckling"));
            }
        }, 5000));
    }

    @Test
    public void theTotalCountsTheChosenBooksOnly() {
        ShoppingCartActivity cart = openCart();
        cartRow(cart, 0, R.id.shoppingcart_listitem_layout).performClick();
        host.idle();
        // One book unchosen: 240.00 minus 120.00 leaves 120.00.
        assertEquals("120.00", total(cart));
        cartRow(cart, 1, R.id.shoppingcart_listitem_layout).performClick();
        host.idle();
        assertEquals("00.00", total(cart));
        // With nothing chosen the total reads 00.00 and paying is disabled.
        assertFalse(cart.findViewById(R.id.shoppingcart_payment_now_layout).isEnabled());
        // The title's right button chooses them all again.
        cart.findViewById(R.id.title_right_text).performClick();
        host.idle();
        assertEquals("240.00", total(cart));
        assertTrue(cart.findViewById(R.id.shoppingcart_payment_now_layout).isEnabled());
    }

    @Test
    public void removingEveryRowLeavesAnEmptyCartThatLeadsToTheStore() {
        // The cart is opened from the shelf tab so the empty-cart link must switch the pager to
        // the store itself.
        read.findViewById(R.id.study_read_radio_bookshelf).performClick();
        host.idle();
        ShoppingCartActivity cart = openCart();
        // The clear icon removes row 0, Three Little Pigs, from the cart outright, unlike the row
        // tap, which only unchooses it.
        cartRow(cart, 0, R.id.shoppingcart_clear_iv).performClick();
        host.idle();
        assertEquals("120.00", total(cart));
        assertTrue(host.texts().contains("The Ugly Duckling"));
        assertFalse(host.texts().contains("Three Little Pigs"));
        cartRow(cart, 0, R.id.shoppingcart_clear_iv).performClick();
        host.idle();
        assertEquals(View.GONE, cart.findViewById(R.id.shoppingcart_havebook_layout).getVisibility());
        // With no rows left, the book list layout gives way to the empty-cart layout.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.shoppingcart_nobook_layout).getVisibility());

        cart.findViewById(R.id.shoppingcart_nobook_gobookstore_layout).performClick();
        assertTrue(host.back() == read);
        assertEquals(ReadActivity.TAB_STORE, ((ViewPager) read.findViewById(R.id.study_read_fragment)).getCurrentItem());
        assertEquals(View.INVISIBLE, read.findViewById(R.id.study_read_shopping_cart_num).getVisibility());
    }
}
