/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework). authorize completes with the account
 * that ShareSDK.setTestAccount names for this platform, else cancels; like the SDK, authorize hands
 * an empty map and leaves the account in the PlatformDb (userID, nickname, and for WeChat the
 * unionid, here the named id). share completes only while ShareSDK.setShareAllowed(true) holds,
 * else cancels.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(Context context) {
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        String[] account = ShareSDK.getTestAccount(getName());
        if (account == null) {
            listener.onCancel(this, ACTION_AUTHORIZING);
            return;
        }
        db.put("userID", account[0]);
        db.put("nickname", account[1]);
        if ("Wechat".equals(getName())) {
            db.put("unionid", account[0]);
        }
        listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    public void share(ShareParams params) {
        if (ShareSDK.isShareAllowed()) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } else {
            listener.onCancel(this, ACTION_SHARE);
        }
    }

    /** What a share sends; the stand-in has no platform to send it to. */
    public static class ShareParams {

        private String title, titleUrl, text, imageUrl, url, site, siteUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
