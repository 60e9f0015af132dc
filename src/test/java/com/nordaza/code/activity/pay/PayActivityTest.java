/*
 * Tests the pay screen from two entries: a not-free picture book on the shelf and a locked unit in
 * the textbook's video list. wechatPays sets a WeChat result of 0 before tapping pay, then calls
 * PayApi.notifyPaid with the out_trade_no of the last order in the server's state. wechatCancels
 * sets no result and expects the pay screen to stay. The tests check the orders sent, the toast,
 * whether the pay screen finishes, and whether the book or unit then opens. Alipay and a book
 * bought meanwhile are covered too. list is filled by openVideosOfBook3, which must run before
 * unit2Locked or payForUnit2.
 */
package com.nordaza.code.activity.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.activity.newread.PictureBooks;
import com.nordaza.code.activity.video.WeiKeVideoActivity;
import com.nordaza.stubserver.ApiServer;
import com.nordaza.stubserver.PayApi;
import com.nordaza.xbz1l.R;
import com.nordaza.xbz1l.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J50: pay for a picture book on the shelf; the chosen textbook at a locked unit video; from the
 * study tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private AppHost host;
    /**
     * Set only by openVideosOfBook3; the shelf test never reads it.
     */
    private RecyclerView list;

    @Before
    public void start() {
        host = new AppHost();
    }

    private void openVideosOfBook3() {
        StudyTab.signIn(host, "7");
        StudyTab.chooseBook(host, "3", "0");
        StudyTab.openModule(host, "微课视频");
        // host.current is the activity the module just opened.
        list = (RecyclerView) host.current.findViewById(R.id.study_lookandsay__list);
        assertTrue("no videos listed", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Both unit rows must be laid out; the wait allows up to 10000 ms.
                return list.getChildCount() == 2;
            }
        }, 10000));
    }

    @After
    public void close() {
        host.close();
    }

    private boolean unit2Locked() {
        // The test reads "locked" as the unit's buy marker being visible.
        return list.getChildAt(1).findViewById(R.id.video_unit_img_buy).getVisibility() == View.VISIBLE;
    }

    /** Taps the locked unit and waits for the pay screen to show the book's price. */
    private PayActivity payForUnit2() {
        list.getChildAt(1).findViewById(R.id.video_unit_layout).performClick();
        // "¥ 18.00" is the textbook's price, which appears only once the pay screen has loaded it.
        return payScreen(host, "¥ 18.00");
    }

    /** The pay screen the app opened, once it shows the price. */
    public static PayActivity payScreen(final AppHost host, final String price) {
        // follow returns the activity the tap started, waiting up to 1000 ms.
        final PayActivity pay = (PayActivity) host.follow(1000);
        assertTrue("no price shown", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains(price);
            }
        }, 5000));
        return pay;
    }

    /** Taps pay; WeChat answers that the user cancelled: the pay screen stays, and the user leaves it. */
    private void wechatCancels(PayActivity pay) {
        pay.findViewById(R.id.pay_tv).performClick();
        // Unlike wechatPays, no pay result is set before this tap, and the checks below expect the
        // cancelled outcome.
        assertEquals(WXPayEntryActivity.class, host.follow(5000).getClass());
        // WeChat's entry activity returns to the same pay screen, which is not finishing.
        assertEquals(pay, host.back());
        assertFalse(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Leaving takes two steps: the pay screen's own back handling, then host.back() to the
        // screen beneath it.
        pay.onBackPressed();
        host.back();
    }

    private static JsonObject lastOrder(AppHost host) {
        JsonArray orders = host.server.state.getAsJsonObject("pay").getAsJsonArray("orders");
        // Each order the server takes is appended, so the last element is the order just placed.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /**
     * Taps the current screen's pay button; WeChat pays the order and tells the server, and its
     * answer comes back to the app, which is back on the screen that paid.
     */
    public static void wechatPays(AppHost host, int payButton) {
        // Result code 0 with an empty message is the outcome handed back for the next pay request.
        WXAPIFactory.setNextPayResult(0, "");
        host.current.findViewById(payButton).performClick();
        assertEquals(WXPayEntryActivity.class, host.follow(10000).getClass());
        // The order is marked paid on the server before returning, so the app finds it paid when
        // its result arrives.
        PayApi.notifyPaid(host.server, lastOrder(host).get("out_trade_no").getAsString());
        // back() returns to the pay screen, which then finishes on success.
        host.back();
    }

    @Test
    public void j50_aWechatPaymentOpensAPictureBookOnTheShelfACancelledOneDoesNot() {
        final BaseNewReadActivity shelf = PictureBooks.openShelf(host);
        // Hop, Frog! is not free and not bought.
        PictureBooks.tapShelfBook(host, shelf, 0, 1);
        // "¥ 6.00" is the picture book's price.
        PayActivity pay = payScreen(host, "¥ 6.00");
        assertTrue(host.texts().containsAll(Arrays.asList("购买绘本", "Hop, Frog!", "A frog hops to the pond.")));

        wechatCancels(pay);
        // The cancelled order named book "102", Hop, Frog!.
        assertEquals("102", host.server.lastCall("wxpayyiqi/index").get("bookId"));
        PictureBooks.tapShelfBook(host, shelf, 0, 1);
        // Tapping again starts the pay screen again (nextStarted only reports the intent), and no
        // download was requested.
        assertEquals(PayActivity.class.getName(), host.nextStarted(1000).getComponent().getClassName());
        assertNull(host.server.lastCall("read/bookdownload"));

        // A third tap opens a fresh pay screen, and this time payment succeeds.
        PictureBooks.tapShelfBook(host, shelf, 0, 1);
        pay = payScreen(host, "¥ 6.00");
        wechatPays(host, R.id.pay_tv);
        assertTrue(pay.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Back on the same shelf, it offers the bought book's download.
        assertTrue(host.back() == shelf);
        // The shelf refreshes asynchronously; the cell is null-checked because the row can be
        // rebuilt while the test polls.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                View frog = PictureBooks.shelfBook(shelf, 0, 1);
                return frog != null && frog.findViewById(R.id.rl_readbook_download).getVisibility() == View.VISIBLE;
            }
        }, 5000));
        PictureBooks.download(host, PictureBooks.shelfBook(shelf, 0, 1));
        // The download request names the book just bought, "102".
        assertEquals("102", host.server.lastCall("read/bookdownload").get("bookId"));
        PictureBooks.waitForDownload(host, shelf, 0, 1);
    }

    @Test
    public void aWechatPaymentOpensTheLockedVideosACancelledOneDoesNot() {
        openVideosOfBook3();
        PayActivity pay = payForUnit2();
        // The textbook pay screen shows its heading and the book's name.
        assertTrue(host.texts().contains("购买课本"));
        assertTrue(host.texts().contains("新标准英语 三年级上册"));
        assertTrue(host.texts().contains("三年级上册"));

        // WeChat answers that the user cancelled: the pay screen stays, the unit stays locked.
        wechatCancels(pay);
        // The order carries the member as "id" and textbook "3" as "bookId".
        ApiServer.Call order = host.server.lastCall("wxpayyiqi/index");
        assertEquals("7", order.get("id"));
        assertEquals("3", order.get("bookId"));
        // A cancelled payment leaves the unit's buy marker showing.
        assertTrue(unit2Locked());

        // This time the payment goes through, and WeChat tells the server.
        pay = payForUnit2();
        wechatPays(host, R.id.pay_tv);
        assertTrue(pay.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Returns from the finished pay screen to the video list.
        host.back();
        // The list refreshes asynchronously; the buy marker must hide within 5000 ms.
        assertTrue("the unit stayed locked", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !unit2Locked();
            }
        }, 5000));
        list.getChildAt(1).findViewById(R.id.video_unit_layout).performClick();
        // The unlocked unit now starts the video activity instead of the pay screen.
        assertEquals(WeiKeVideoActivity.class.getName(), host.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void alipayStopsAtTheMissingAppConfigAndOpensNothing() {
        openVideosOfBook3();
        PayActivity pay = payForUnit2();
        // Alipay is chosen first, so the pay button places an Alipay order.
        pay.findViewById(R.id.pay_alipay_layout).performClick();
        pay.findViewById(R.id.pay_tv).performClick();
        // The Alipay step ends in an alert with a non-empty message; the test waits for it.
        assertTrue("no Alipay order", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest.isShowing() && shadowOf(latest).getMessage() != null
                        && shadowOf(latest).getMessage().length() > 0;
            }
        }, 5000));
        // The Alipay request carries memberId "7", and the server records an order with channel
        // "alipay".
        assertEquals("7", host.server.lastCall("pay/alipaynew").get("memberId"));
        assertEquals("alipay", lastOrder(host).get("channel").getAsString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要配置APPID | RSA_PRIVATE", shadowOf(dialog).getMessage().toString());
        // Confirming the alert finishes the pay screen, and the unit stays locked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(pay.isFinishing());
        host.back();
        assertTrue(unit2Locked());
    }

    @Test
    public void aBookBoughtMeanwhileIsNotOrderedAgain() {
        openVideosOfBook3();
        // The list is shown; then the book is bought on another device.
        host.server.state.getAsJsonObject("pay").getAsJsonArray("purchases")
                .add(JsonParser.parseString("{\"memberId\": \"7\", \"bookId\": \"3\"}"));
        // The pay screen opens after the purchase was added to the server's state, while the list
        // still shows the unit locked.
        PayActivity pay = payForUnit2();
        pay.findViewById(R.id.pay_tv).performClick();
        // nextStarted gives null when nothing starts within 1000 ms, so no WeChat step begins and
        // no order is requested.
        assertNull(host.nextStarted(1000));
        assertNull(host.server.lastCall("wxpayyiqi/index"));
    }
}
