/*
 * Stand-in for ShareSDK's ShareSDK class (cn.sharesdk.framework). No QQ or WeChat client exists
 * here: sign-in completes only for the account that setTestAccount names for a platform, and a
 * share completes only while setShareAllowed(true) holds; otherwise both cancel.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
    private static boolean shareAllowed;

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    /** Names the account that signs in on the platform; a null userId removes it. */
    public static void setTestAccount(String platformName, String userId, String userName) {
        if (userId == null) {
            accounts.remove(platformName);
        } else {
            accounts.put(platformName, new String[] { userId, userName });
        }
    }

    public static void setShareAllowed(boolean allowed) {
        shareAllowed = allowed;
    }

    static String[] getTestAccount(String platformName) {
        return accounts.get(platformName);
    }

    static boolean isShareAllowed() {
        return shareAllowed;
    }
}
