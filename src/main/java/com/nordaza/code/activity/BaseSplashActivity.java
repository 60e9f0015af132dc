/*
 * Shared base for splash-style screens that reports each foreground session to Umeng analytics
 * through the resume and pause callbacks. It also offers helpers that subclasses call: opening a
 * link in the app or in an external viewer, warning when offline, formatting a millisecond
 * duration, and showing purchase and download confirmation dialogs. The purchase dialog takes the
 * chosen book's name, grade and image name from preferences, and loads the image itself from the
 * bundled assets.
 */
package com.nordaza.code.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.TitleBarActivity;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.UrlParamParser;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.NetWorkUtil;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PermissionsChecker;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public abstract class BaseSplashActivity extends TitleBarActivity {

    protected PermissionsChecker permissionsChecker = null;
    /**
     * Consulted by openUrl for share-scheme links before any normal navigation.
     */
    protected UrlParamParser shareUrlHandler = new UrlParamParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below, so each foreground session is reported once it
        // starts and once it ends; both run after the super call.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * An empty url does nothing. A url containing the share scheme is first offered to
     * shareUrlHandler, and opening stops only if the handler takes it. Otherwise type 0 opens the
     * in-app WebActivity with title, share flag, url and image as extras, and any other type hands
     * the url to whatever app answers ACTION_VIEW.
     */
    public void openUrl(int type, boolean isShare, String title, String url, String webImg) {
        if (CheckUtil.isEmpty(url)) {
            return;
        }

        if (url.indexOf("sharekutingshuo://") >= 0
                && this.shareUrlHandler.handleUrl(this, url)) {
            return;
        }
        if (type == 0) {
            Intent i2 = new Intent(this, WebActivity.class);
            i2.putExtra("title", title);
            i2.putExtra("web_share", isShare);
            i2.putExtra("web_url", url);
            i2.putExtra("web_img", webImg);
            startActivity(i2);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri web = Uri.parse(url);
            intent.setData(web);
            startActivity(intent);
        }
    }

    /**
     * 检查网络连接
     */
    protected boolean checkNetworkAndWarn() {
        boolean flag = true;
        // Returns false and shows a cancelable message dialog when there is no connection; true
        // means the caller may go on and no dialog was shown.
        if (!NetWorkUtil.checkNetworkConnection(this)) {
            flag = false;
            DialogManager.getInstance().showCancelableLoadingDialog(
                    this, "请打开网络连接", "知道了", R.layout.dialog_msg, true,
                    true);
        }
        return flag;
    }

    /**
     * Integer division drops leftover milliseconds, and seconds are not padded: 125000 ms becomes
     * 125 s, giving "2:5", and 59999 ms gives "0:59".
     */
    public String formatDuration(int mDuration) {
        mDuration /= 1000;
        return (mDuration / 60 + ":" + mDuration % 60);
    }

    protected void showBuyDialog() {
        InputStream is = null;
        Drawable d = null;
        // The same preference value is the asset file name and the drawable's source name. When it
        // is empty, or opening or decoding fails, d stays null and the dialog is shown without an
        // image.
        String bookId = (String) PreferencesUtil.getPreferences(
                "USER_CHOOSE_BOOK_NAME_IMG", "");
        try {
            if (!CheckUtil.isEmpty(bookId)) {

                is = getAssets().open("bookimg/" + bookId);
                d = Drawable.createFromStream(is, PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_IMG", "img"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Runs on every path, including when the asset was never opened.
            IOUtils.closeQuietly(is);
        }

        // The book name is read under a key ending in the current user's id, so each user keeps
        // their own chosen book; the grade key is shared by all users.
        DialogManager.getInstance().showPayDialog(
                this,
                "购买提示",
                "花费" + Html.fromHtml("<font color='#5ECFB9'>Y12.0<font>")
                        + "购买"
                        + PreferencesUtil.getPreferences(
                        "USER_CHOOSE_BOOK_NAME"
                                + Token.getInstance().userMsgModel.id, "")
                        + PreferencesUtil.getPreferences(
                        "USER_CHOOSE_BOOK_NAME_GRADE", "")
                        + "吗？", d, "取消购买", "买买买",
                new DialogManager.OkCancelListener() {
                    @Override
                    public void clickOk(String feedBackContent) {
                    }

                    @Override
                    public void clickCancel() {
                        ToastUtil.toast("购买");
                    }
                });
    }

    protected void showDownloadDialog(String bookName, String cost) {
        // On Wi-Fi both the title and the message are bookName; on any other connection a
        // mobile-data confirmation is shown instead.
        boolean isWifi = NetworkUtils.isWifiConnected(this);

        DialogManager.getInstance().showDefaultDialog(
                this, isWifi ? bookName : "网络确认", isWifi ? bookName
                        : "当前用的是流量是否确认下载", null,
                "下载", "取消", new DialogManager.OkCancelListener() {
                    @Override
                    public void clickOk(String cost) {
                        ToastUtil.toast("删除课本");
                    }

                    @Override
                    public void clickCancel() {
                    }

                });
    }

}
