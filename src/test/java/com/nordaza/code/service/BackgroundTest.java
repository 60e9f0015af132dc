/*
 * Tests work the app does without user input. A student is signed in before AppHost is built, and
 * the test waits for the push-registration report to reach the stub server. That report must carry
 * the push service's device id and the member id, and the server must store the pairing. The test
 * then simulates network changes through Robolectric's ConnectivityManager shadow and a
 * connectivity broadcast. It checks that no service starts while both networks are down, and that
 * the upload service starts once Wi-Fi connects.
 */
package com.nordaza.code.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.MeTests;
import com.nordaza.code.base.Constants;
import com.nordaza.stubserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: what the app does in the background: the push registration report, uploads on reconnect. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Assigned inside the test, after the student is signed in, so `close()` depends on the test
     * having reached that point.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * Replaces the shadow's network info for one network type. CONNECTED maps to a detailed
     * CONNECTED state, and any other state maps to DISCONNECTED. The network is always marked as
     * available.
     */
    private static void network(int type, NetworkInfo.State state) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
    }

    @Test
    public void j23_pushRegistrationIsReportedAndReconnectingStartsTheUpload() {
        MeTests.signInStudent();
        host = new AppHost();
        // `waitForCall` reports whether the stub server received `umeng/index` in time; a false
        // result fails here instead of causing a null call below.
        assertTrue(MeTests.waitForCall(host, "umeng/index"));
        ApiServer.Call report = host.server.lastCall("umeng/index");
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertEquals(deviceId, report.get("token"));
        assertEquals("7", report.get("memberId"));
        // The server's state maps the reporting device id to member "7".
        assertEquals("7", host.server.state.getAsJsonObject("me").getAsJsonObject("devices").get(deviceId).getAsString());

        Application app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        // Both Wi-Fi and mobile must be down, so that no connected network remains when the
        // broadcast arrives.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        // `getNextStartedService` removes the service it returns, so the check after reconnecting
        // sees only services started from then on.
        assertNull("offline, nothing is uploaded", shadowOf(app).getNextStartedService());

        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(ServiceKTS.class.getName(), upload.getComponent().getClassName());
        // Both extras default to 0, so a missing extra fails the comparison against 1000 and -1.
        assertEquals(1000, upload.getIntExtra(Constants.EXTRA_COMMAND_TYPE, 0));
        assertEquals(-1, upload.getIntExtra(Constants.EXTRA_INDEX, 0));
    }
}
