/*
 * Asks the user to pick WeChat or QQ, builds that platform's share parameters from a ShareEntity
 * and sends them, passing the platform's listener events on to the caller's ShareCallback. The
 * public share shows the dialog; the private share does the sending once a choice is made. The
 * static isSharing flag is set just before sending and is never reset here, so the callback must
 * reset it.
 */
package com.nordaza.code.activity.shareandlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nordaza.code.model.entity.ShareEntity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Shares a page through ShareSDK: the user picks WeChat or QQ, the entity becomes the platform's
 * share parameters, and the callback hears how it ended. isSharing is true from the pick until
 * the caller clears it.
 */
public class ShareHelper {

    /**
     * Static, so one flag covers the whole process rather than one helper or one screen.
     */
    public static boolean isSharing = false;
    private static ShareHelper instance;

    public interface ShareCallback {
        void onShareStart(Platform platform);

        void onShareCancel(Platform platform, int code);

        void onShareComplete(Platform platform, HashMap<String, Object> hashMap);

        void onShareError(Platform platform, int code, Throwable throwable);
    }

    /**
     * Lazily created under the class lock; the helper holds no per-share state, so one instance
     * serves every caller.
     */
    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void share(final Activity activity, final ShareEntity entity, final ShareCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(new String[]{"微信", "QQ"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the first entry and gives WeChat; any other index gives QQ. A
                        // new Platform object is created for each pick.
                        Platform platform = which == 0 ? new Wechat(activity) : new QQ(activity);
                        share(platform, entity, callback);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The dialog was dismissed without a choice, so no platform exists yet and
                        // null is passed; callbacks must handle a null platform. isSharing has not
                        // been set at this point.
                        callback.onShareCancel(null, Platform.ACTION_SHARE);
                    }
                })
                .show();
    }

    /**
     * Entity fields are copied unchanged, so a field left null on the entity is passed to the
     * platform as null.
     */
    private void share(Platform platform, ShareEntity entity, final ShareCallback callback) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(entity.title);
        params.setTitleUrl(entity.titleUrl);
        params.setText(entity.text);
        params.setImageUrl(entity.imageUrl);
        params.setUrl(entity.url);
        params.setSite(entity.site);
        params.setSiteUrl(entity.siteUrl);
        // The listener is attached before share is called, so no outcome can be missed.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                callback.onShareComplete(platform, res);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                callback.onShareError(platform, action, throwable);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                callback.onShareCancel(platform, action);
            }
        });
        // The flag is set and onShareStart is called before platform.share, so the caller hears of
        // the start before any complete, error or cancel event.
        isSharing = true;
        callback.onShareStart(platform);
        platform.share(params);
    }
}
