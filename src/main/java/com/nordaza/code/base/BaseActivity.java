/*
 * Provides the common base that the app's screens extend: analytics hooks in onResume and onPause,
 * one lazily built popup message window, a progress flow, and URL opening. The worker threads
 * DelayedDismissThread and ProgressThread never touch the popup themselves. They post codes to
 * MessageHandler, which runs the dismiss and listener callbacks on the activity's main thread.
 * Static state (bookType, cachedBackground, resourceFileList, studentMsg) is shared by every
 * activity, while the popup, progress listener and share result belong to each instance. The
 * remaining members are helpers: bitmap decoding with a lower-quality fallback, text cleanup,
 * book-type checks, service start intents, and network calls whose results land in preferences or
 * fields.
 */
package com.nordaza.code.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.activity.shareandlogin.ShareHelper;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.CountUpModel;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.DataArray;
import com.nordaza.code.model.entity.ShareEntity;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.code.net.FileListModel;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.service.UrlParamParser;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.NetWorkUtil;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.StorageUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.code.widget.DialogManager.OkCancelListener;
import com.nordaza.ktslib.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract, so each screen subclasses it on top of TitleBarActivity. Some of its state is static,
 * so every subclass instance sees the same values.
 */
public abstract class BaseActivity extends TitleBarActivity {

    /**
     * Extra key used by two methods with different types. setBackResult stores a boolean under it,
     * while setResultWithCode stores an int. The receiving activity must read it with the type its
     * sender used.
     */
    public final static String RESULT_BACK_KEY = "INTENT_RESULT_BACK";

    /**
     * Request codes run consecutively from 1100, so LOGIN is 1101 and DOWNLOAD is 1110. Inserting
     * a code in the middle shifts every code after it.
     */
    public final static int REQUEST_CODE_SHARE = 1100;
    public final static int REQUEST_CODE_LOGIN = REQUEST_CODE_SHARE + 1;
    public final static int REQUEST_CODE_SELECT = REQUEST_CODE_LOGIN + 1;
    public final static int REQUEST_CODE_EDIT = REQUEST_CODE_SELECT + 1;
    public final static int REQUEST_CODE_PAY = REQUEST_CODE_EDIT + 1;
    public final static int REQUEST_CODE_SYNC = REQUEST_CODE_PAY + 1;
    public final static int REQUEST_CODE_SCAN = REQUEST_CODE_SYNC + 1;
    public final static int REQUEST_CODE_PLAY = REQUEST_CODE_SCAN + 1;
    public final static int REQUEST_CODE_RECORD = REQUEST_CODE_PLAY + 1;
    public final static int REQUEST_CODE_UPLOAD = REQUEST_CODE_RECORD + 1;
    public final static int REQUEST_CODE_DOWNLOAD = REQUEST_CODE_UPLOAD + 1;

    /**
     * Service start type sent by startSyncService under AppConstants.SERVICE_START_TYPE.
     */
    public final static int ACTION_START_SYNC = 1000;
    public final static int ACTION_START_PAGE = 1300;
    public final static int NO_VALUE = -1;

    /**
     * Book and page type codes that the type checks below compare by exact value. The values are
     * not contiguous (TYPE_COOL_READ is 13, TYPE_TASTE is 41), so a range test cannot replace the
     * lists.
     */
    public final static int TYPE_NONE = 0;
    public final static int TYPE_STUDY = 1;
    public final static int TYPE_PRACTICE = 2;
    public final static int TYPE_LISTEN = 3;
    public final static int TYPE_READ = 4;
    public final static int TYPE_TASTE = 41;
    public final static int TYPE_WRITE = 6;
    public final static int TYPE_HOMEWORK = 7;
    public final static int TYPE_COOL_READ = 13;

    /**
     * Static, so one book type is shared by every activity. The starting value -1 matches none of
     * the type checks until setBookType is called.
     */
    protected static int bookType = -1;

    /**
     * Written by loadBackgroundImage and returned by getBackgroundDrawable. Because it is static,
     * the last image loaded by any activity is the one every activity gets.
     */
    protected static Drawable cachedBackground = null;
    /**
     * Static list passed as-is to downLoadResourceFileList by downloadResourceFiles; whatever it
     * holds at call time is what gets requested.
     */
    protected static List<FileListModel> resourceFileList = new ArrayList<FileListModel>();
    /**
     * Replaced by each successful loadUserInfo response. Being static, the latest user data is
     * visible to all activities.
     */
    private static StudentMsg studentMsg = null;

    /**
     * Outcome of the last shareListenEntity call: -1 before any share, then 1 on start, 2 on
     * cancel, 3 on error and 4 on completion.
     */
    public int shareResult = -1;

    /**
     * Built in onCreate. Only the network-status callback has a body; it shows its message in an
     * OK dialog.
     */
    public FileLoadInfo.DownLoadFileInterface downloadCallback = null;
    protected UrlParamParser shareLinkHandler = new UrlParamParser();

    /**
     * Sent back by setBackResult under AppConstants.PRACTICE_LOAD_FROM_ITEM_COURSEID.
     */
    protected int selectedIndex = 0;

    /**
     * Holder grouping a unit's sentences, unit model and course models. Each field starts as an
     * empty instance rather than null.
     */
    public static class CourseData {
        public List<SentenceXML> sentences = new ArrayList<SentenceXML>();
        public NetUnitModel unitModel = new NetUnitModel();
        public List<NewCourseModel> courseModels = new ArrayList<NewCourseModel>();
    }

    /** 关于弹出窗口的的变量 */
    public PopupWindow popupWindow = null;
    /**
     * popupView and popupMsgView are built together with popupWindow on first use and reused for
     * every later message.
     */
    public View popupView = null;
    public TextView popupMsgView = null;
    // 提示窗口显示的默认隐藏时间
    protected DelayedDismissThread dismissThread = null;
    // Made with the activity, on the main thread, so the worker threads below can post through it.
    protected MessageHandler messageHandler = new MessageHandler();

    /**
     * Set by startProgress only when none is held yet, so the first listener passed stays for all
     * later calls.
     */
    protected ProgressListener progressListener = null;
    /**
     * Message codes handled by MessageHandler: 14 dismisses the popup, 15 calls onProgressStart,
     * and 16 calls onEnd and closes the progress bar.
     */
    public final static int MSG_DISMISS_POPUP = 14; // 关闭提示窗口信息
    public final static int MSG_PROGRESS_START = 15;
    public final static int MSG_PROGRESS_END = 16;// 关闭进度条
    public final static int TYPE_DEFAULT = 1;
    public final static int DEFAULT_TIMEOUT_SECONDS = 20;
    protected ProgressThread progressThread = null;

    /**
     * Per-instance page type read by the isInstance...Type checks. At -1 it matches none of them.
     */
    protected int pageType = -1;

    /**
     * Suffix for the count preference keys written by countUp2. With the default empty value, the
     * keys are the bare names.
     */
    String userKey = "";

    // Listen related
    public BannerEntity.ListenShareEntity listenShareData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Of the three callbacks, only dialogNetStatusDialog acts; the other two ignore their
        // input.
        downloadCallback = new FileLoadInfo.DownLoadFileInterface() {

            @Override
            public void getUnitSencentdataMsg(String s) {
            }

            @Override
            public void fragmengSendBroadcast(ReadBook readBook) {

            }

            @Override
            public void dialogNetStatusDialog(Context context, String s) {
                showOkDialog(context, s);
            }
        };

        // Every created activity hands itself to AudioPlayer.
        AudioPlayer.setActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng can track this screen's session. Doing
        // it here covers every subclass.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Hides any message popup so it is not left showing while the activity is paused.
        dismissPopup();
    }

    /**
     * Passes 0 as the title id; type still chooses between the in-app and the external path.
     */
    public void openShareUrl(int type, boolean hasShare, String text,
                             String url, String imgUrl) {
        openUrl(type, 0, hasShare, text, url, imgUrl);
    }

    public void openUrl(int type, int titleId, boolean hasShare, String text,
                        String url, String imgUrl) {
        if (CheckUtil.isEmpty(url)) {
            return;
        }

        boolean isUrlHandled = false;
        if (url.indexOf("sharekutingshuo://") >= 0) {
            isUrlHandled = shareLinkHandler.handleUrl(this, url);

        }

        if (isUrlHandled == false) {

            if (type == 0) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", text);
                intent.putExtra("web_share", hasShare);
                intent.putExtra("web_url", url);
                intent.putExtra("web_img", imgUrl);
                intent.putExtra("web_activity_type", titleId);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns false and shows a cancelable message dialog when there is no connection. Returns
     * true otherwise without showing anything.
     */
    protected boolean checkNetworkAndPrompt() {
        boolean hasNetwork = true;
        if (!NetWorkUtil.checkNetworkConnection(BaseActivity.this)) {
            hasNetwork = false;
            DialogManager.getInstance().showCancelableLoadingDialog(this,
                    "请打开网络连接", "知道了", R.layout.dialog_msg, true, true);
        }

        return hasNetwork;
    }

    /**
     * Keeps whole seconds only and pads neither part. For example, 65000 ms gives dur 65, hence
     * "1:5", and 3599999 ms gives "59:59".
     */
    public String formatDuration(int durationInMillis) {
        int dur = durationInMillis / 1000;
        String time = dur / 60 + ":" + dur % 60;

        return time;
    }

    /**
     * Builds a purchase prompt from saved preferences. The saved image name selects an asset under
     * bookimg/, and any exception while opening or decoding it leaves img null, so the dialog has
     * no image. The book-name key includes the current user id, so Token's userMsgModel must be
     * set before calling.
     */
    protected void showBuyDialog() {
        InputStream imgPath = null;
        Drawable img = null;
        String messageContent = "";
        String imgstr = PreferencesUtil.getPreferences(
                "USER_CHOOSE_BOOK_NAME_IMG", "");
        try {
            if (!CheckUtil.isEmpty(imgstr)) {
                imgPath = getAssets().open("bookimg/" + imgstr);
                img = Drawable
                        .createFromStream(
                                imgPath,
                                PreferencesUtil.getPreferences(
                                        "USER_CHOOSE_BOOK_NAME_IMG",
                                        "img"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            img = null;
        } finally {
            // Runs whether or not decoding threw, so the asset stream is closed on every path.
            IOUtils.closeQuietly(imgPath);
        }

        messageContent = "花费"
                + Html.fromHtml("<font color='#5ECFB9'>Y12.0<font>")
                + "购买"
                + PreferencesUtil
                .getPreferences("USER_CHOOSE_BOOK_NAME"
                        + Token.getInstance().userMsgModel.id + "",
                        "")
                + PreferencesUtil.getPreferences(
                "USER_CHOOSE_BOOK_NAME_GRADE", "") + "吗？";
        DialogManager.getInstance().showPayDialog(this, "购买提示", messageContent,
                img, "取消购买", "买买买", new OkCancelListener() {

                    @Override
                    public void clickOk(String currentText) {

                    }

                    @Override
                    public void clickCancel() {

                    }
                });
    }

    /**
     * On Wi-Fi the caller's title and text are shown. On any other connection, a fixed mobile-data
     * confirmation replaces both.
     */
    protected void showDownloadConfirm(String msgTitle, String msgContent) {
        boolean wifiConnected = NetworkUtils.isWifiConnected(this);
        DialogManager.getInstance().showDefaultDialog(this,
                wifiConnected ? msgTitle : "网络确认",
                wifiConnected ? msgContent : "当前用的是流量是否确认下载",
                null, "下载", "取消",
                new OkCancelListener() {

                    @Override
                    public void clickOk(String currentText) {

                    }

                    @Override
                    public void clickCancel() {

                    }
                });
    }

    /**
     * Uses the same string as both the action and the extra key; receivers for that action read
     * the page number under it.
     */
    protected void sendChangePageBroadcast(int page) {
        Intent intentBroadCast = new Intent("action_change_page");
        intentBroadCast.putExtra("action_change_page", page);
        sendBroadcast(intentBroadCast);
    }

    /**
     * Stores isHome as a boolean under RESULT_BACK_KEY, along with selectedIndex.
     * setResultWithCode stores an int under the same key.
     */
    protected void setBackResult(int resultCode, boolean isHome) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_BACK_KEY, isHome);
        intent.putExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM_COURSEID,
                selectedIndex);
        setResult(resultCode, intent);
    }

    /**
     * Builds the intent against the library's application instance rather than this activity. The
     * service receives 1001 under SERVICE_START_TYPE.
     */
    public void startBackgroundService() {
        Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
        intent.putExtra(AppConstants.SERVICE_START_TYPE, 1001);
        startService(intent);
    }

    protected void setResultWithCode(int resultCode, int request_code) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_BACK_KEY, request_code);
        setResult(resultCode, intent);
    }

    /**
     * Resolves url against the library home directory and decodes it at high quality when memory
     * allows. The result replaces the static cached background.
     */
    public void loadBackgroundImage(String url) {
        Bitmap bitmap = loadBitmap(true, KutingshuoLibrary.getInstance().getHomeDir() + url);
        BitmapDrawable bg = new BitmapDrawable(bitmap);

        cachedBackground = bg;
    }

    public static Drawable getBackgroundDrawable() {
        return cachedBackground;
    }

    /**
     * Only checks for the file. When it is missing, it creates the parent directories, not the
     * file, and returns false. True means the file was already there.
     */
    public static boolean ensureFileExists(String fileName) {
        boolean isFileExist = true;

        File file = new File(fileName);
        if (!file.exists()) {
            String filePath = file.getParent();
            File fp = new File(filePath);
            fp.mkdirs();

            isFileExist = false;
        }

        return isFileExist;
    }

    /**
     * Same as loadDrawableFromPath with high quality requested. Returns null when decoding yields
     * no bitmap.
     */
    public Drawable loadDrawable(String url) {
        Drawable drawable = null;
        Bitmap bitmap = loadBitmap(true, url);
        if (CheckUtil.isEmpty(bitmap)) {
            return null;
        }
        drawable = new BitmapDrawable(bitmap);

        return drawable;
    }

    public Drawable loadDrawableFromPath(boolean isHighQuality, String filePath) {
        Drawable drawable = null;
        Bitmap bitmap = loadBitmap(isHighQuality, filePath);
        if (CheckUtil.isEmpty(bitmap)) {
            return null;
        }
        drawable = new BitmapDrawable(bitmap);

        return drawable;
    }

    /**
     * Returns null for a null url or for any failure. ARGB_8888 (4 bytes per pixel) is used only
     * when high quality is asked for and the library reports memory usable. Otherwise ARGB_4444 (2
     * bytes per pixel) is used, so a 1000x1000 image takes about 2 MB instead of 4 MB.
     */
    public static Bitmap loadBitmap(boolean isHighQuality, String url) {
        Bitmap bitmap = null;

        if (url != null) {
            InputStream contentStream = null;
            try {
                contentStream = StorageUtil.openInputStream(url);
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // Requests a full decode of the pixels, not just the image bounds.
                bmpFactoryOptions.inJustDecodeBounds = false;

                if (KutingshuoLibrary.getInstance().isMemoryCanUsed() && isHighQuality) {
                    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                } else {
                    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                }

                bitmap = BitmapFactory.decodeStream(contentStream, null, bmpFactoryOptions);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError memoryError) {
                // An out-of-memory decode is recorded in the library flag and under
                // PMEMORY_CAN_USED in preferences; the method then returns null instead of
                // propagating the error.
                KutingshuoLibrary.getInstance().memoryCanUsed = false;
                PreferencesUtil.putPreferences(
                        "PMEMORY_CAN_USED", false);
            } catch (Exception e) {
                Log.w("test", e.toString());
            } finally {
                IOUtils.closeQuietly(contentStream);
            }

        }

        return bitmap;
    }

    /**
     * Appends dots that cycle with step: 1 gives one dot, 2 gives two, 3 gives three, and 4 gives
     * one again. A step of 0 or below returns the bare string. For positive steps, step % 3 is
     * always 0 to 2, so default is never reached.
     */
    public String getProgressText(int step) {
        String text = getResources()
                .getString(R.string.study_score_progressbar_text);
        if (step >= 1) {
            switch (step % 3) {
                case 0:
                    text += "...";
                    break;
                case 1:
                    text += ".";
                    break;
                case 2:
                    text += "..";
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * Builds the popup on the first call only and reuses it, so later messages just replace the
     * text. It is shown at the top of the window holding view, 120 px down, and it takes no focus
     * and ignores outside touches. Any exception while showing is caught and printed.
     */
    public void showPopupMessage(String message, View view, int yOffset) {
        try {

        if (popupWindow == null) {
                popupView = LayoutInflater.from(this).inflate(
                        R.layout.popupwindow_layout, null);
            popupMsgView = (TextView) popupView
                    .findViewById(R.id.popup_msg_tv);

            popupWindow = new PopupWindow(popupView,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        popupMsgView.setText(message);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 120);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showPopupMessage but inflates with ctx. ctx only matters on the first call, because
     * both methods then reuse the popup built at that point.
     */
    public void showPopupMessageInContext(Context ctx, String message,
                                          View view) {
        try {

            if (popupWindow == null) {
        popupView = LayoutInflater.from(ctx).inflate(
                R.layout.popupwindow_layout, null);
        popupMsgView = (TextView) popupView
                .findViewById(R.id.popup_msg_tv);

        popupWindow = new PopupWindow(popupView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
            }

        popupMsgView.setText(message);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        popupWindow.showAtLocation(view, Gravity.TOP, 0, 120);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False while the popup has never been built.
     */
    public boolean isPopupShowing() {
        return !CheckUtil.isEmpty(popupWindow)
                && popupWindow.isShowing();
    }

    public void dismissPopup() {
        try {
            if (!CheckUtil.isEmpty(popupWindow)
            && popupWindow.isShowing()) {
            popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while a popup is showing, so at most one dismiss thread is started per shown
     * message. Otherwise it shows the message and starts a thread that dismisses it about 2 s
     * later.
     */
    public void showPopupAndDismissLater(Context ctx, String message, View view) {
        if (!isPopupShowing()) {
            showPopupMessageInContext(ctx, message, view);
            dismissThread = new DelayedDismissThread();
            dismissThread.start();
        }
    }

    /**
     * Skipped entirely while a popup message is showing. Otherwise it shows the shared progress
     * bar and starts a ProgressThread that picks its callbacks from istest. istest is unboxed for
     * the thread, so it must not be null.
     */
    public void startProgress(String strMessage, Boolean istest,
                              ProgressListener listener) {
        if (!isPopupShowing()) {
            if (CheckUtil.isEmpty(progressListener)) {
                progressListener = listener;
            }
            NetRequest.getInstance().startProgressBar(this, strMessage, true,
                    true);
            progressThread = new ProgressThread(istest);
            progressThread.start();
        }
    }

    /**
     * Static so callers holding only a Context, such as downloadCallback, can show it. The
     * listener does nothing on either button.
     */
    public static void showOkDialog(Context context, String content) {
        DialogManager.getInstance().showNoContentHint(context, true, null, "",
                content, "知道了", new OkCancelListener() {

                    @Override
                    public void clickOk(String currentText) {

                    }

                    @Override
                    public void clickCancel() {

                    }
                });
    }

    /**
     * Sleeps 2000 ms off the main thread, then posts MSG_DISMISS_POPUP so the dismiss runs on the
     * handler's thread, where view changes are allowed. An interrupt skips the post and leaves the
     * popup up.
     */
    class DelayedDismissThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(2000);
                Message msg = messageHandler
                        .obtainMessage(MSG_DISMISS_POPUP);
                messageHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once per startProgress call. With isTestOnly true, it calls onProgressSuccess on this
     * worker thread and then posts MSG_PROGRESS_START, so onProgressStart runs on the main thread
     * afterwards. Otherwise it calls onProgressFailure here and posts MSG_PROGRESS_END, which
     * calls onEnd and closes the progress bar. Listener code called from this thread must not
     * touch views.
     */
    class ProgressThread extends Thread {
        private boolean isTestOnly = false;

        public ProgressThread(boolean istest) {
            isTestOnly = istest;
        }

        @Override
        public void run() {
            super.run();
            try {
                if (isTestOnly) {
                    if (!CheckUtil.isEmpty(progressListener)) {
                        progressListener.onProgressSuccess();
                    }
                    Message msg = messageHandler
                            .obtainMessage(MSG_PROGRESS_START);
                    messageHandler.sendMessage(msg);
                } else {
                    if (!CheckUtil.isEmpty(progressListener)) {
                        progressListener.onProgressFailure();
                    }
                    Message msg = messageHandler
                            .obtainMessage(MSG_PROGRESS_END);
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores every code other than the three message constants above.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISMISS_POPUP:
                    dismissPopup();
                    break;
                case MSG_PROGRESS_START:
                    if (!CheckUtil.isEmpty(progressListener)) {
                        progressListener.onProgressStart();
                    }
                    break;
                case MSG_PROGRESS_END:
                    if (!CheckUtil.isEmpty(progressListener)) {
                        progressListener.onEnd();
                    }
                    // Only the end message closes the progress bar; the start message leaves it
                    // showing.
                    NetRequest.getInstance().closeProgressBar(true);
                    break;
            }
        }
    }

    /**
     * None of the boolean results is read anywhere in this class.
     */
    public interface ProgressListener {
        public boolean onProgressStart();

        public boolean onProgressSuccess();

        public boolean onProgressFailure();

        public boolean onEnd();
    }

    /**
     * True when any one of the Wi-Fi, general-connection or WAP checks passes.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        isAvailable = NetworkUtils.isWifiConnected(context)
                || NetworkUtils.isConnectNetwork(context)
                || NetworkUtils.isWap(context);

        return isAvailable;
    }

    public interface SimpleCallback {
        void onDone();
    }

    /**
     * Removes every literal ##160; and joins a newline followed by __, or by spaces and then __,
     * into just __. Empty input gives an empty string.
     */
    public static String stripNbsp(String content) {
        if (CheckUtil.isEmpty(content)) {
            return "";
        } else {
            return content.replaceAll("##160;", "").replaceAll("\\n__|\\n      __", "__");
        }
    }

    /**
     * First turns <br>, and a newline followed by a run of spaces, into a plain newline, then
     * applies the same cleanup as stripNbsp. The order matters: "a<br>__" becomes "a\n__" and then
     * "a__".
     */
    public static String normalizeLineBreaks(String content) {
        if (CheckUtil.isEmpty(content)) {
            return "";
        }
        return content.replaceAll("<br>|\\n          ", "\n").replaceAll(
                "##160;", "").replaceAll("\\n__|\\n      __", "__");
    }

    /**
     * Drops <br> outright instead of turning it into a newline, so "a<br>b" becomes "ab".
     */
    public static String stripBrTags(String content) {
        if (CheckUtil.isEmpty(content)) {
            return "";
        } else {
            return content.replaceAll("<br>", "").replaceAll("##160;", "");
        }
    }

    /**
     * Each of the three passes roughly halves runs of spaces. Eight spaces become four, then two,
     * then one, while a run of nine ends as two.
     */
    public static String collapseSpaces(String content) {
        if (CheckUtil.isEmpty(content)) {
            return "";
        } else {
            content = content.replace("  ", " ").replace("  ", " ")
                    .replace("  ", " ");
            return content;
        }
    }

    /**
     * Deletes commas, ?, !, /, =, em dashes, @, double quotes, semicolons and parentheses, then
     * lets normalizeColons decide whether : and . stay. For example, "It's 3:30." loses only the
     * final dot.
     */
    public static String removePunctuation(String text) {
        text = text.replaceAll(",|\\?|!|/|=|—|@|\"|;|\\(|\\)", "");

        return normalizeColons(text);
    }

    /**
     * For each of : and ., only the first occurrence is tested. If digits sit on both sides, as in
     * 3:30 or 2.5, every occurrence of that symbol stays; otherwise every occurrence is removed.
     * So in "Hi. 2.5" the first dot follows i, both dots go, and the result is "Hi 25". After each
     * symbol, spaces are collapsed and one trailing space is trimmed.
     */
    private static String normalizeColons(String input) {
        String[] symbols = {":", "."};
        String content = input;

        for (String symbol : symbols) {
            int index = content.indexOf(symbol);
            int next = index + 1;

            // Also catches index -1 (symbol absent), where replace changes nothing, and index 0.
            // The upper bound keeps charAt(next) inside the string.
            if (index < 1 || index > (content.length() - 2)) {
                content = content.replace(symbol, "");
            } else {
                if (!isDigitChar(content.charAt(index - 1))) {
                    content = content.replace(symbol, "");
                } else {
                    if (!isDigitChar(content.charAt(next))) {
                        content = content.replace(symbol, "");
                    }
                }
            }

            content = collapseSpaces(content);
            if (content.endsWith(" ")) {
                content = content.substring(0, content.length() - 1);
            }
        }

        return content;
    }

    /**
     * True only for the ASCII digits 0 to 9; other Unicode digits return false.
     */
    public static boolean isDigitChar(char aChar) {
        int value = aChar;

        if ((value < '0') || (value > '9')) {
            return false;
        }

        return true;
    }

    /**
     * Sends ACTION_START_SYNC with -1 as the reading unit item.
     */
    public void startSyncService() {
        Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
        intent.putExtra(AppConstants.SERVICE_START_TYPE, ACTION_START_SYNC);
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ITEM, -1);
        startService(intent);
    }

    /**
     * Same as startSyncService, but with start type 1004.
     */
    public void startCacheService() {
        Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
        intent.putExtra(AppConstants.SERVICE_START_TYPE, 1004);
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ITEM, -1);
        startService(intent);
    }

    /**
     * Returns false whatever the type, so the result carries no information. The new type is seen
     * at once by every activity.
     */
    public static boolean setBookType(int type) {
        BaseActivity.bookType = type;
        return false;
    }

    public int getBookType() {
        return this.bookType;
    }

    /**
     * By the code: practice is 0 or TYPE_HOMEWORK, listen is TYPE_STUDY or TYPE_COOL_READ, read is
     * TYPE_PRACTICE, TYPE_READ or TYPE_TASTE, and write is TYPE_LISTEN or TYPE_WRITE.
     */
    public static boolean isPracticeType() {
        return BaseActivity.bookType == 0
                || TYPE_HOMEWORK == BaseActivity.bookType;
    }

    public static boolean isListenType() {
        return TYPE_STUDY == BaseActivity.bookType
                || TYPE_COOL_READ == BaseActivity.bookType;
    }

    public static boolean isReadType() {
        return BaseActivity.bookType == TYPE_PRACTICE
                || TYPE_READ == BaseActivity.bookType
                || TYPE_TASTE == BaseActivity.bookType;
    }

    public static boolean isWriteType() {
        return BaseActivity.bookType == TYPE_LISTEN
                || TYPE_WRITE == BaseActivity.bookType;
    }

    /**
     * Unlike isPracticeType, this check on pageType also counts TYPE_STUDY and TYPE_COOL_READ as
     * practice. There is no instance listen check.
     */
    public boolean isInstancePracticeType() {
        return BaseActivity.this.pageType == 0
                || TYPE_STUDY == BaseActivity.this.pageType
                || TYPE_HOMEWORK == BaseActivity.this.pageType
                || TYPE_COOL_READ == BaseActivity.this.pageType;
    }

    public boolean isInstanceReadType() {
        return BaseActivity.this.pageType == TYPE_PRACTICE
                || TYPE_READ == BaseActivity.this.pageType
                || TYPE_TASTE == BaseActivity.this.pageType;
    }

    public boolean isInstanceWriteType() {
        return BaseActivity.this.pageType == TYPE_LISTEN
                || TYPE_WRITE == BaseActivity.this.pageType;
    }
    // Listening related
    public void countUp2(final Context ctx, String bookId, String type) {
        // Skipped without a network. On HTTP 200 with a valid model, each countAll entry's sum is
        // saved under a key chosen by its type string: 1 book, 2 practice, 3 listen, 4 homework, 5
        // coolcatread, 7 coolcatread_taste. Type 6 and unknown types are not stored, and other
        // status codes are ignored.
        boolean netzero = isNetworkAvailable(ctx);
        if (netzero) {
            NetLoading.getInstance().countUp(this, bookId, type, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception exception, int returnCode, String response, boolean responseFromLocal) {
                    switch (returnCode) {
                        case HttpURLConnection.HTTP_OK:
                            CountUpModel countmodel = ModelParser.parseModel(response, CountUpModel.class);
                            if (!CheckUtil.isEmpty(countmodel) && countmodel.CheckCode()
                                    && !CheckUtil.isEmpty(countmodel.data)
                                    && !CheckUtil.isEmpty(countmodel.data.countAll)) {
                                for (int i = 0; i < countmodel.data.countAll.size(); i++) {
                                    if (countmodel.data.countAll.get(i).getType().compareTo("1") == 0) {
                                        PreferencesUtil.putPreferences("count_book_sum" + userKey, countmodel.data.countAll.get(i).getSum());
                                    } else if (countmodel.data.countAll.get(i).getType().compareTo("3") == 0) {
                                        PreferencesUtil.putPreferences("count_listen_sum" + userKey, countmodel.data.countAll.get(i).getSum());
                                    } else if (countmodel.data.countAll.get(i).getType().compareTo("2") == 0) {
                                        PreferencesUtil.putPreferences("count_practice_sum" + userKey, countmodel.data.countAll.get(i).getSum());
                                    } else if (countmodel.data.countAll.get(i).getType().compareTo("4") == 0) {
                                        PreferencesUtil.putPreferences("count_homework_sum" + userKey, countmodel.data.countAll.get(i).getSum());
                                    } else if (countmodel.data.countAll.get(i).getType().compareTo("5") == 0) {
                                        PreferencesUtil.putPreferences("count_coolcatread_sum" + userKey, countmodel.data.countAll.get(i).getSum());
                                    } else if (countmodel.data.countAll.get(i).getType().compareTo("6") == 0) {
                                    } else if (countmodel.data.countAll.get(i).getType().compareTo("7") == 0) {
                                        PreferencesUtil.putPreferences("count_coolcatread_taste_sum" + userKey, countmodel.data.countAll.get(i).getSum());
                                    }
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Needs a network plus a non-empty type and resourceid. A successful, code-checked response
     * clears ShareHelper.isSharing.
     */
    public static void setShareCount2(final Context ctx, String type, String resourceid) {
        boolean netzero = isNetworkAvailable(ctx);
        if (netzero && !CheckUtil.isEmpty(type) && !CheckUtil.isEmpty(resourceid)) {
            NetLoading.getInstance().setShareCount(ctx, type, resourceid, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception exception, int returnCode, String response, boolean responseFromLocal) {
                    switch (returnCode) {
                        case HttpURLConnection.HTTP_OK:
                            DataArray resource = ModelParser.parseModel(response, DataArray.class);
                            if (!CheckUtil.isEmpty(resource) && resource.CheckCode()) {
                                ShareHelper.isSharing = false;
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sends the request without a network check. On HTTP 200, the parsed data is kept in
     * listenShareData only when its id is non-empty. A bad body or any other status is just
     * logged.
     */
    public void fetchShareData(final int sceneType, String type, final String unitId) {
        NetLoading.getInstance().getShareData(this, type, unitId, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception exception, int returnCode, String response, boolean fromLocal) {
                switch (returnCode) {
                    case HttpURLConnection.HTTP_OK:
                        final BannerEntity.ListenShareEntity resource =
                                ModelParser.parseModel(response, BannerEntity.ListenShareEntity.class);
                        if (!CheckUtil.isEmpty(resource) && resource.CheckCode() && !CheckUtil.isEmpty(resource.data)) {
                            if (!CheckUtil.isEmpty(resource.data.getId())) {
                                listenShareData = resource.data;
                                // Share data is stored for every scene type, but only type 2
                                // starts sharing right away; callers for other types use
                                // listenShareData later.
                                if (sceneType == 2) {
                                    // Start sharing
                                    shareListenEntity(sceneType, listenShareData, NetBookModel.getBookId() + "", unitId,
                                            2, "-1");
                                }
                            }
                        } else {
                            Log.i("info", "数据访问失败");
                        }
                        break;
                    default:
                        Log.i("info", "分享信息获取失败"
                                + "错误码:" + returnCode);
                        break;
                }
            }
        });
    }

    /**
     * Builds the share payload from entityToShare and tags its url by scene: scene 2 adds listen
     * info for unitId, scene 4 leaves the url as is, and any other scene adds book, unit, type and
     * score. titleUrl and siteUrl repeat the final url. Results land in shareResult, and a
     * completed share is counted against unitId with type as the count type. Nothing happens for
     * an empty entity.
     */
    public void shareListenEntity(int sceneType, BannerEntity.ListenShareEntity entityToShare, String bookId, final String unitId, final int type, String score) {
        if (!CheckUtil.isEmpty(entityToShare)) {
            ShareEntity entity = new ShareEntity();
            entity.title = entityToShare.getTitle();
            entity.imageUrl = entityToShare.getImage();
            entity.text = entityToShare.getSubtitle();
            entity.url = entityToShare.getLocation();
            entity.site = "掌上新标准";
            if (!CheckUtil.isEmpty(entity.url)) {
                if (sceneType == 2) {
                    entity.url = Token.getInstance().addListenShareInfo(entity.url, unitId);
                } else {
                    if (sceneType != 4) {
                        entity.url = Token.getInstance().addShareInfo(sceneType, entity.url, type, bookId, unitId, score);

                    }
                }
            }
            entity.titleUrl = entity.url;
            entity.siteUrl = entity.url;
            entity.venueName = entityToShare.getName();

            ShareHelper.getInstance().share(BaseActivity.this, entity, new ShareHelper.ShareCallback() {
                @Override
                public void onShareStart(Platform platform) {
                    shareResult = 1;
                }

                @Override
                public void onShareCancel(Platform platform, int code) {
                    ShareHelper.isSharing = false;
                    shareResult = 2;
                }

                @Override
                public void onShareComplete(Platform platform, HashMap<String, Object> hashMap) {
                    ShareHelper.isSharing = false;
                    setShareCount2(BaseActivity.this, String.valueOf(type), unitId);
                    shareResult = 4;
                }

                @Override
                public void onShareError(Platform platform, int i, Throwable throwable) {
                    ShareHelper.isSharing = false;
                    shareResult = 3;
                }
            });
        }
    }

    /**
     * Static form for callers without a BaseActivity. The scene is fixed at 5, no unit id is
     * added, and no shareResult is kept.
     */
    public static void shareListenEntityStatic(final Activity activity, BannerEntity.ListenShareEntity entityToShare, final String bookId, final int shareType, final String score) {
        if (!CheckUtil.isEmpty(entityToShare)) {
            ShareEntity entity = new ShareEntity();
            entity.title = entityToShare.getTitle();
            entity.imageUrl = entityToShare.getImage();
            entity.text = entityToShare.getSubtitle();
            entity.url = entityToShare.getLocation();
            entity.site = "掌上新标准";
            if (!CheckUtil.isEmpty(entity.url)) {
                entity.url = Token.getInstance().addShareInfo(5, entity.url, shareType, bookId, "", score);
            }
            entity.titleUrl = entity.url;
            entity.siteUrl = entity.url;
            entity.venueName = entityToShare.getName();
            ShareHelper.getInstance().share(activity, entity, new ShareHelper.ShareCallback() {
                @Override
                public void onShareStart(Platform platform) {
                }

                @Override
                public void onShareCancel(Platform platform, int code) {
                    ShareHelper.isSharing = false;
                }

                @Override
                public void onShareComplete(Platform platform, HashMap<String, Object> hashMap) {
                    ShareHelper.isSharing = false;
                    // The count request is sent with the shared book id.
                    setShareCount2(activity, String.valueOf(shareType), bookId);
                }

                @Override
                public void onShareError(Platform platform, int i, Throwable throwable) {
                    ShareHelper.isSharing = false;
                }
            });
        }
    }

    private MediaRecorder mediaRecorder = null;

    /**
     * Creates the recorder once, and only when the permission check passes. It sets only the
     * microphone source; later calls with a recorder already present do nothing.
     */
    protected void initRecorder() {
        if (hasRecordPermission() && CheckUtil.isEmpty(mediaRecorder)) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
    }

    /**
     * The grant is checked for the package com.nordaza.homework, whatever package this code runs
     * in.
     */
    protected boolean hasRecordPermission() {
        PackageManager pm = getPackageManager();
        return pm.checkPermission("android.permission.RECORD_AUDIO", "com.nordaza.homework") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests whatever resourceFileList holds. The callback ignores the result for every status.
     */
    public static void downloadResourceFiles() {
        NetLoading.getInstance().downLoadResourceFileList(KutingshuoLibrary.getInstance(), resourceFileList, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception exception, int returnCode, String response, boolean responseFromLocal) {
                switch (returnCode) {
                    case HttpURLConnection.HTTP_OK:
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reads the login id from preferences, skips without a network, and on HTTP 200 replaces the
     * static studentMsg. is_join_class, keyed by the login id, becomes 2 when classId is not "0";
     * otherwise 0 when schoolId is also "0", and 1 if not. For example, classId "0" with schoolId
     * "12" stores 1.
     */
    public static void loadUserInfo(Activity activity, int userRole) {
        final String userKey = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        boolean netZero = isNetworkAvailable(activity);
        if (netZero) {
            NetLoading.getInstance().getUserMsg(activity, userKey, userRole, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception exception, int returnCode, String response, boolean fromLocal) {
                    switch (returnCode) {
                        case HttpURLConnection.HTTP_OK:
                            studentMsg = ModelParser.parseModel(response, StudentMsg.class);
                            if (!CheckUtil.isEmpty(studentMsg) && !CheckUtil.isEmpty(studentMsg.data)) {
                                if (studentMsg.data.getClassId().compareTo("0") != 0) {
                                    PreferencesUtil.putPreferences(userKey + "is_join_class", 2);
                                } else {
                                    if (studentMsg.data.getSchoolId().compareTo("0") == 0) {
                                        PreferencesUtil.putPreferences(userKey + "is_join_class", 0);
                                    } else {
                                        PreferencesUtil.putPreferences(userKey + "is_join_class", 1);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Shortens strings of six or more characters to tens of thousands with one decimal, truncating
     * rather than rounding. "123456" drops its last three characters to "123" and becomes "12.3万",
     * and "129999" becomes "12.9万". Strings of five characters or fewer come back unchanged.
     */
    public static String formatTenThousand(String content) {
        if (!CheckUtil.isEmpty(content) && content.length() > 5) {
            String formatString = content.substring(0, content.length() - 3);
            content = formatString.substring(0, formatString.length() - 1) + "." + formatString.substring(formatString.length() - 1) + "万";
        }
        return content;
    }

}
