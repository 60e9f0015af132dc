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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J50: pay for the chosen textbook at a locked unit video, from the study tab. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private AppHost host;
    private RecyclerView list;

    @Before
    public void studentAtTheVideosOfBook3() {
        host = new AppHost();
        StudyTab.signIn(host, "7");
        StudyTab.chooseBook(host, "3", "0");
        StudyTab.openModule(host, "微课视频");
        list = (RecyclerView) host.current.findViewById(R.id.study_lookandsay__list);
        assertTrue("no videos listed", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return list.getChildCount() == 2;
            }
        }, 10000));
    }

    @After
    public void close() {
        host.close();
    }

    private boolean unit2Locked() {
        return list.getChildAt(1).findViewById(R.id.video_unit_img_buy).getVisibility() == View.VISIBLE;
    }

    /** Taps the locked unit and waits for the pay screen to show the book's price. */
    private PayActivity payForUnit2() {
        list.getChildAt(1).findViewById(R.id.video_unit_layout).performClick();
        final PayActivity pay = (PayActivity) host.follow(1000);
        assertTrue("no price shown", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains("¥ 18.00");
            }
        }, 5000));
        return pay;
    }

    /** Taps the pay button; WeChat's answer comes back to the app. */
    private void tapPayAndHearWechat(PayActivity pay) {
        pay.findViewById(R.id.pay_tv).performClick();
        assertEquals(WXPayEntryActivity.class, host.follow(5000).getClass());
    }

    private JsonObject lastOrder() {
        JsonArray orders = host.server.state.getAsJsonObject("pay").getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    @Test
    public void j50_aWechatPaymentOpensTheLockedVideosACancelledOneDoesNot() {
        PayActivity pay = payForUnit2();
        assertTrue(host.texts().contains("购买课本"));
        assertTrue(host.texts().contains("新标准英语 三年级上册"));
        assertTrue(host.texts().contains("三年级上册"));

        // WeChat answers that the user cancelled: the pay screen stays, the unit stays locked.
        tapPayAndHearWechat(pay);
        ApiServer.Call order = host.server.lastCall("wxpayyiqi/index");
        assertEquals("7", order.get("id"));
        assertEquals("3", order.get("bookId"));
        assertEquals(pay, host.back());
        assertFalse(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        pay.onBackPressed();
        host.back();
        assertTrue(unit2Locked());

        // This time the payment goes through, and WeChat tells the server.
        pay = payForUnit2();
        WXAPIFactory.setNextPayResult(0, "");
        tapPayAndHearWechat(pay);
        PayApi.notifyPaid(host.server, lastOrder().get("out_trade_no").getAsString());
        host.back();
        assertTrue(pay.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        host.back();
        assertTrue("the unit stayed locked", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !unit2Locked();
            }
        }, 5000));
        list.getChildAt(1).findViewById(R.id.video_unit_layout).performClick();
        assertEquals(WeiKeVideoActivity.class.getName(), host.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void alipayStopsAtTheMissingAppConfigAndOpensNothing() {
        PayActivity pay = payForUnit2();
        pay.findViewById(R.id.pay_alipay_layout).performClick();
        pay.findViewById(R.id.pay_tv).performClick();
        assertTrue("no Alipay order", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }, 5000));
        assertEquals("7", host.server.lastCall("pay/alipaynew").get("memberId"));
        assertEquals("alipay", lastOrder().get("channel").getAsString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要配置APPID | RSA_PRIVATE", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(pay.isFinishing());
        host.back();
        assertTrue(unit2Locked());
    }

    @Test
    public void aBookBoughtMeanwhileIsNotOrderedAgain() {
        // The list is shown; then the book is bought on another device.
        host.server.state.getAsJsonObject("pay").getAsJsonArray("purchases")
                .add(JsonParser.parseString("{\"memberId\": \"7\", \"bookId\": \"3\"}"));
        PayActivity pay = payForUnit2();
        pay.findViewById(R.id.pay_tv).performClick();
        assertNull(host.nextStarted(1000));
        assertNull(host.server.lastCall("wxpayyiqi/index"));
    }
}
