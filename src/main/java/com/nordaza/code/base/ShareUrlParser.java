/*
 * Splits the tail of a share URL into key/value pairs kept in the public shareData map, then
 * reports whether those pairs name the main-activity key. handleShareUrl is the entry point: it
 * parses, then overwrites parsed with the result of matchesMainKey. parseShareUrl only adds to the
 * map and never removes from it, so pairs from earlier calls remain.
 */
package com.nordaza.code.base;

import android.app.Activity;

import com.nordaza.code.util.Log;

import java.util.HashMap;

/**
 * Parses share URLs into key/value pairs.
 */
public class ShareUrlParser {
    public HashMap<String, String> shareData = new HashMap<String, String>();
    public boolean parsed = false;

    public ShareUrlParser() {
    }

    public void parseShareUrl(String url) {
        if (url.indexOf("sharekutingshuo://web") >= 0) {
            // Everything after "//web" (5 characters) is the payload. For example, a payload of
            // "id=3&t=x" yields id→3 and t→x.
            String shareData = url.substring(url.indexOf("//web") + 5, url.length());
            String[] shareDatas = shareData.split("&");
            for (int i = 0; i < shareDatas.length; i++) {
                String[] shareDataMsg = shareDatas[i].split("=");
                // Segments without exactly one '=' are dropped, such as "flag", "a=" or "a=b=c". A
                // repeated key overwrites the earlier value.
                if (shareDataMsg.length == 2) {
                    System.out.println(shareDataMsg[0] + "  " + shareDataMsg[1]);
                    this.shareData.put(shareDataMsg[0], shareDataMsg[1]);
                    Log.d("tg", "====shareDataMsg=  " + shareDataMsg[0] + (shareDataMsg[1]));
                }
            }
        } else {
            int contentIndex = url.indexOf("data/");
            // Otherwise the payload starts after "data/" if present, else after "data?". If
            // neither is found, indexOf gives -1 and the substring starts at index 4.
            String shareData = contentIndex > -1 ? url.substring(url.indexOf("data/") + 5, url.length()) : url.substring(url.indexOf("data?") + 5, url.length());
            String[] shareDatas = shareData.split("&");
            for (int i = 0; i < shareDatas.length; i++) {
                String[] shareDataMsg = shareDatas[i].split("=");
                if (shareDataMsg.length == 2) {
                    System.out.println(shareDataMsg[0] + "  " + shareDataMsg[1]);
                    this.shareData.put(shareDataMsg[0], shareDataMsg[1]);
                    Log.d("tg", "====shareDataMsg= productId=>2" + shareDataMsg[0] + (shareDataMsg[1]));
                }
            }
        }

        // parsed is only ever set to true here, never reset. Pairs left over from an earlier call
        // also make it true.
        if (!shareData.isEmpty()) {
            parsed = true;//Parse success
        }
    }

    public boolean handleShareUrl(Activity activity, String shareUrl) {
        parseShareUrl(shareUrl);
        if (parsed) {//Parse success
            // parsed is overwritten by the key check, so a parse that found pairs can still end as
            // false.
            parsed = matchesMainKey(activity);
        }
        return parsed;
    }

    /**
     * Returns either "mainactivity" or null; no other key is looked for.
     */
    private String findActivityKey() {
        if (shareData.containsKey("mainactivity"))
            return "mainactivity";
        return null;
    }


    public boolean matchesMainKey(Activity activity) {
        // An empty map returns false without looking up any key.
        if (!shareData.isEmpty()) {
            String key = findActivityKey();
            // key is null when "mainactivity" is absent, so there is no match.
            if (key == null)
                return false;
            String value = shareData.get(key);
            // findActivityKey can only return "mainactivity" here, so this case never matches
            // and the method returns false.
            switch (key) {
                case "mainkey":
                    return true;
            }
        }
        return false;
    }
}
