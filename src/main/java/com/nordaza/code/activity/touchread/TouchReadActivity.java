/*
 * Runs the touch-to-read textbook screen: it loads a book's local point-read data package, or
 * offers to download it, then shows the page images in a horizontal pager and plays the book's
 * audio one sentence at a time, as a looped page, or as the whole book. onCreate restores the last
 * unit, page, sentence and play mode from preferences keyed by book id plus user id, and onPause
 * writes them back. Purchase status, first from the intent's book and then from a network request,
 * decides with the unit list which pages can be read; blocked pages stop playback and raise a pay
 * dialog. A Handler loop polls player progress, audio completion callbacks move pages in
 * whole-book mode, and a broadcast for the same book reloads the data and rebuilds the views.
 */
package com.nordaza.code.activity.touchread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseBitmapActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.NewPayEntity;
import com.nordaza.code.model.entity.PointReadUnitEntity;
import com.nordaza.code.model.model.BookReadPercent;
import com.nordaza.code.model.model.TouchBookModel;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.CopyAssetsToSD;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.code.widget.HScrollView;
import com.nordaza.ktslib.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/***
 * 点读播放主界面
 */
public class TouchReadActivity extends BaseBitmapActivity implements View.OnClickListener {

    private LinearLayout shareLayout = null;//分享按钮
    private LinearLayout backLayout = null;//返回按钮
    private LinearLayout titleLayout = null;//标题
    private RelativeLayout hsvLayout = null;// 图片水平滚动
    private TextView titleText = null;//标题名字
    private Button leftButton = null;//单句播放
    private Button middleButton = null;//单页循环
    private Button rightButton = null;//整本书循环
    /**
     * Filled asynchronously by requestPointReadUnits from the network, or synchronously from the
     * local database when offline, so it can still be null while pages are first shown. A page's
     * class_num minus one indexes into it.
     */
    private List<PointReadUnitEntity> unitList;//点读单元列表对象
    /**
     * Created lazily by initPopupWindow and replaced each time that method runs again, for example
     * after the reload broadcast.
     */
    public PopupWindow popupWindow = null;// 章节列表PopupWindow
    private ListView unitListView = null;// 显示章节列表对象
    private PointReadPopAdapter unitAdapter = null;// 章节列表适配器
    /**
     * Shows one page image per page_list entry. Its page change listener keeps pageIndex,
     * buttonIndex and the unit title in step with swipes.
     */
    public TouchReadHSView hsView = null;// 图片水平滚动
    /**
     * Rebuilt from scratch by every initHorizontalView call, so any adapter state is lost whenever
     * the data is reloaded.
     */
    public TouchReadHSViewAdapter hsAdapter;
    /**
     * All four are restored in onCreate and saved in onPause. The play methods and setPlayMode
     * overwrite playType, the pager listener and chapter selection move pageIndex and unitIndex,
     * and taps or audio progress move buttonIndex.
     */
    public int
            playType = 0,//播放方式,0单句,1单页循环,2整本循环
            buttonIndex = 0, //最后一个播放时句子的索引
            pageIndex = 0, //最后一页页索引
            unitIndex = 0; //最后一个单元

    /* 用户登录ID */
    public String userId = "";
    /* 购买提示文字 */
    public String promptMessage = " 您可以继续体验免费点读单元";
    /**
     * Passed with promptMessage, the book price and the two button labels to the pay hint dialog
     * built in showPayDialog.
     */
    public String promptDetail = "或  使用整本点读课本, 只需要支付:";
    public String payButtonText = "前往支付";
    public String trialButtonText = "继续体验";
    /**
     * Starts from the book's has_buy flag in onCreate and is recalculated whenever the pay status
     * request in onResume succeeds. When it is true, canReadPage never blocks a page.
     */
    public boolean hasBought = true;//是否购买 , 默认购买
    /* 点读数据更新的广播 */
    private TouchReadBroadcast broadcastReceiver = new TouchReadBroadcast();

    /**
     * Request code used both by the pay dialog's confirm button and by a tap on a locked unit when
     * they start PayActivity.
     */
    public static final int REQUEST_PAY = 1;
    public static BookReadPercent readPercent = new BookReadPercent();
    /**
     * Read from the launching intent; almost every method reads its id, name, encryption flag or
     * price, so it must be present before anything else runs.
     */
    protected NetBookModel book = null;
    /**
     * A single map reused for every play button click; each click overwrites its "style" entry
     * before the event is sent.
     */
    HashMap<String, String> statParams = new HashMap<String, String>();//友盟统计参数
    /**
     * Stays null until the data file exists and is parsed, either in loadPointData or by the
     * reload broadcast; paging, gating and playback all read it.
     */
    public TouchBookModel readBook = null;// 点读数据
    /**
     * True only while the pager reports the dragging state, so onPageScrolled reacts to user
     * swipes and not to programmatic scrolls or settling.
     */
    private boolean isScrolling = false; //是否处于拖动状态
    /**
     * Set by selectChapter so that the jump it starts does not run the swipe handling in
     * onPageScrolled. The popup's item click clears it again right after selectChapter if the
     * popup is still showing.
     */
    private boolean isChapterJump = false; //章节切换
    /**
     * Normally holds the previous positionOffsetPixels, and comparing it with the new offset gives
     * the swipe direction. onPageSelected also writes the selected position into it.
     */
    private int lastPage = -1;//上一次的滑动偏移
    /**
     * Blocks toggleUnitList while true; onResume always sets it back to false.
     */
    private boolean isBusy = false;
    /**
     * Root folder of the unpacked book, always ending in "/"; data files, the "img/" folder and
     * the "mp3/" folder are resolved under it.
     */
    private String bookPath = "";//点读书本目录


    /**
     * Order matters here: the book and saved position must be known before initViews, and the
     * views must exist before loadPointData, because it configures the pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewPlain(R.layout.touchread_layout);

        MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_exposure");

        // The launching intent must carry the selected book under this key; every later step in
        // this method dereferences it.
        book = (NetBookModel) getIntent().getSerializableExtra("CHOOSE_TOUCHBOOK_SELECT");

        // Only the exact string "1" counts as bought; any other value starts the screen in the
        // not-bought state until requestPayStatus answers.
        hasBought = "1".compareTo(book.getHas_buy()) == 0;
        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.ACTION_TOUCHPOINTREAD);
        // Registered for the whole life of the screen and unregistered in onDestroy; the receiver
        // reacts only to broadcasts naming this book.
        registerReceiver(broadcastReceiver, intentFilter);

        // An empty user id still works; the position keys then consist of the prefix and the book
        // id alone.
        userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");

        // 0 文件名
        bookPath = KutingshuoLibrary.getInstance().getHomeDir()
                + Mp3NameFormatter.withEncryptPrefix(book.isEncrypt(), book.getId())
                + "/";
        // Stores the book directory in the inherited imagePathPrefix as well as in bookPath.
        imagePathPrefix = bookPath;
        Log.w("url==filePath==" +bookPath+Mp3NameFormatter.getFileName(book.isEncrypt(),
                0));
        //还原最后点读位置
        playType = PreferencesUtil.getPreferences("TOUCH_POINTREADTYPE" + book.getId() + userId, 0);
        // Each key is a fixed prefix followed by the book id and user id, for example book id 42
        // and user "7" give "TOUCH_POINTDATESNO427". These strings must stay identical to the ones
        // written in onPause, including the differently cased "TouchPOINTREADPAGE".
        unitIndex = PreferencesUtil.getPreferences("TOUCH_POINTDATESNO" + book.getId() + userId, 0);
        pageIndex = PreferencesUtil.getPreferences("TouchPOINTREADPAGE" + book.getId() + userId, 0);
        buttonIndex = PreferencesUtil.getPreferences("TOUCH_POINTREAD_PAGE_BUTTON" + book.getId() + userId, 0);
        Log.d("onCreate::" + unitIndex + "::" + pageIndex + "::" + buttonIndex + "::" + playType);

        // Binds the buttons and the pager and starts the share request; it must run before
        // loadPointData, which attaches the adapter to hsView.
        initViews();//初始化外层view
        // Asynchronous when online, so the unit list and unit title may appear after the pages are
        // already shown.
        requestPointReadUnits();//单元列表信息
        // The data file name comes from Mp3NameFormatter with index 0 and depends on whether the
        // book is encrypted.
        loadPointData(bookPath + Mp3NameFormatter.getFileName(book.isEncrypt(), 0));//读取点读数据
        // Message 0 reaches the default branch of the handler, which then starts the 30 ms 0x01
        // progress polling loop.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Playback is stopped before the settings are saved, so nothing keeps playing while the screen
     * is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        // resetPlayState sets playType to 0 just before it is saved below, so the play type stored
        // here is 0 on every pause.
        resetPlayState();
        AudioPlayer.releasePlayer();
        Log.d("onPause::" + unitIndex + "::" + pageIndex + "::" + buttonIndex + "::" + playType);
        //保存所有的播放设置
        PreferencesUtil
                .putPreferences("TOUCH_POINTREAD_PAGE_BUTTON"
                        + book.getId() + userId, buttonIndex);
        PreferencesUtil.putPreferences("TOUCH_POINTREADTYPE"
                + book.getId() + userId, playType);
        PreferencesUtil.putPreferences("TouchPOINTREADPAGE"
                + book.getId() + userId, pageIndex);
        PreferencesUtil.putPreferences("TOUCH_POINTDATESNO"
                + book.getId() + userId, unitIndex);

    }

    /****返回键不做处理 *****/
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the player and sets the inherited book type to 13 or 7, depending on which type
     * check passes, in the same way as the back button in onClick.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        if (isListenType()) {
            AudioPlayer.getInstance().releasePlayer();
            setBookType(13);
        }
        if (isPracticeType()) {
            AudioPlayer.getInstance().releasePlayer();
            setBookType(7);
        }
        // Clearing the handler ends the progress loop, because handleMessage reposts 0x01 only
        // when handler is not reported empty.
        handler = null;
    }

    /**
     * 加载点读数据
     */
    private void loadPointData(String dataPath) {
        // An existing data file is parsed right away; otherwise the user is asked to download the
        // package, and nothing is shown until that data arrives.
        File file = new File(dataPath);
        Log.w("getPointData::" + dataPath);
        if (file.exists()) {//读取本地数据
            // The player's bean list is set before initHorizontalView so that playback started
            // from the pager finds its audio files under bookPath + "mp3/".
            readBook = TouchBookModel.loadReadBook(book.isEncrypt(), dataPath);
            //设置当前播放的文件列表
            AudioPlayer.getInstance().setBeanList(readBook.getMp3BeanList(bookPath + "mp3/"));
            initPopupWindow();
            initHorizontalView(0);
        }else {//下载点读数据包
            MobclickAgent.onEvent(TouchReadActivity.this, "pointReadDownload_exposure");
            // Without a network connection only a toast is shown; the pager stays empty because no
            // data was loaded.
            if (!isNetworkAvailable(this)) {
                ToastUtil.superToast(this, "当前无网络,请连接网络!");
            } else {

                // Captured as final so the dialog callback can tell later whether this download
                // used a non-wifi connection.
                final boolean isWifi = NetworkUtils.isWifiConnected(this);

                String mobile_false_message = "当前网络模式在非wifi网络下，是否继续下载";
                String mobile_true_message = "下载点读资源才能使用哦";

                // The counter rises by one for each download confirmed on a non-wifi connection.
                // While it is below 2 the message depends on wifi: 0 or 1 on mobile data gives the
                // non-wifi warning. From 2 on, a fixed download prompt is shown.
                int i = PreferencesUtil.getPreferences("download_mobile_tip", 0);
                String message = "";
                if (i < 2) {
                    message = isWifi ? mobile_true_message : mobile_false_message;
                } else {
                    message = "下载点读资源才能使用哦!";
                }

                DialogManager.getInstance().showDefaultDialog(this,
                        message, "", null,
                        "下载", "取消", new DialogManager.OkCancelListener() {

                            @Override
                            public void clickOk(String name) {
                                if (!isWifi){
                                    int i = PreferencesUtil.getPreferences("download_mobile_tip", 0);
                                    PreferencesUtil.putPreferences("download_mobile_tip", i + 1);
                                }
                                // Downloads the zipped package into bookPath and reports through
                                // downloadCallback; the package type argument is "2".
                                FileLoadInfo.downLoadUtilZipRead(TouchReadActivity.this, book.isEncrypt(), downloadCallback, "", book.getId(), "2", book, "", "", bookPath);
                                MobclickAgent.onEvent(TouchReadActivity.this, "pointReadDownloadClick_click");

                            }

                            @Override
                            public void clickCancel() {
                                MobclickAgent.onEvent(TouchReadActivity.this, "pointReadDownloadCancel_click");
                            }
                        });

            }
        }
    }

    @Override
    public void loadBitmap(String message) {

    }

    /**
     * Registers this activity with the player again, because onPause released the player.
     */
    @Override
    public void onResume() {
        super.onResume();
        AudioPlayer.setActivity(this);

        isBusy = false;

        // Pages without real audio point to an mp3 name ending in "/empty.mp3", which
        // playSingleMp3 and playTrackSegment treat as no audio; the asset is copied to the home
        // directory once when it is not there yet.
        File file = new File(KutingshuoLibrary.getInstance().getHomeDir()+"/empty.mp3");
        if(!file.exists()) {
            CopyAssetsToSD.getInstance(TouchReadActivity.this).copyAssetsToSD("empty.mp3", "/empty.mp3")
                    .setFileOperateCallback(new CopyAssetsToSD.FileOperateCallback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onFailed(String error) {
                        }
                    });
        }
        // A success flag or a payStatus of 1 is consumed once: payStatus moves to 2 and the flag
        // is cleared, then the status request below refreshes hasBought.
        if(PayManager.getInstance().isPaySuccess() || PayManager.getInstance().payStatus == 1) {
            PayManager.getInstance().payStatus = 2;
            PayManager.getInstance().setPaySuccess(false);
        }
        //请求支付状态
        requestPayStatus();
    }

    @Override
    protected void initTitleBar() {
    }

    /**
     * 初始化外层view
     */
    private void initViews() {
        //标题
        titleText = (TextView) findViewById(R.id.pointread_title_tv);
        // initViews can run again from the reload broadcast, which simply rebinds the same
        // listeners and requests the share data again.
        titleText.setText(book.getName());

        //返回按钮
        backLayout = (LinearLayout) findViewById(R.id.pointread_back_layout);
        backLayout.setOnClickListener(this);

        //标题区域
        titleLayout = (LinearLayout) findViewById(R.id.pointread_title_layout);
        titleLayout.setOnClickListener(this);

        //分享按钮
        shareLayout = (LinearLayout) findViewById(R.id.pointread_share_layout);
        shareLayout.setOnClickListener(this);

        //左边按钮
        leftButton = (Button) findViewById(R.id.pointread_left);
        leftButton.setOnClickListener(this);

        //中间按钮
        middleButton = (Button) findViewById(R.id.pointread_middle);
        middleButton.setOnClickListener(this);
        //右边按钮
        rightButton = (Button) findViewById(R.id.pointread_right);
        rightButton.setOnClickListener(this);

        //图片水平滚动
        hsvLayout = (RelativeLayout) findViewById(R.id.hsv);
        hsvLayout.setOnClickListener(this);

        hsView = (TouchReadHSView) findViewById(R.id.pointread_hscrollview);
        // Both callbacks return false and do nothing else; page changes are handled by the
        // ViewPager listener attached in initHorizontalView.
        hsView.setSwitchInterface(new HScrollView.SwitchListener() {
            @Override
            public boolean onPageChanged(int idx) {
                return false;
            }

            @Override
            public boolean canSwitchTo(int idx) {
                return false;
            }
        });
        // Sharing is hidden or shown only once this request answers.
        requestShareData();
    }

    /**
     * 判断能否阅读该页，不能则停止播放并弹出购买对话框
     *
     * @param pageIndex
     * @param animation 是否采用动画跳转画面
     * @return
     */
    public boolean goToPage(final int pageIndex, boolean animation) {
        // Checks only: when the page is not readable it stops playback, opens the pay dialog and
        // returns false, otherwise it returns true without moving the pager; the animation
        // argument is not read.
        boolean result = true;
        if (!canReadPage(pageIndex)) {
            resetPlayState();
            showPayDialog();
            result = false;
        }
        return result;
    }

    /**
     * Returns false only when the page is blocked; returns true with no side effects for the
     * current page; otherwise it moves the pager and starts the new page at its first sentence.
     */
    public boolean setCurrentPage(int pageIndex, boolean animation) {
        boolean result = false;
        if (!canReadPage(pageIndex)) {
            resetPlayState();
            showPayDialog();
        } else if (this.pageIndex == pageIndex) {
            result = true;
        } else {
            this.pageIndex = pageIndex;
            buttonIndex = 0;
            hsView.setCurrentItem(pageIndex, animation);
            result = true;
        }
        return result;
    }



    /**
     * 播放进度切换到下一句时，同步高亮显示
     */
    public void updateTrackHighlight(final int progress) {
        // Track times are strings in seconds while progress is in milliseconds, hence the factor
        // 1000. For example, with tracks of 0–2.5 s and 2.5–4 s, a progress of 3000 falls into the
        // second track, so its index becomes 1. The pages are only refreshed when that index
        // differs from the stored one.
        TouchBookModel.PageListBean pageItem = getPageItem(this.pageIndex);
        if (CheckUtil.isEmpty(pageItem.getTracks())) {
            return;
        }
        final List<TouchBookModel.PageListBean.TracksBean> tracksList = pageItem.getTracks();
        // This local counter hides the field of the same name; it counts tracks until one contains
        // the progress time. When no track contains it, the loop ends without changing anything.
        int buttonIndex = 0;
        for (TouchBookModel.PageListBean.TracksBean tracksBean : tracksList) {
            if (progress >= Double.parseDouble(tracksBean.getStart_time()) * 1000
                    && progress < Double.parseDouble(tracksBean.getEnd_time()) * 1000) {
                if (buttonIndex != this.buttonIndex) {
                    this.buttonIndex = buttonIndex;
                    this.hsAdapter.refreshPages(this.pageIndex, buttonIndex);
                }
                break;
            } else
                buttonIndex++;
        }
    }


    /**
     * 请求分享数据
     */
    private void requestShareData() {
        // Runs only with a network connection; exceptions thrown while sending the request are
        // caught and dropped, leaving the share button as it was.
        if (isNetworkAvailable(this)) {
            try {
                NetLoading.getInstance().getPointReadShareData(this, book.getId(),
                        new RequestInfo.NetRequestCallback() {

                            @Override
                            public void requestSuccess(Exception error,
                                                       int statusCode, String returnData, boolean cache) {
                                if (statusCode == 200) {
                                    BannerEntity.ListenShareEntity tempShare = ModelParser
                                            .parseModel(returnData,
                                                    BannerEntity.ListenShareEntity.class);
                                    if (!CheckUtil.isEmpty(tempShare)
                                            && tempShare.CheckCode()
                                            && !CheckUtil.isEmpty(tempShare.data)) {
                                        // A valid response whose data has an empty id hides the
                                        // share button and makes it unclickable. Only a non-empty
                                        // id stores the data in the inherited listenShareData for
                                        // the share click.
                                        if (CheckUtil.isEmpty(tempShare.data.getId())) {
                                            shareLayout.setVisibility(View.INVISIBLE);
                                            shareLayout.setClickable(false);
                                        } else {
                                            shareLayout.setVisibility(View.VISIBLE);
                                            shareLayout.setClickable(true);
                                            listenShareData = tempShare.data;
                                            MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_share_success");
                                        }
                                    } else {
                                        MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_share_fail");
                                        ToastUtil.superToast(TouchReadActivity.this,"info 数据访问失败");
                                    }
                                } else {
                                    ToastUtil.superToast(TouchReadActivity.this,"info 分享信息获取失败错误码:"+statusCode);
                                    MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_share_fail");
                                }
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * 请求付费数据
     */
    private void requestPayStatus() {
        // Runs on every onResume, so returning from the payment screen refreshes hasBought and the
        // unit list lock state.
        if (isNetworkAvailable(this)) {
            try {
                String bookId = book.getId() + "";
                NetLoading.getInstance().getPayData(this, bookId, 0,false,
                        new RequestInfo.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception error, int statusCode,
                                                       String returnData, boolean cache) {
                                if (statusCode == 200) {
                                    NewPayEntity tempPay = ModelParser.parseModel(returnData, NewPayEntity.class);

                                    Log.w("url==tempPay"+tempPay);
                                    if (!CheckUtil.isEmpty(tempPay) && tempPay.CheckCode()
                                            && !CheckUtil.isEmpty(tempPay.getData())) {

                                        final NewPayEntity newPayEntity = tempPay.getData();
                                        Log.w("url==newPayEntity"+newPayEntity);
                                        //当前是是否购买
                                        if (!CheckUtil.isEmpty(newPayEntity.getHas_buy())
                                                && !CheckUtil.isEmpty(userId)) {
                                            String has_buy = newPayEntity.getHas_buy();
                                            hasBought = "1".compareTo(has_buy) == 0;
                                            //当前登陆网络请求是否购买
                                            float nowPay = Float.parseFloat(newPayEntity.getPrice());
                                            if (!hasBought && nowPay >= 0.01) {
                                                hasBought = false;
                                            } else {//已购买或免费
                                                hasBought = true;
                                            }
                                        } else {
                                            //书本的价格>0 则未购买
                                            if (!CheckUtil.isEmpty(newPayEntity.getPrice())) {
                                                float nowPay = Float.parseFloat(newPayEntity.getPrice());
                                                if(nowPay >= 0.01) {
                                                    hasBought = false;
                                                } else {
                                                    hasBought = true;
                                                }
                                            }
                                        }
                                        //刷新是否购买
                                        if (!CheckUtil.isEmpty(unitAdapter)) {
                                            unitAdapter.notifyDataSetChanged();
                                        }

                                    }
                                }
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * 查找第一个免费单元的索引
     */
    private int findFreeUnitIndex() {
        // Returns the index of the first unit whose is_free is "1", or 2 when none is, when it is
        // not bought or when the list or unitIndex fails the guard. canReadPage blocks every unit
        // at or after the returned index. For example, with no unit flagged, units with class_num
        // 3 and above are locked.
        int freeIndex = 2;
        //仅在没有付费情况下查找免费章节
        if(!hasBought && !CheckUtil.isEmpty(unitList) && unitIndex >=0  && unitIndex < unitList.size()) {
            //可免费的章节索引
            for (int i = 0; i < unitList.size(); i++) {
                if("1".compareTo(unitList.get(i).getIs_free()) == 0) {
                    freeIndex = i;
                    break;
                }
            }
        }
        return freeIndex;
    }

    /**
     * 准备播放该页, 判断是否允许播放和显示内容
     * @param pageIndex
     * @return
     */
    private boolean canReadPage(int pageIndex) {
        // An index at or past the end of page_list is always allowed, so swipe checks past the
        // last page never raise the pay dialog.
        if(pageIndex >= readBook.getPage_list().size()) {
            return true; //越界直接允许
        }
        // class_num is 1-based in the data; subtracting one turns it into a unitList index.
        final int classNumIndex = Integer.parseInt(readBook.getPage_list().get(pageIndex).getClass_num()) - 1;
        // Pages stay open while the unit adapter does not exist yet, that is, before
        // initPopupWindow has run.
        if (hasBought || CheckUtil.isEmpty(unitAdapter)) {
            return true; //已购买则允许
        }
        if (CheckUtil.isEmpty(unitList)) {
            return true; //没有单元列表时允许
        }
        // For example, a page with class_num "4" gives index 3; with a free index of 2 that page
        // is blocked. The check also requires the current unitIndex to be inside unitList.
        if(unitIndex < unitList.size() && classNumIndex >= findFreeUnitIndex()) {
            return false;
        }
        return true;
    }


    /**
     * 弹出购买对话框
     */
    private void showPayDialog() {
        // Confirm opens PayActivity for this book with is_from 4 and waits for a REQUEST_PAY
        // result; cancel only stops playback.
        DialogManager.getInstance().showPayHintDialog(this,
                promptMessage, promptDetail, book.getPrice(),
                payButtonText, trialButtonText, new DialogManager.HintActionListener() {
                    @Override
                    public void onConfirmClick() {
                        ToastUtil.toast("str_title");
                        Intent i = new Intent(TouchReadActivity.this, PayActivity.class);
                        i.putExtra("pay_book_id", book.getId());
                        i.putExtra("is_from", 4);
                        startActivityForResult(i, REQUEST_PAY);
                    }
                    @Override
                    public void onCancelClick() {
                        resetPlayState();
                    }
                });
    }

    /**
     * 请求或加载单元列表数据(点读界面显示当前单元时用)
     */
    private void requestPointReadUnits() {
        // Online, the list arrives in the callback, is saved unit by unit to the local database
        // for offline use, and then the title is refreshed for the current page. Offline, the list
        // saved earlier is read at once.
        if (isNetworkAvailable(this)) {
            try {
                NetLoading.getInstance().getPointReadUnit(this, book.getId() + "",
                        new RequestInfo.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception error, int statusCode,
                                                       String returnData, boolean cache) {
                                if (statusCode == 200) {
                                    PointReadUnitEntity tempUnit = ModelParser.parseModel(
                                            returnData, PointReadUnitEntity.class);
                                    if (!CheckUtil.isEmpty(tempUnit) && tempUnit.CheckCode()
                                            && !CheckUtil.isEmpty(tempUnit.getData())) {
                                        unitList = tempUnit.getData();
                                        int i = unitList.size();
                                        // Each unit is written with saveOrUpdate, so fetching the
                                        // same list again updates stored rows instead of adding
                                        // new ones.
                                        if (unitList.size() > 0) {//保存单元信息到数据库
                                            for (int j = 0; j < unitList.size(); j++) {
                                                PointReadUnitEntity.saveOrUpdate(tempUnit.getData().get(j));
                                            }
                                        }
                                        updatePageTitle(pageIndex);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
            }
        } else {
            unitList = PointReadUnitEntity.getPointReadUnit(book.getId() + "");
        }
    }

    /**
     * 页面自动上滑或下一页，都需要重置页面的各种控制和状态
     */
    private void resetPlayState() {
        //重置按钮的状态
        stopAndResetButtons();
        //重置播放方式
        playType = 0;
    }

    /**
     * 重置各个操作按钮的状态和外观，声音播放停止
     */
    public void stopAndResetButtons() {
        // Stops audio and puts the book type and all three mode buttons back to their idle look,
        // but leaves playType unchanged; resetPlayState clears that as well.
        AudioPlayer.getInstance().releasePlayer();
        setBookType(-1);
        //左
        leftButton.setTextColor(getResources().getColor(R.color.pointread_txt));
        leftButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                null);
        //中
        middleButton.setTextColor(getResources().getColor(R.color.pointread_txt));
        middleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        //右
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        rightButton.setTextColor(getResources().getColor(R.color.pointread_txt));

        leftButton.setBackgroundResource(R.drawable.button_pointread_left_normal);
        rightButton.setBackgroundResource(R.drawable.button_pointread_right_normal);
        middleButton.setBackgroundResource(R.drawable.button_pointread_middle_normal);
    }

    public NetBookModel getBook() {
        return this.book;
    }

    /**
     * 初始化父视图 和 适配器
     */
    private void initHorizontalView(final int initialPage) {
        // Called from loadPointData and the reload broadcast; a new adapter is built each time and
        // the initialPage argument is not read, because the pager starts from the stored
        // pageIndex.
        if(hsAdapter != null) {
            hsAdapter = null;
        }
        // The old adapter is detached before the new one is built, so the pager never shows pages
        // from stale data.
        hsView.setAdapter(null);
        // Registers the completion callback with the player before any playback can start from
        // this pager.
        this.initAudioListener();
        hsAdapter = new TouchReadHSViewAdapter(this,
                new TouchReadHSViewAdapter.OnPageSelectListener()
                {
                    @Override
                    public void onPageSelected(int idx)
                    {
                    }
                },
                new PointReadView.OnTrackClickListener()
                {
                    @Override
                    public void onTrackClick(int position)
                    {
                        if(TouchReadActivity.this instanceof TouchReadActivity)
                        {
                            TouchReadActivity.this.onTrackSelected(position);
                        }
                    }
                });
        Log.w("initHscrollView 000");
        if(!CheckUtil.isEmpty(hsAdapter)) {
            // Tells the new adapter the stored page and sentence before it creates its pages, so
            // the restored sentence is highlighted on first display.
            hsAdapter.refreshPages(this.pageIndex, this.buttonIndex);
            hsAdapter.initPages();
        }

        hsView.setAdapter(hsAdapter);
        hsView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {//滑动状态
                    isScrolling = true;
                } else {
                    isScrolling = false;
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
                // Only user drags outside a chapter jump are handled. Each scroll step in either
                // direction stops playback and resets the mode, so audio never keeps playing while
                // the page moves.
                if (isScrolling) {//滑动状态
                    if(!isChapterJump){
                        if (lastPage > positionOffsetPixels && position != 0) { //从右到左
                            //重置声音的状态效果
                            resetPlayState();
                        } else if (lastPage < positionOffsetPixels) { //从左到右
                            //重置声音的状态效果
                            resetPlayState();
                            // A drag that uncovers position + 1 checks that page first; when it is
                            // blocked, the pay dialog opens and the method returns before lastPage
                            // is updated.
                            if(!canReadPage(position + 1)) {
                                resetPlayState();
                                showPayDialog();
                                return;
                            }
                        }
                        // A drag at the first page with a shrinking offset, or a fully zero state
                        // at page 0, counts as pulling past the start: pageIndex is clamped to 0
                        // and a "first page" toast appears.
                        if(position == 0 && lastPage > positionOffsetPixels || (lastPage == 0 && position == 0 && positionOffset == 0 && positionOffsetPixels == 0)) {
                            if(TouchReadActivity.this.pageIndex <= 0) {//最左边越界
                                TouchReadActivity.this.pageIndex = 0;
                                ToastUtil.toast("已经是第一页啦");
                            }
                        } else {
                            resetPlayState();
                        }
                        resetPlayState();
                    }
                }
                // Keeps this scroll's pixel offset for the direction test on the next callback.
                lastPage = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                //页号真正变化时才重置句子索引
                if (pageIndex != position) {
                    buttonIndex = 0;
                }
                pageIndex = position;
                if (readBook.getPage_list().size() == position) {
                    isScrolling = false;
                }
                lastPage = position;
                //更新主title
                updatePageTitle(pageIndex);
            }
        });
        // Restores the saved page, then shows its unit name in the title.
        hsView.setCurrentItem(this.pageIndex);
        //切换每一页图片时更新主标题
        updatePageTitle(this.pageIndex);
    }

    /**
     * 更新当前单元名称
     * @param cun 页索引
     */
    private void updatePageTitle(int cun) {
        // Nothing happens until both the unit list and the page list exist; requestPointReadUnits
        // calls this again once the list arrives.
        if(cun < 0 || CheckUtil.isEmpty(unitList) || CheckUtil.isEmpty(readBook) || CheckUtil.isEmpty(readBook.getPage_list())) {
            return;
        }
        // The page index must be inside page_list and its unit index, class_num minus one, inside
        // unitList. For example, class_num "3" sets unitIndex to 2 and shows the third unit's
        // name.
        if(cun <= readBook.getPage_list().size() - 1 && (Integer.parseInt(readBook.getPage_list().get(cun).getClass_num()) - 1) <= unitList.size() - 1){
            unitIndex = Integer.parseInt(readBook.getPage_list().get(cun).getClass_num()) - 1;
            titleText.setText(unitList.get(unitIndex).getName());
            unitAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Each play button calls setPlayMode with showType 1, which starts that mode or, in the
        // cases it handles, stops it when it is already running, and then logs the chosen style.
        int id = v.getId();
        if (id == R.id.pointread_back_layout) {//返回按钮
            MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_backButtonClick_click");
            // Same release and book type handling as onDestroy, done before finish.
            if (isListenType()) {
                AudioPlayer.getInstance().releasePlayer();
                setBookType(13);
            }
            if (isPracticeType()) {
                AudioPlayer.getInstance().releasePlayer();
                setBookType(7);
            }
            finish();
        } else if (id == R.id.pointread_title_layout) {//标题区域
            toggleUnitList();
        } else if (id == R.id.pointread_share_layout) {// 分享
            // The share below uses listenShareData as it is now; this new request only replaces it
            // when its callback runs.
            requestShareData();
            BaseActivity.shareListenEntityStatic(this, listenShareData, book.getId(),5, "-1");
            resetPlayState();
            MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_share_click");
        } else if (id == R.id.pointread_left) {//选中左侧
            setPlayMode("pointread_left", 1);
            statParams.put("style", "单句播放");
            MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_playButtonClick_click", statParams);
        } else if (id == R.id.pointread_right) {
            setPlayMode("pointread_right", 1);
            statParams.put("style", "政策循环");
            MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_playButtonClick_click", statParams);
        } else if (id == R.id.pointread_middle) {
            setPlayMode("pointread_middle", 1);
            statParams.put("style", "单页循环");
            MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_playButtonClick_click", statParams);
        }
    }

    /**
     * 滚动播放器页面
     *
     * @param pageIndex
     */
    public void scrollToPage(int pageIndex)
    {
        // Forwards the value unchanged to hsView.arrowScroll; the whole-book completion callback
        // calls this with 66.
        hsView.arrowScroll(pageIndex);
    }

    /**
     * 点读单句切换
     */
    public void onTrackSelected(int position) {
        // A second tap on the current sentence passes showType 1, which in practice mode with
        // playType 0 stops playback. A tap on another sentence passes showType 0, which always
        // restarts from the new sentence.
        if (buttonIndex == position) {
            buttonIndex = position;
            setPlayMode("pointread_left", 1); //点读单句 左侧
        }else {
            buttonIndex = position;
            setPlayMode("pointread_left", 0); //点读单句 左侧
        }
    }

    /**
     * The playType parameter hides the field; the mode string selects the branch, and
     * this.playType holds the previous mode that the toggles read before it is overwritten.
     * "pointread_left"/"danju" is single sentence, "pointread_right"/"quanshu" whole book,
     * "pointread_middle"/"danye" page loop. showType 1 is a button press, 0 is a sentence tap, and
     * other values only change the button look.
     */
    public void setPlayMode(String playType, int showType) {
        Log.d(this.playType + "showType::" + buttonIndex + playType + showType);
        if (playType.compareTo("pointread_left") == 0 || playType.compareTo("danju") == 0) {//单句
            leftButton.setTextColor(getResources().getColor(R.color.white));
            leftButton.setBackgroundResource(R.drawable.button_pointread_left_choose);

            middleButton.setTextColor(getResources().getColor(R.color.pointread_txt));
            middleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            middleButton
                    .setBackgroundResource(R.drawable.button_pointread_middle_normal);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            rightButton.setTextColor(getResources().getColor(R.color.pointread_txt));
            rightButton
                    .setBackgroundResource(R.drawable.button_pointread_right_normal);
            // In practice mode, pressing single sentence while already in single sentence mode
            // stops audio and returns the left button to idle; in other cases the current
            // sentence's time range is played.
            if (showType == 1) {
                if(isPracticeType()) {
                    if(this.playType == 0) {
                        setBookType(-1);
                        AudioPlayer.getInstance().releasePlayer();
                        leftButton.setTextColor(getResources().getColor(R.color.pointread_txt));
                        leftButton.setBackgroundResource(R.drawable.button_pointread_left_normal);
                        leftButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                null);
                    } else {
                        AudioPlayer.releasePlayer();
                        playTrackSegment(this.pageIndex, this.buttonIndex);
                        leftButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                                null, null);
                    }
                } else {
                    leftButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                            null, null);
                    playTrackSegment(this.pageIndex, this.buttonIndex);
                }
            } else if (showType == 0) {
                AudioPlayer.releasePlayer();
                playTrackSegment(this.pageIndex, this.buttonIndex);
                leftButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                        null, null);
            } else {
                leftButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                        null, null);
            }
            // Single sentence mode is recorded as 0 whatever branch ran above.
            this.playType = 0;

        } else if (playType.compareTo("pointread_right") == 0 || playType.compareTo("quanshu") == 0) {//整本书循环
            leftButton.setTextColor(getResources().getColor(R.color.pointread_txt));
            leftButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            leftButton.setBackgroundResource(R.drawable.button_pointread_left_normal);
            middleButton.setTextColor(getResources().getColor(R.color.pointread_txt));
            middleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            middleButton
                    .setBackgroundResource(R.drawable.button_pointread_middle_normal);
            rightButton.setTextColor(getResources().getColor(R.color.white));
            rightButton.setBackgroundResource(R.drawable.button_pointread_right_choose);
            // In listen mode, pressing whole book while already in it stops playback; in any other
            // case playback starts from the current page, and playType ends at 2.
            if (showType == 1) {
                Log.d(this.playType + "showType::" + "000" + playType + showType);
                if (isListenType()) {
                    if (this.playType == 2) { //已是该模式则停止
                        Log.d(this.playType + "showType::" + "001" + playType + showType);
                        rightButton.setTextColor(getResources().getColor(R.color.pointread_txt));
                        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                null);
                        rightButton.setBackgroundResource(R.drawable.button_pointread_right_normal);
                        AudioPlayer.getInstance().releasePlayer();
                        setBookType(-1);
                    } else {
                        rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                                null, null);
                        this.playType = 2;
                        playBookFrom(this.pageIndex, this.readBook.getMp3BeanList(bookPath + "mp3/"));
                    }
                } else {
                    Log.d(this.playType + "showType::" + "002" + playType + showType);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                            null, null);
                    this.playType = 2;
                    playBookFrom(this.pageIndex, this.readBook.getMp3BeanList(bookPath + "mp3/"));
                }
                this.playType = 2;
                Log.d(this.playType + "showType::" + "003" + playType + showType);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                        null, null);
            }

        } else if (playType.compareTo("pointread_middle") == 0 || playType.compareTo("danye") == 0) {//单页循环
            leftButton.setTextColor(getResources().getColor(R.color.pointread_txt));
            leftButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            leftButton.setBackgroundResource(R.drawable.button_pointread_left_normal);
            middleButton.setTextColor(getResources().getColor(R.color.white));
            middleButton.setBackgroundResource(R.drawable.button_pointread_middle_choose);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            rightButton.setTextColor(getResources().getColor(R.color.pointread_txt));
            rightButton
                    .setBackgroundResource(R.drawable.button_pointread_right_normal);
            Log.d(this.playType + "pointread_middle::" + "000" + playType + showType);

            // In listen mode a page loop press only stops audio and resets the middle button; in
            // practice mode it toggles like the other buttons; in any other mode it sets book type
            // 0 and plays the page from the current sentence.
            if (showType == 1) {
                if (isListenType()) {
                    Log.d(this.playType + "pointread_middle::" + "001" + playType + showType);
                    AudioPlayer.getInstance().releasePlayer();
                    this.playType = 1; //替换原播放类型
                    setBookType(-1);
                    middleButton.setTextColor(getResources().getColor(R.color.pointread_txt));
                    middleButton.setBackgroundResource(R.drawable.button_pointread_middle_normal);
                    middleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            null);
                }else if (isPracticeType()) {
                    if(this.playType == 1) {
                        Log.d(this.playType + "pointread_middle::" + "001" + "000" + playType + showType);
                        AudioPlayer.getInstance().releasePlayer();
                        setBookType(-1);
                        middleButton.setTextColor(getResources().getColor(R.color.pointread_txt));
                        middleButton.setBackgroundResource(R.drawable.button_pointread_middle_normal);
                        middleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                null);
                    } else {
                        Log.d(this.playType + "pointread_middle::" + "002" + playType + showType);
                        AudioPlayer.getInstance().releasePlayer();
                        this.playType = 1; //替换原播放类型
                        playSingleMp3(this.pageIndex,this.buttonIndex);
                        middleButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                                null, null);
                    }
                }else {
                    Log.d(this.playType + "pointread_middle::" + "003" + playType + showType);
                    this.setBookType(0);
                    this.playType = 1; //替换原播放类型
                    playSingleMp3(this.pageIndex, this.buttonIndex);
                    middleButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                            null, null);
                }
            } else {
                middleButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.diandu), null,
                        null, null);
            }
            Log.d(this.playType + "pointread_middle::" + "004" + playType + showType);
            // Page loop mode is recorded as 1 on every path of this branch.
            this.playType = 1;
        }
    }


    /**
     * 切换章节列表
     */
    private void toggleUnitList() {
        // Any exception while building or showing the popup is caught and printed, leaving the
        // screen as it was.
        try {
            if (isFinishing() || isBusy) {
                return;
            }
            if (!CheckUtil.isEmpty(popupWindow) && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_openUnitList_click");
                if (CheckUtil.isEmpty(popupWindow)) {
                    initPopupWindow();
                }
                // Dims the main window while the list is shown; the popup's dismiss listener sets
                // the alpha back to 1.
                setWindowAlpha(150);
                if (!CheckUtil.isEmpty(popupWindow)) {
                    popupWindow.showAsDropDown(titleLayout, 0, 0);
                }
                if (!CheckUtil.isEmpty(unitAdapter)) {
                    // The adapter gets the current list each time, because unitList may have
                    // arrived from the network after the popup was built.
                    unitAdapter.setUnits(unitList);
                    unitAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化单元列表
     */
    public void initPopupWindow() {
        // Each call inflates a new view and builds a new adapter and window, replacing any earlier
        // ones.
        popupView = LayoutInflater.from(this).inflate(
                R.layout.pointread_list_popupwindow_layout, null);
        unitAdapter = new PointReadPopAdapter(this,new PointReadPopAdapter.PopItemListener() {

            @Override
            public void onItemClick(int position) {
                MobclickAgent.onEvent(TouchReadActivity.this, "pointRead_chapterSelection_click");
                // Jumps first, then closes the popup and clears isChapterJump, so the flag stays
                // set only during the jump itself.
                selectChapter(position);
                if (!CheckUtil.isEmpty(popupWindow) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    isChapterJump = false;
                }
            }

            @Override
            public void onLockedClick() {
                Intent i = new Intent(TouchReadActivity.this, PayActivity.class);
                i.putExtra("pay_book_id", book.getId());
                i.putExtra("is_from", 4);
                startActivityForResult(i, REQUEST_PAY);
            }
        });
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // An outside-touchable, focusable window lets a touch outside close the list, and closing
        // it restores the window alpha.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
        unitListView = (ListView) popupView.findViewById(R.id.pointread_listview);
        unitListView.setAdapter(unitAdapter);
        unitAdapter.setUnits(unitList);
        // 显示动画
        popupWindow.setAnimationStyle(R.style.Music_Animation);
    }

    /**
     * 修改主窗口的透明度
     *
     * @param transparentValue
     */
    public void setWindowAlpha(float transparentValue) {
        // The value is written straight into the window attributes without any range check.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = transparentValue;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * 点击章节跳转到该章节的页面
     */
    private void selectChapter(int position) {
        // Positions outside the list are ignored. The title is updated even when the same unit is
        // chosen again, but only a different unit moves the pager.
        if(CheckUtil.isEmpty(unitList) || position >= unitList.size()) {
            return ;
        }

        titleText.setText(unitList.get(position).getName());
        if (position != unitIndex) {
            resetPlayState();
            this.unitIndex = position;
            // The unit's first page comes from the catalogue entry at the same position; the
            // sentence is reset only when that page differs from the current one.
            int pindex = Integer.parseInt(readBook.getCatagroy().get(position).getPage_list_index());
            if (this.pageIndex != pindex) {
                this.pageIndex = pindex;
                this.buttonIndex = 0;
            }
            // Set before the non-animated jump so that onPageScrolled skips its reset and pay
            // check during the move.
            isChapterJump = true;
            hsView.setCurrentItem(this.pageIndex, false);
        }
    }

    /**
     * 获取某页的数据
     */
    public TouchBookModel.PageListBean getPageItem(int pageIndex) {
        // pageIndex must lie inside page_list; the method returns null only when the book, its
        // page list or that entry is empty.
        if(!CheckUtil.isEmpty(readBook) && !CheckUtil.isEmpty(readBook.getPage_list())
        && !CheckUtil.isEmpty(readBook.getPage_list().get(pageIndex))) {
            return readBook.getPage_list().get(pageIndex);
        }
        return null;
    }

    /**
     * 获取某页图片的完整路径
     */
    public String getImageUrl(int pageIndex) {
        // Builds bookPath + "img/" + the encoded image name, or returns "" when the page is
        // unavailable; getImagePath below returns the same path relative to bookPath.
        if(!CheckUtil.isEmpty(readBook) && !CheckUtil.isEmpty(readBook.getPage_list())
                && !CheckUtil.isEmpty(readBook.getPage_list().get(pageIndex))) {
            return bookPath + "img/" + Mp3NameFormatter.encodeFileName(readBook.getPage_list().get(pageIndex).getImg_name());
        }
        return "";
    }
    public String getImagePath(int pageIndex) {
        if(!CheckUtil.isEmpty(readBook) && !CheckUtil.isEmpty(readBook.getPage_list())
                && !CheckUtil.isEmpty(readBook.getPage_list().get(pageIndex))) {
            return "img/" + Mp3NameFormatter.encodeFileName(readBook.getPage_list().get(pageIndex).getImg_name());
        }
        return "";
    }

    /**
     * 获取某页音频的完整路径
     */
    public String getMp3Url(int pageIndex) {
        if(!CheckUtil.isEmpty(readBook) && !CheckUtil.isEmpty(readBook.getPage_list())
                && !CheckUtil.isEmpty(readBook.getPage_list().get(pageIndex))) {
            // Same pattern for audio: bookPath + "mp3/" + the encoded mp3 name of the page, or ""
            // when the page is unavailable.
            return bookPath + "mp3/" + Mp3NameFormatter.encodeFileName(readBook.getPage_list().get(pageIndex).getMp3().getName());
        }
        return "";
    }

    /**
     * Replaced on each initHorizontalView call; only onItemCompleted does work, and the other
     * callbacks return false.
     */
    public AudioPlayer.PlayerCallback audioListener = null;
    public void initAudioListener(){
        audioListener = new AudioPlayer.PlayerCallback() {
            @Override
            public boolean onPrepared2(boolean paramBoolean) {
                return false;
            }

            @Override
            public boolean onItemStarted(int playingIndex) {
                return false;
            }

            @Override
            public boolean onItemCompleted(int playingIndex) {
                if(CheckUtil.isEmpty(TouchReadActivity.this)) {
                    AudioPlayer.getInstance().releasePlayer();
                    setBookType(-1);
                    return false;
                }
                // Single sentence and page loop modes stop after one item: the book type is
                // cleared and true is returned.
                if(TouchReadActivity.this.playType <= 1) {
                    setBookType(-1);
                    return true;
                }
                Log.d(TouchReadActivity.this.pageIndex + ":::" + "audioPlayEnd::001:");
                Log.d((getBookType() == 1) + ":::" + "audioPlayEnd:::"+PreferencesUtil.getPreferences("TOUCH_POINTREADTYPE"+book.getId()+userId,0));
                // In whole-book mode with book type 1, an index past the mp3 list wraps to page 0.
                // An index still within the list moves on to the next page if canReadPage allows
                // it, or otherwise stops and opens the pay dialog. When the book type is not 1, a
                // pageIndex past the list resets to page 0 with book type 13.
                if (getBookType() == 1 && playingIndex >= readBook.getMp3BeanLists().size()) {
                    TouchReadActivity.this.pageIndex = 0;
                    TouchReadActivity.this.unitIndex = 0;
                    TouchReadActivity.this.buttonIndex = 0;
                    TouchReadActivity.this.hsView.setCurrentItem(pageIndex, false);
                } else if (getBookType() == 1
                        && playingIndex + 1 <= readBook.getMp3BeanLists().size()) {
                    if (!canReadPage(pageIndex + 1)) {
                        resetPlayState();
                        showPayDialog();
                    } else {
                        pageIndex++;
                        buttonIndex = 0;
                        TouchReadActivity.this.scrollToPage(66);
                        setBookType(1);
                    }
                } else if (pageIndex >= readBook.getMp3BeanLists().size()) {
                    pageIndex = 0;
                    buttonIndex = 0;
                    setBookType(13);
                }
                return false;
            }

            @Override
            public boolean onStopped(boolean arg0) {
                return false;
            }

        };
        // The callback is registered and the book type cleared before any playback starts.
        AudioPlayer.getInstance().setActivity(this);
        AudioPlayer.getInstance().setCallback(audioListener);
        setBookType(-1);
    }

    /**
     * 整本播放
     */
    public void playBookFrom(int pageIndex, List<TouchBookModel.PageListBean.Mp3Bean> bookBeanList) {
        Log.w(pageIndex + ":::" + "audioPlayEnd:: playAllBook" + bookBeanList.size());
        // A start page past the list wraps to 0: with 20 entries, page 20 restarts the book from
        // the first page and first sentence.
        if (pageIndex >= bookBeanList.size()) {
            this.pageIndex = 0;
            buttonIndex = 0;
            pageIndex = 0;
        }
        playType = 2;
        setBookType(1);
        // Whole-book playback starts at the given page's position in the list, with playType 2 and
        // book type 1 already set for the completion callback.
        AudioPlayer.getInstance().playBeanList(playType, pageIndex, bookBeanList,this);
    }

    /**
     * 单页播放
     */
    public void playSingleMp3(int muiscIndex, final int buttonIndex) {
        // The player's list is filled lazily when it is empty, for example after the player was
        // released.
        if (CheckUtil.isEmpty(AudioPlayer.getInstance().getBeanList())) {
            AudioPlayer.getInstance().setBeanList(readBook.getMp3BeanList(bookPath + "mp3/"));
        }
        // No audio means an empty list, an index past the list, or a current page whose mp3 name
        // ends with "/empty.mp3". The last check uses the field pageIndex, not muiscIndex. In
        // these cases a toast is shown and the buttons are reset.
        if (CheckUtil.isEmpty(AudioPlayer.getInstance().getBeanList())
                || muiscIndex >= AudioPlayer.getInstance().getBeanList().size() || (!CheckUtil.isEmpty(AudioPlayer.getInstance().getBeanList())
                && readBook.getMp3BeanLists().get(pageIndex).getName().endsWith("/empty.mp3"))) {
            ToastUtil.superToast(TouchReadActivity.this, "当前页无此音频");
            stopAndResetButtons();
        } else {
            playType = 1;
            Log.w(playType + ":::" + "playSingleMp3:: playAllBook" + muiscIndex);
            setBookType(0);
            //获取开始时间
            double startTime = Double.parseDouble(getPageItem(this.pageIndex).getTracks().get(buttonIndex).getStart_time())*1000;

            AudioPlayer.getInstance().playBeanFrom(playType, muiscIndex,startTime);
        }
    }

    /**
     * 跟随mp3播放时，对句子分区间进行播放操作
     *
     * @param muiscIndex
     * @param buttonIndex
     */
    public void playTrackSegment(int muiscIndex, final int buttonIndex) {
        if (CheckUtil.isEmpty(AudioPlayer.getInstance().getBeanList())) {
            AudioPlayer.getInstance().setBeanList(readBook.getMp3BeanList(bookPath + "mp3/"));
        }
        // The no-audio checks are the same as in playSingleMp3, and the logged values do not
        // affect them.
        if (CheckUtil.isEmpty(AudioPlayer.getInstance().getBeanList())
                || muiscIndex >= AudioPlayer.getInstance().getBeanList().size() ||(!CheckUtil.isEmpty(AudioPlayer.getInstance().getBeanList())
                && readBook.getMp3BeanLists().get(pageIndex).getName().endsWith("/empty.mp3"))) {
            Log.d("playSingleMp3Time" + muiscIndex + ":::" + AudioPlayer.getInstance().getBeanList().size() + ":::" + (AudioPlayer.getInstance().getBeanList().size() - 1 <=muiscIndex));
            ToastUtil.superToast(TouchReadActivity.this, "当前页无此音频");
            stopAndResetButtons();
        } else {
            playType = 0;
            setBookType(0);
            //获取切割区间
            double startTime = Double.parseDouble(getPageItem(this.pageIndex).getTracks().get(buttonIndex).getStart_time())*1000;
            double endTime = Double.parseDouble(getPageItem(this.pageIndex).getTracks().get(buttonIndex).getEnd_time())*1000;
            AudioPlayer.getInstance().playBeanRange(playType, muiscIndex,startTime,endTime);
        }

    }

    // 广播接收器
    public class TouchReadBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other books are ignored by comparing the book id in the "msg" extra
            // with this screen's book.
            String msg = intent.getAction();
            NetBookModel readLibBean = (NetBookModel) intent.getSerializableExtra("msg");
            //接收到更新列表的广播后,先判断是否是当前课本
            if (!CheckUtil.isEmpty(readLibBean)
                    && readLibBean.getId().equals(book.getId())) {
                if (msg.compareTo(AppConstants.ACTION_TOUCHPOINTREAD) == 0) {
                    // Reloads the data file from the same path onCreate used, replaces the
                    // player's list, then rebuilds the views, the unit popup and the pager in that
                    // order.
                    readBook = TouchBookModel.loadReadBook(book.isEncrypt(),bookPath + Mp3NameFormatter.getFileName(book.isEncrypt(),
                            0));

                    AudioPlayer.getInstance().setBeanList(readBook.getMp3BeanList(bookPath + "mp3/"));

                    initViews();
                    initPopupWindow();
                    initHorizontalView(0);

                }
            }
        }
    }
    /**
     * 处理返回按键数据
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key press finishes the screen directly, so the empty onBackPressed is
        // never reached from here; onDestroy then handles releasing audio. Repeated key events go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int pendingCount = 0;
    /** 使用handle定时更新播放进度 **/
    private Handler handler = new Handler(){
        // 0x01 polls the player's progress when a media player exists; 0x02 opens the pay dialog.
        // Any other message, such as the 0 sent from onCreate, only starts the loop.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0x01:
                    //是否已经销毁播放器
                    if(!CheckUtil.isEmpty(AudioPlayer.getInstance().getMediaPlayer())) {
                        AudioPlayer.getInstance().checkProgress();
                    }
                    break;
                case 0x02:
                    // Returns before the reschedule step, so this message does not add a second
                    // polling message.
                    showPayDialog();
                    return;
                default:
                    break;
            }
            // Every handled 0x01 or default message reposts 0x01 after 30 ms, keeping one polling
            // message pending until onDestroy clears handler.
            if (!CheckUtil.isEmpty(handler)) {
                handler.sendEmptyMessageDelayed(0x01, 30);
            }
        }

        ;
    };

}
