/*
 * Handles login through a third-party platform with ShareSDK: the SDK is started in onCreate and
 * stopped in onDestroy. authorizePlatform clears any account the platform already holds, registers
 * a result listener and then starts authorization. When authorization completes, an id and a user
 * name are taken either from the result map or, if that map is empty, from the platform's stored
 * PlatformDb. Both values are then passed, on the UI thread, to the subclass's onThirdPartyLogin.
 * Errors whose class has one of three listed simple names call the fallback listener that
 * shareType selects.
 */
package com.nordaza.code.activity.user;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.util.CheckUtil;

import java.util.HashMap;

/**
 * 子类处理第三方登录成功后的操作
 */
public abstract class BaseOtherLoginActivity extends BaseActivity {

    protected int loginType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    protected abstract void onLoginResponse(int statusCode, String content);

    @Override
    protected void initTitleBar() {
    }

    /**
     * Reads a result that the platform has already stored. It is used when the callback map is
     * empty and on error action 8. The stored "unionid" is preferred, and the platform user id is
     * used when that value is empty. The work is posted to the UI thread, so onThirdPartyLogin
     * runs there on this path as well.
     */
    protected void handlePlatformDb(Platform pp) {
        final PlatformDb platformDb = pp.getDb();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String openId = platformDb.get("unionid");
                if (CheckUtil.isEmpty(openId)) {
                    openId = platformDb.getUserId();
                }
                onThirdPartyLogin(openId, platformDb.getUserName());
            }
        });
    }

    /**
     * Each fallback listener is tested with CheckUtil.isEmpty before it is called, so a caller can
     * pass only the listener that matches its shareType.
     */
    protected void authorizePlatform(Platform pp, final TimelineFallbackListener timelineListener, final FavoriteFallbackListener favoriteListener,
               final int shareType) {

        // A valid account is removed first, so the authorize() call below does not begin from the
        // account the platform already holds.
        if (pp.isValid()) {
            pp.removeAccount();
        }
        pp.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int i, final HashMap<String, Object> res) {
                if (CheckUtil.isEmpty(res)) { // res为空时从PlatformDb读取
                    handlePlatformDb(platform);
                } else {
                    // Like handlePlatformDb, this path is posted to the UI thread; the union id may
                    // be absent from res, while the id and name keys must be present.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Object unionId = res.get("unionid");
                            String openId = unionId == null ? null : unionId.toString();
                            if (CheckUtil.isEmpty(openId)) {
                                openId = res.get("id").toString();
                            }
                            onThirdPartyLogin(openId, res.get("name").toString());
                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                String szMsg = throwable.getClass().getSimpleName();
                // Only these three class names, compared by simple name, trigger a fallback.
                // shareType 0 selects the timeline listener, 1 selects the favorite listener, and
                // any other value selects neither. The action 8 check below runs whether or not
                // this branch ran.
                if ("WechatClientNotExistException".equals(szMsg) || "WechatTimelineNotSupportedException".equals(szMsg) || "WechatFavoriteNotSupportedException".equals(szMsg)) {
                    if (shareType == 0) {
                        if (!CheckUtil.isEmpty(timelineListener)) {
                            timelineListener.onFallback();
                        }
                    } else if (shareType == 1) {
                        if (!CheckUtil.isEmpty(favoriteListener)) {
                            favoriteListener.onFallback();
                        }
                    }
                }

                // action 8 时从PlatformDb读取用户信息
                if(i == 8){
                    handlePlatformDb(platform);
                }
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        // Authorization starts only after the listener is set, so its callbacks have a receiver.
        pp.authorize();
    }

    /**
     * Receives the chosen id (the union id when present, otherwise the platform user id) and the
     * user name. From this class it is always called on the UI thread.
     */
    protected abstract void onThirdPartyLogin(String openId, String name);


    public interface TimelineFallbackListener {
        void onFallback();
    }

    public interface FavoriteFallbackListener {
        void onFallback();
    }
}
