/*
 * Stand-in for the Alibaba feedback SDK's FeedbackAPI (com.alibaba.sdk.android.feedback.impl).
 * The feedback page is the SDK's own web page on Alibaba's service, which does not exist here,
 * so the settings go nowhere and opening the page shows nothing.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class FeedbackAPI {

    public static void initAnnoy(Application application, String appKey) {
    }

    public static void setUICustomInfo(Map<String, String> info) {
    }

    public static void setCustomContact(String contact, boolean hideContactView) {
    }

    public static void openFeedbackActivity(Context context) {
    }
}
