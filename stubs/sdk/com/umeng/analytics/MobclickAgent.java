/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics). There is no
 * analytics server here, so sessions, sign-ins and events are not recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static class UMAnalyticsConfig {

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type,
                boolean catchUncaughtExceptions) {
        }
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }
}
