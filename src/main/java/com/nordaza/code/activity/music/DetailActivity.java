/*
 * Plays the audio units of a listening textbook with a scrolling lyric view, a selectable play
 * list and a pay prompt for units that are not free. Startup goes through config, which reads
 * intent extras and stored state, registers the broadcast receivers and calls loadMapXml. That
 * method reads the book's local map.xml, or offers a download after which MusicBroadcast calls it
 * again; it then merges free flags from the cached or fetched play list, picks a start unit and
 * binds UnitMusicService. The service's broadcasts drive the timer, seek bar and lyric highlight
 * through ProgressReceiver, and user taps go back to the service. Position, mode and unit
 * selections are saved in onPause, and several fields are static, so they outlive a single screen
 * instance.
 */
package com.nordaza.code.activity.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.alarm.DeskClockMainActivity;
import com.nordaza.code.activity.music.adapter.LyricAdapter;
import com.nordaza.code.activity.music.adapter.PlayListAdapter;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.BookDB.UserUnitMusicDB;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.musicentity.LyricLoadHelper;
import com.nordaza.code.model.musicentity.LyricSentence;
import com.nordaza.code.model.musicentity.MusicPlayList;
import com.nordaza.code.model.musicentity.MusicUnitEntity;
import com.nordaza.code.model.musicentity.UserUnitMusicListDB;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.code.widget.XListView;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the title, back, share, mode, previous, play or pause,
 * next and alarm views; onClick dispatches on the view id.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Same value as the literal request code passed to startActivityForResult when PayActivity is
     * opened from the list or from the pay dialog.
     */
    public static final int PAY_REQUEST_CODE = 1;
    /**
     * Boolean intent extra read in config; when true, startup jumps to the unit named by
     * POINTREAD_UNIT_NAME_KEY instead of restoring the last saved position.
     */
    public static final String POINTREAD_TO_LISTEN_KEY = "pointread_to_listen";
    public static final String POINTREAD_UNIT_NAME_KEY = "pointread_unit_name";
    /**
     * Static, so the mode carries over to the next screen instance; onPause saves it per user and
     * restoreLastPlayback restores it, and switchPlayMode toggles only between the two listed
     * values.
     */
    private static int musicMode = 1; // 0为 单一循环 1为 列表循环
    /**
     * Set from the "alarm" intent extra; it is cleared once playback has been started for the
     * alarm (handler message 0 or onResume) and again in onDestroy.
     */
    private static boolean fromAlarm = false;
    /**
     * 音频bean集合
     */
    private List<MusicUnitEntity> unitList = null;
    /**
     * 初始化时播放音频的下标
     */
    private int lastPlayIndex = 0;

    /**
     * Header row of the lyric list that shows the book cover image loaded in initViews.
     */
    private View headView = null;

    /**
     * Created lazily by loadLyricsFor the first time a lyric file parses to a non-empty list;
     * later units reuse it through setData.
     */
    private LyricAdapter lyricAdapter = null;
    // 音频列表弹窗
    public static PopupWindow musicListPopup = null;
    /**
     * Set whenever playback is paused to open the pay screen, the pay dialog or the alarm screen;
     * the pay dialog's cancel button resumes the service only while this is true, then clears it.
     */
    private boolean pausedForPay = false;
    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy; playUnit,
     * initPlayback and handler message 0 act on the service only while it holds.
     */
    private boolean serviceBound = false;
    /**
     * Loaded from the "is_first_into_listen" preference; the listening guide overlay is shown
     * once, after which both this field and the preference become false.
     */
    private boolean firstIntoListen = true;
    private int pendingIndex = 0;
    /**
     * Static ids filled in config; userId comes from the logged-in token and listenBookId from the
     * stored listening book, and both feed the database queries and file paths below.
     */
    private static String userId = "";
    private static String listenBookId = "";
    /**
     * Static reference obtained from the service binder in onServiceConnected; most callers test
     * it for emptiness before use because it stays empty until the asynchronous bind completes.
     */
    private static UnitMusicService musicService = null;// 音频服务
    /**
     * Saved playback records for the user; restoreLastPlayback only looks at the first entry.
     */
    private static List<UserUnitMusicDB> userMusicRecords = null;
    /**
     * Per-unit id and free flag, first filled from the cached MusicPlayList table in config and
     * replaced by the network play list in loadPlayList; sortByFreeStatus copies its flags onto
     * unitList.
     */
    private List<MusicUnitEntity> localUnits = new ArrayList<>();

    /**
     * Its max and progress are whole seconds, while currentPosition and totalDuration are
     * milliseconds, so every update divides by 1000.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;

    /**
     * Relative to the library home directory, for example appId "7" and book "12" give
     * "appid_7_bookid_12/map.xml"; UnitXML reads the unit list through this relative form.
     */
    private static String mapXmlRelativePath = "";
    /**
     * Home directory plus mapXmlRelativePath; loadMapXml checks this path for existence before
     * reading.
     */
    private static String mapXmlFullPath = "";
    /**
     * Folder prefix that prepareUnitPaths puts in front of each unit's mp3, lrc and image path,
     * e.g. home + "appid_7_bookid_12/" + "u1.mp3".
     */
    private static String unitBaseDir = "";
    /**
     * When true, loadLyricsFor skips opening the mp3 to measure its length; restoreLastPlayback
     * sets it because the saved record already holds a duration, and it is static so it carries
     * over between instances.
     */
    private static boolean durationLoaded = false;

    /**
     * 当前总时长
     */
    private long totalDuration = 0;
    /**
     * 当前播放到的时间点
     */
    private long currentPosition = 0;

    /**
     * Index into unitList of the current unit; it is reset by initPlayback, the navigation methods
     * and the service's action_update_current_music broadcast.
     */
    private int playIndex = 0;

    /**
     * Becomes false only when map.xml was missing and a download was offered; resumePlayback then
     * starts from the first unit rather than waiting.
     */
    private boolean loadedLocally = true;


    /**
     * 歌词列表
     */
    private XListView lyricList = null;

    /**
     * Container of the lyric list from the layout; it is looked up but not otherwise used in this
     * class.
     */
    private RelativeLayout lyricListLayout = null;

    /**
     * Content view of the play-list popup; playListView and the select-all controls are found
     * inside it, not in the activity layout.
     */
    private View popupView2 = null;


    private LinearLayout titleLayout = null; // 标题布局
    private LinearLayout backLayout = null; // 返回布局
    private LinearLayout controlLayout = null;
    private TextView titleText = null;

    private ImageView modeIv = null;
    private ImageView previousIv = null;
    private ImageView shareIv = null;
    private ImageView startStopIv = null;
    private ImageView nextIv = null;
    private ImageView alarmClockIv = null;

    private ListView playListView = null;
    private TextView allSelectedTv = null;
    private ImageView popupDismissIv = null;

    /**
     * Mirrors whether every unit in unitList has isSelect set; updateSelectAllIcon draws the
     * checked or unchecked icon from it, and the select-all row toggles it.
     */
    private boolean allSelected = true;
    /**
     * Built in setupPlayListAdapter once unitList is known, so code that can run earlier checks it
     * for emptiness.
     */
    private PlayListAdapter listenListAdapter = null;
    /*音频广播*/
    private MusicBroadcast musicBroadcast = new MusicBroadcast();
    /**
     * 存放本地播放列表数据集合
     */
    private List<MusicPlayList> playLists = new ArrayList<>();

    /**
     * Static cache used only by getInstance.
     */
    private static DetailActivity instance = null;
    /**
     * Application id from server config; it is part of every book folder name, both in the map.xml
     * path and in unitBaseDir.
     */
    private static String appId = ServerConfig.getInstance().applicationId;
    private boolean pointreadToListen = false;  //是否需要点读跳转来的
    private String pointreadUnitName = "";  //点读单元数据
    /**
     * Computed by isUnitLocked for the point-read unit; when false resumePlayback shows the pay
     * dialog instead of playing.
     */
    private boolean canPlayFree = true; //是否可以免费试听
    /**
     * Price shown in the pay dialog, taken from the stored listening book in config.
     */
    private String price = "0";
    /**
     * Set by the service's action_show_pay_hint broadcast; while true, a refreshed purchase in
     * retrieveBookInfo advances to the next unit, and cancelling the dialog or returning with
     * result 1 restarts from unit 0.
     */
    public boolean payHintPending = false;
    /**
     * Default pay dialog texts; config swaps in the point-read variants when the screen was opened
     * from point reading.
     */
    private String payHintText = " 您可以继续体验免费音频";
    private String payHintSubText = "或  听整本课文音频, 只需支付:";
    private String payButtonText = "前往支付";
    private String cancelButtonText = "继续体验";
    /**
     * Index found by findPointreadIndex; resumePlayback moves playIndex here when the point-read
     * unit may be played.
     */
    private int pointreadIndex = 0;

    /**
     * Returns the cached static instance and constructs one on the first call; nothing else in
     * this class assigns instance, so it is not the object created by the system for onCreate.
     */
    public static DetailActivity getInstance() {
        if (instance == null) {
            instance = new DetailActivity();
        }
        return instance;
    }

    /**
     * 绑定音频服务
     */
    private void bindMusicService() {
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // onServiceConnected, so serviceBound is still false right after this call.
        Intent musicService = new Intent(this, UnitMusicService.class);
        bindService(musicService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the static musicService reference is left as it was.
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be UnitMusicService.ServiceBinder, otherwise the cast throws.
            musicService = ((UnitMusicService.ServiceBinder) service).getService();
            serviceBound = true;
            // The play list is handed over only once unitList has been loaded from map.xml; an
            // empty list leaves the service without units.
            if (!CheckUtil.isEmpty(unitList) && !CheckUtil.isEmpty(musicService)) {
                // Passes the restored unit index, start position in milliseconds and loop mode so
                // the service can resume where the user left off.
                musicService.setPlaylist(unitList, playIndex, currentPosition, musicMode);
                musicService.setPlaying(false);
                musicService.setSelectedOnly(hasBought);
                // An alarm launch posts message 0 to start playing at once; otherwise message 1
                // shows the first-use guide or resumes, unless the guide was already dismissed.
                // Posting defers that work until after this callback returns.
                if (fromAlarm) {
                    messageHandler2.sendMessage(messageHandler2.obtainMessage(0));
                } else if (!guideDismissed) {
                    messageHandler2.sendMessage(messageHandler2.obtainMessage(1));
                }
            }
        }
    };
    /**
     * Set when the guide overlay is tapped away or initPlayback resumes directly;
     * serviceConnection skips message 1 while it is true, and message 1 clears it after resuming.
     */
    private boolean guideDismissed = false;

    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, so these
     * messages run on the UI thread and may touch views.
     */
    Handler messageHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: {
                    // Play state 1 is the playing state (togglePlayPause pauses on it), so this
                    // starts playback only when the service is idle or paused and is bound.
                    if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() != 1 && serviceBound) {
                        // From state 0 togglePlayPause starts the unit and from state 2 it
                        // resumes; markPlaying then flags the row as playing.
                        togglePlayPause(playIndex);
                        markPlaying(playIndex);
                        fromAlarm = false;
                    }
                }
                break;
                case 1: {
                    Log.w("what=== 1");
                    // The first ever entry shows the guide overlay instead of playing; its click
                    // handler in initViews calls resumePlayback.
                    if (firstIntoListen) {
                        firstIntoListen = false;
                        findViewById(R.id.listen_guide_layout).setVisibility(View.VISIBLE);
                        PreferencesUtil.putPreferences("is_first_into_listen", false);
                    } else {
                        resumePlayback();
                        guideDismissed = false;
                    }
                }
                break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: window flags are set before the content view, retrieveBookInfo starts the
        // asynchronous purchase refresh, and config must run after setContentViewPlain because
        // initViews looks up views in that layout.
        super.onCreate(savedInstanceState);
        configureActivity();
        retrieveBookInfo();
        setContentViewPlain(R.layout.detail_layout);
        countUp2(this, String.valueOf(NetBookModel.getListenBookId()), "3");
        config();

    }

    private void configureActivity() {
        // Keeps the screen on and lets the window turn the screen on and appear above the keyguard
        // and lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Left empty; the title bar views are wired in initViews instead.
     */
    @Override
    protected void initTitleBar() {
    }

    /**
     * 配置基本参数
     */
    private void config() {
        // These reads come before initViews because initViews prefixes bookPhotoUrl with the file
        // server URL and loads the cover image from it.
        firstIntoListen = PreferencesUtil.getPreferences("is_first_into_listen", true);
        bookPhotoUrl = NetBookModel.getListenBookPhoto();
        fromAlarm = getIntent().getBooleanExtra("alarm", false);

        initViews();
        initPopupWindow();
        fromAlarm = getIntent().getBooleanExtra("alarm", false);
        listenBookId = String.valueOf(NetBookModel.getListenBookId());
        userId = Token.getInstance().userMsgModel.id;
        // hasBought is true only when the stored flag is exactly "1"; retrieveBookInfo recomputes
        // it after the server refresh.
        hasBought = "1".compareTo(NetBookModel.getListenBookHasBuy()) == 0;
        price = NetBookModel.getListenBookPrice();
        pointreadToListen = getIntent().getBooleanExtra(POINTREAD_TO_LISTEN_KEY, false);
        pointreadUnitName = getIntent().getStringExtra(POINTREAD_UNIT_NAME_KEY);
        // Point-read entries use a different pay prompt wording and a plain cancel label.
        if (pointreadToListen) {
            payHintText = "当前为体验模式";
            payHintSubText = "听整本课文音频, 只需支付 :";
            payButtonText = "前往支付";
            cancelButtonText = "取消";

        }
        // Rebuilds localUnits from the cached play list so free flags are available even without
        // network; only the unit id and is_free are copied.
        playLists = MusicPlayList.selectAll(listenBookId);
        localUnits.clear();
        if (!CheckUtil.isEmpty(playLists)) {
            for (int i = 0; i < playLists.size(); i++) {
                MusicUnitEntity entity = new MusicUnitEntity();
                entity.setId(playLists.get(i).getUnit_id());
                entity.setIs_free(playLists.get(i).getIs_free());
                localUnits.add(entity);
            }
        }
        // Loaded before loadMapXml, because restoreLastPlayback may run synchronously inside it.
        userMusicRecords = UserUnitMusicDB.selectMode(userId);
        // Example: appId "7" and listenBookId "12" give "appid_7_bookid_12/map.xml".
        mapXmlRelativePath = "appid_" + appId + "_bookid_" + listenBookId + "/" + "map.xml";
        mapXmlFullPath = KutingshuoLibrary.getInstance().getHomeDir() + mapXmlRelativePath;
        // Receivers are registered before map.xml is loaded so the download-finished broadcast and
        // the service's progress broadcasts are not missed.
        registerReceivers();
        loadMapXml(mapXmlFullPath);
        // Only the failure callback does anything, showing a toast; the other two are empty.
        downloadCallback = new FileLoadInfo.DownLoadFileInterface() {

            @Override
            public void getUnitSencentdataMsg(String path) {
            }

            @Override
            public void dialogNetStatusDialog(Context context, String str) {
                ToastUtil.toast("下载失败,请重新下载!");
            }

            @Override
            public void fragmengSendBroadcast(ReadBook book) {
            }
        };
    }

    /**
     * 获取播放列表的收费信息，mode 为 1 时加载完成后开始播放
     */
    private void loadPlayList(final int mode) {
        // Online, the server list replaces the cache and playback starts after the response when
        // mode is 1; offline, mode 1 plays from the cached localUnits if there are any.
        if (isNetworkAvailable(this)) {
            NetLoading.getInstance().getPlayList(this, listenBookId, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception mException, int stateCode, String responseString, boolean isHitCache) {
                    // Responses that are not HTTP 200 or that carry an empty list leave localUnits
                    // and the cache unchanged, and with mode 1 nothing is started.
                    if (stateCode == 200) {
                        MusicUnitEntity audioBookEntity = ModelParser.parseModel(responseString, MusicUnitEntity.class);
                        if (!CheckUtil.isEmpty(audioBookEntity) && !CheckUtil.isEmpty(audioBookEntity.getData()) && !CheckUtil.isEmpty(audioBookEntity.getData().getList())) {
                            localUnits.clear();
                            localUnits.addAll(audioBookEntity.getData().getList());
                            // The cache is rewritten before sorting so the next offline start sees
                            // the same free flags.
                            savePlayList();
                            sortByFreeStatus();
                            if (mode == 1) startPlayback();
                        }
                    }
                }
            });
        } else {
            // Offline path: the saved playback records are reloaded before restoreLastPlayback
            // reads them.
            userMusicRecords = UserUnitMusicDB.selectMode(userId);
            if (mode == 1 && !CheckUtil.isEmpty(localUnits)) {
                sortByFreeStatus();
                startPlayback();
            }
        }
    }

    /**
     * 存储MusicPlayList数据表
     */
    private void savePlayList() {
        // All rows for this book are deleted first, so the table mirrors the latest response and
        // no longer lists units the server dropped.
        MusicPlayList.delPlaylist(listenBookId);
        if (!CheckUtil.isEmpty(localUnits)) {
            for (int i = 0; i < localUnits.size(); i++) {
                MusicPlayList musicPlayList = new MusicPlayList();
                musicPlayList.setUnit_id(localUnits.get(i).getId());
                musicPlayList.setMp3(localUnits.get(i).getMp3());
                musicPlayList.setLrc(localUnits.get(i).getLrc());
                musicPlayList.setIs_free(localUnits.get(i).getIs_free());
                musicPlayList.setListen_bookid(listenBookId);
                // Each row is tagged with the logged-in user's id along with the book id.
                musicPlayList.setStudent_id(Token.getInstance().userMsgModel.getId());
                MusicPlayList.saveOrUpdate(musicPlayList);
            }
        }
    }

    /**
     * 对unitList列表按照收费或免费进行排序，收费在后（用于初始化音频播放）
     */
    private void sortByFreeStatus() {
        // Works in two passes: first copy is_free from localUnits onto units with the same id,
        // then split the list into free ("0") and other units.
        if (!CheckUtil.isEmpty(unitList) && !CheckUtil.isEmpty(localUnits)) {
            for (int i = 0; i < unitList.size(); i++) {
                for (int j = 0; j < localUnits.size(); j++) {
                    // Units with an empty id keep their existing flag.
                    if (!CheckUtil.isEmpty(unitList.get(i).getId())) {
                        if (unitList.get(i).getId().compareTo(localUnits.get(j).getId()) == 0) {
                            unitList.get(i).setIs_free(localUnits.get(j).getIs_free());
                        }
                    }
                }
            }
            List<MusicUnitEntity> acceptList = new ArrayList<>();
            List<MusicUnitEntity> refusedList = new ArrayList<>();
            for (int i = 0; i < unitList.size(); i++) {
                if ("0".equals(unitList.get(i).getIs_free())) acceptList.add(unitList.get(i));
                else refusedList.add(unitList.get(i));
            }
            // The list is rewritten only when both groups are non-empty, keeping the original
            // order inside each group. Example: A(1), B(0), C(0) becomes B, C, A.
            if (!CheckUtil.isEmpty(acceptList) && !CheckUtil.isEmpty(refusedList)) {
                unitList.clear();
                unitList.addAll(acceptList);
                for (int i = 0; i < refusedList.size(); i++) {
                    unitList.add(refusedList.get(i));
                }
            }
        }
    }

    private String currentUnitId = "";
    private boolean shareLoaded = false;

    /**
     * 用于单项课文的分享
     */
    private void shareListenBook() {
        // Needs both the share content from loadShareData and the id of the unit to share;
        // otherwise the tap does nothing.
        if (!CheckUtil.isEmpty(listenShareData) && !CheckUtil.isEmpty(currentUnitId)) {
            // playStatus 0 makes onPause pause the audio when the share screen covers this one.
            playStatus = 0;
            shareListenEntity(2, listenShareData, String.valueOf(NetBookModel.getListenBookId()), currentUnitId, 2, "-1");
        }
    }

    /**
     * 加载当前音频的分享具体内容数据
     */
    public void loadShareData(int mType, String questionId, String imgId) {
        // shareLoaded is set before the request, so loadMapXml asks only once per screen even if
        // the request fails or map.xml is loaded again after a download.
        if (isNetworkAvailable(this)) {
            shareLoaded = true;
            NetLoading.getInstance().getShareData(this, questionId, imgId, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception mException, int stateCode, String responseString, boolean isHitCache) {
                    if (stateCode == 200) {
                        BannerEntity.ListenShareEntity entity = ModelParser.parseModel(responseString, BannerEntity.ListenShareEntity.class);
                        // listenShareData is replaced only by a response that passes CheckCode and
                        // has a non-empty data id; failures keep the previous value.
                        if (!CheckUtil.isEmpty(entity) && entity.CheckCode() && !CheckUtil.isEmpty(entity.data) && !CheckUtil.isEmpty(entity.data.getId())) {
                            listenShareData = entity.data;
                        }
                    }
                }
            });
        }
    }


    /**
     * 加载map.xml中的音频数据，文件不存在时提示下载
     */
    private void loadMapXml(String mapXmlPath) {
        // Only the existence check uses the path argument; the unit list itself is read through
        // mapXmlRelativePath set in config.
        final File xmlFile = new File(mapXmlPath);
        if (xmlFile.exists()) {   //当map.xml文件存在
            unitList = UnitXML.getMusicXmlData(mapXmlRelativePath);
            if (!CheckUtil.isEmpty(unitList)) {
                // Share data is requested for the first unit in map.xml order, before any free or
                // paid reordering.
                if (!shareLoaded) {
                    currentUnitId = unitList.get(0).getId();
                    loadShareData(2, "2", currentUnitId);
                }
                // With cached free flags, playback starts at once and loadPlayList(0) only
                // refreshes the cache; without them, loadPlayList(1) waits for the server before
                // starting.
                if (!CheckUtil.isEmpty(localUnits)) {
                    sortByFreeStatus();
                    startPlayback();
                    loadPlayList(0);
                } else {
                    loadPlayList(1);
                }
                // Resets a per-unit preference, keyed by book id followed by unit id, to 0 for
                // each unit of the book.
                for (int i = 0; i < unitList.size(); i++) {
                    PreferencesUtil.putPreferences(listenBookId + unitList.get(i).getId(), 0);
                }
            }
        } else {  //当map.xml文件不存在
            // Without map.xml and without network nothing can play, so the screen closes.
            if (!isNetworkAvailable(this)) {
                ToastUtil.toast("当前无网络,请连接网络!");
                finish();
            } else {
                // Marks that units will come from a fresh download, which makes resumePlayback
                // start at unit 0.
                loadedLocally = false;
                String hint = NetworkUtils.isWifiConnected(this) ? "下载课本资源才能播放哦!" : "未连接WIFI，是否下载!";
                DialogManager.getInstance().showDefaultDialog(this, hint, "", null, "下载", "取消", new DialogManager.OkCancelListener() {
                    @Override
                    public void clickOk(String inputContent) {
                        // The input value "1" closes the screen; any other value starts the zip
                        // download, whose completion arrives through MusicBroadcast.
                        if ("1".compareTo(inputContent) == 0) {
                            finish();
                        } else {
                            FileLoadInfo.downLoadUtilZipMusic(DetailActivity.this, downloadCallback, appId, listenBookId);
                        }
                    }

                    @Override
                    public void clickCancel() {
                        finish();
                    }
                });
            }
        }
    }

    private void startPlayback() {

        // Point-read entries start at the named unit from its beginning in list-loop mode; other
        // entries restore the saved position.
        if (pointreadToListen) {
            pointreadIndex = findPointreadIndex();
            canPlayFree = isUnitLocked(pointreadIndex);
            initPlayback(pointreadIndex, 0, 0, 0, 1);
        } else {
            restoreLastPlayback();
        }
    }

    private void restoreLastPlayback() {
        if (!CheckUtil.isEmpty(unitList)) {
            if (!CheckUtil.isEmpty(userMusicRecords)) {
                for (int i = 0; i < unitList.size(); i++) {
                    // A record matches only when its user id, unit id and book id all equal those
                    // of a unit in the list; only the first record is checked.
                    if (userId.compareTo(userMusicRecords.get(0).getUserid()) == 0 && unitList.get(i).getId().compareTo(userMusicRecords.get(0).getUnitid()) == 0 && unitList.get(i).getBookId().compareTo(userMusicRecords.get(0).getBookid()) == 0) {
                        // The record carries the duration, so loadLyricsFor need not open the mp3
                        // to measure it.
                        durationLoaded = true;
                        initPlayback(i, userMusicRecords.get(0).getPositon(), userMusicRecords.get(0).getDuration(),
                                userMusicRecords.get(0).getCurrentDuration(), userMusicRecords.get(0).getMusicmode());
                        return;
                    }
                }
                // No matching unit: start at unit 0 from zero in list-loop mode.
                initPlayback(0, 0, 0, 0, 1);
            } else {
                initPlayback(0, 0, 0, 0, 1);
            }
        }
    }

    private void initPlayback(int index, int lyricPos, long duration, long position, int mode) {
        // lastPlayIndex records the starting index for later reference.
        playIndex = index;
        currentPosition = position;
        lyricIndex = lyricPos;
        musicMode = mode;
        totalDuration = duration;
        lastPlayIndex = playIndex;
        // Binding starts here; prepareUnitPaths must run before setupPlayListAdapter because the
        // adapter setup loads lyrics from the now absolute lrc path.
        bindMusicService();
        prepareUnitPaths();
        setupPlayListAdapter();
        refreshPlayerUi();
        // On the first entry the bind is still pending, so this block is skipped and
        // onServiceConnected handles the guide or resume through message 1; it runs here only when
        // a bind from an earlier call is still in place.
        if (serviceBound) {
            if (firstIntoListen) {
                firstIntoListen = false;
                findViewById(R.id.listen_guide_layout).setVisibility(View.VISIBLE);
                PreferencesUtil.putPreferences("is_first_into_listen", false);
            } else {
                resumePlayback();
                guideDismissed = true;
            }
        }
    }

    private void resumePlayback() {
        // Point-read entries: a bought book plays the chosen unit, a locally loaded unbought book
        // plays it only if it is free and otherwise shows the pay dialog, and a fresh download
        // starts at unit 0.
        if (pointreadToListen) {
            if (hasBought && loadedLocally) {
                playUnit(playIndex);
                pointreadToListen = false;
            } else if (!hasBought && hasBought || loadedLocally) {
                // The inner test narrows this branch to an unbought book whose map.xml was already
                // on disk.
                if (!hasBought && loadedLocally) {
                    if (canPlayFree) {
                        playIndex = pointreadIndex;
                        playUnit(playIndex);
                        pointreadToListen = false;
                    } else {
                        showPayDialog();
                    }
                }
            } else {
                playIndex = 0;
                playUnit(playIndex);
                pointreadToListen = false;
            }
        } else {
            // Normal entries start from the first unit only after a fresh download; otherwise
            // playback waits for the user.
            if (!loadedLocally) {
                playIndex = 0;
                playUnit(playIndex);
            }
        }
    }

    /**
     * 查询点读点击进来的UID下标 为0默认为免费可试听
     */
    private int findPointreadIndex() {
        // The name search runs only for bought books; in every other case, or when no unit name
        // matches, index 0 is returned.
        if (!CheckUtil.isEmpty(pointreadUnitName) && !CheckUtil.isEmpty(unitList) && hasBought) {
            for (int i = 0; i < unitList.size(); i++) {
                if (pointreadUnitName.compareTo(unitList.get(i).getName()) == 0) {
                    return i;
                }
            }
        }
        return 0;
    }

    // true：可以播放 ； false：需要支付后才能播放
    private boolean isUnitLocked(int positon) {
        // Returns true when the unit may be played: the book is bought, the list is empty, the
        // index is out of range, or the unit's is_free is not "1". Example: unbought book, unit
        // flag "1" gives false.
        return hasBought || CheckUtil.isEmpty(unitList) || positon < 0 || positon >= unitList.size() || "1".compareTo(unitList.get(positon).getIs_free()) != 0;
    }

    private void setupPlayListAdapter() {
        if (!CheckUtil.isEmpty(unitList)) {
            listenListAdapter = new PlayListAdapter(this, new PlayListAdapter.PlayListListener() {
                @Override
                public void onItemClick(int index) {
                    // A tapped unit is marked selected before it plays, so it is part of the set
                    // the service receives next.
                    if (unitList.size() > index && index >= 0) {
                        currentUnitId = unitList.get(index).getId();
                        if (!unitList.get(index).isSelect()) {
                            unitList.get(index).setSelect(true);
                        }
                    }
                    if (!CheckUtil.isEmpty(musicService)) {
                        musicService.setUnits(unitList);
                    }
                    // handleUnitClick chooses between starting, resuming or restarting the tapped
                    // unit.
                    handleUnitClick(index);
                }

                @Override
                public void onSelectClick(int index) {
                    // The playing unit cannot be deselected; other taps toggle selection, refresh
                    // the list and the select-all icon, and send the new selection to the service.
                    if (!CheckUtil.isEmpty(unitList) && index < unitList.size() && !unitList.get(index).isPlaying()) {
                        if (unitList.get(index).isSelect()) {
                            unitList.get(index).setSelect(false);
                        } else {
                            unitList.get(index).setSelect(true);
                        }
                        listenListAdapter.setData(unitList);
                        listenListAdapter.notifyDataSetChanged();
                        updateSelectAllState();
                        if (!CheckUtil.isEmpty(musicService)) {
                            musicService.setUnits(unitList);
                        }
                    }
                }

                @Override
                public void onPayClick() {
                    // Audio is paused first when playing, and pausedForPay records that it may be
                    // resumed if the pay flow is cancelled.
                    if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 1) {
                        musicService.pause();
                        startStopIv.setImageResource(R.mipmap.icon_music_play);
                        pausedForPay = true;
                    }
                    payBookId = listenBookId;
                    Intent intent = new Intent(DetailActivity.this, PayActivity.class);
                    intent.putExtra("pay_book_id", payBookId);
                    intent.putExtra("is_from", 3);
                    // Request code 1; onActivityResult reacts only to resultCode 1.
                    startActivityForResult(intent, 1);
                }
            });

            // playIndex must be within unitList here; status 2 means a tap on this row restarts it
            // through the service in handleUnitClick.
            unitList.get(playIndex).setPlaying(true);
            unitList.get(playIndex).setPlayStatus(2);
            listenListAdapter.setData(unitList);
            listenListAdapter.setHasBought(hasBought);
            playListView.setAdapter(listenListAdapter);
            scrollToCurrent();
            // Loads the lrc file of the starting unit so the lyric list is filled before playback
            // begins.
            loadLyricsFor(playIndex);
        }
    }

    /**
     * 跳转到当前播放课文的位置
     */
    private void scrollToCurrent() {
        int currentFront;
        View currentPosition = playListView.getChildAt(0);
        // Keeps the pixel offset of the first visible row so the list does not jump when the
        // selection moves.
        currentFront = (currentPosition == null) ? 0 : currentPosition.getTop();
        // Puts the current unit about three rows below the top. Example: playIndex 5 selects row
        // 2; for playIndex 3 or less the list goes to the top.
        if (playIndex - 3 > 0) {
            playListView.setSelectionFromTop(playIndex - 3, currentFront);
        } else {
            playListView.setSelectionFromTop(0, 0);
        }
    }

    /**
     * 全选情况刷新
     */
    private void updateSelectAllState() {
        if (!CheckUtil.isEmpty(unitList)) {
            // Stops at the first unselected unit; allSelected ends true only when every unit is
            // selected, and an empty list leaves it unchanged.
            for (int i = 0; i < unitList.size(); i++) {
                if (!unitList.get(i).isSelect()) {
                    allSelected = false;
                    break;
                } else {
                    allSelected = true;
                }
            }
            updateSelectAllIcon();
        }
    }

    /**
     * 将相对地址补全
     */
    private void prepareUnitPaths() {
        unitBaseDir = KutingshuoLibrary.getInstance().getHomeDir() + "appid_" + appId + "_bookid_" + listenBookId + "/";
        if (!CheckUtil.isEmpty(unitList)) {
            for (int i = 0; i < unitList.size(); i++) {
                // Every unit starts selected and its relative paths from map.xml become absolute
                // under unitBaseDir.
                unitList.get(i).setSelect(true);
                unitList.get(i).setMp3(unitBaseDir + unitList.get(i).getMp3());
                unitList.get(i).setLrc(unitBaseDir + unitList.get(i).getLrc());
                unitList.get(i).setImg_url(unitBaseDir + unitList.get(i).getImg_url());
            }
            allSelected = true;
        }
        // Point-read entries keep everything selected; otherwise the saved selection for this book
        // is applied.
        if (!pointreadToListen) {
            restoreSelection();
        }
        if (!CheckUtil.isEmpty(unitList)) {
            // Recomputes allSelected after restoreSelection may have cleared some units.
            for (int i = 0; i < unitList.size(); i++) {
                if (!unitList.get(i).isSelect()) {
                    allSelected = false;
                    break;
                }
            }
        }
    }

    private void restoreSelection() {
        // Runs only when saved rows exist; each unit is first cleared and then set from a row with
        // the same book and unit id, so units without a row stay unselected and a later duplicate
        // row wins.
        List<UserUnitMusicListDB> musicListRecords = UserUnitMusicListDB.selectAll(listenBookId);
        if (!CheckUtil.isEmpty(musicListRecords) && !CheckUtil.isEmpty(unitList)) {
            for (int i = 0; i < unitList.size(); i++) {
                unitList.get(i).setSelect(false);
                for (int j = 0; j < musicListRecords.size(); j++) {
                    if (!CheckUtil.isEmpty(musicListRecords.get(j).getListen_bookid()) && !CheckUtil.isEmpty(musicListRecords.get(j).getUnitid()) && musicListRecords.get(j).getListen_bookid().compareTo(listenBookId) == 0 && musicListRecords.get(j).getUnitid().compareTo(unitList.get(i).getId()) == 0) {
                        // A unit counts as selected only when the stored flag is exactly "1".
                        boolean isSelect = "1".compareTo(musicListRecords.get(j).getIs_select()) == 0;
                        unitList.get(i).setSelect(isSelect);
                    }
                }
            }
        }
    }

    private void initViews() {
        // The guide overlay starts hidden; a tap hides it, resumes playback and sets
        // guideDismissed so message 1 does not run again.
        findViewById(R.id.listen_guide_layout).setVisibility(View.GONE);
        findViewById(R.id.listen_guide_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.listen_guide_layout).setVisibility(View.GONE);
                resumePlayback();
                guideDismissed = true;
            }
        });
        titleLayout = (LinearLayout) findViewById(R.id.music_title_layout);
        titleText = (TextView) findViewById(R.id.music_title_tv);
        titleLayout.setOnClickListener(this);
        Drawable topDrawable = getResources().getDrawable(R.mipmap.icon_music_list_down);
        // The drop-down arrow is drawn 15 pixels larger than its minimum size in each direction.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth() + 15, topDrawable.getMinimumHeight() + 15);
        titleText.setCompoundDrawables(null, null, topDrawable, null);

        backLayout = (LinearLayout) findViewById(R.id.music_back_layout);
        backLayout.setOnClickListener(this);

        shareIv = (ImageView) findViewById(R.id.music_share_iv);
        shareIv.setOnClickListener(this);

        lyricList = (XListView) findViewById(R.id.lyricshow);
        lyricList.setPullRefreshEnable(false);
        lyricListLayout = (RelativeLayout) findViewById(R.id.lrclistview_layout);

        headView = LayoutInflater.from(this).inflate(R.layout.music_head_or_foot_view, lyricList, false);
        ImageView imageView = (ImageView) headView.findViewById(R.id.lyric_book_bg_iv);
        // bookPhotoUrl holds a relative path until here, where the file server prefix is added.
        bookPhotoUrl = ServerConfig.getInstance().fileUrl + bookPhotoUrl;
        ImageLoading.getInstance().downLoadImage(imageView, bookPhotoUrl, R.mipmap.icon_listen_lyric_book_default, 0);
        lyricList.addHeaderView(headView, null, true);

        View footView = LayoutInflater.from(this).inflate(R.layout.music_foot_view, null);
        lyricList.addFooterView(footView, null, true);

        // Because at least the one header added above is counted, the touch handler's bound check
        // keeps scrollPosition a valid index into lyricSentences.
        final int headerCount = lyricList.getHeaderViewsCount();
        lyricList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging turns off automatic lyric scrolling, highlights the first visible
                // sentence and moves playback to its start time; lifting the finger turns
                // automatic scrolling back on.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    autoScroll = false;
                    scrollPosition = lyricList.getFirstVisiblePosition();
                    if (scrollPosition + headerCount <= lyricSentences.size()) {
                        if (!CheckUtil.isEmpty(lyricAdapter)) {
                            lyricAdapter.setCurrentIndex(scrollPosition);
                            lyricAdapter.notifyDataSetChanged();
                        }
                        if (!CheckUtil.isEmpty(musicService)) {
                            // While playing (1) or paused (2) the service seeks at once; when idle
                            // (0) the time is stored as a pending seek for the next start.
                            if (musicService.getPlayState() == 1 || musicService.getPlayState() == 2) {
                                musicService.seekTo((int) lyricSentences.get(scrollPosition).getStartTime());
                            } else if (musicService.getPlayState() == 0) {
                                musicService.setPendingSeek((int) lyricSentences.get(scrollPosition).getStartTime());
                            }
                        }
                        currentTimeText = TimeFormatter.formatMillis((int) lyricSentences.get(scrollPosition).getStartTime());
                        currentTimeView.setText(currentTimeText);
                        // Start times are in milliseconds and the seek bar in seconds, e.g. 65400
                        // ms sets progress 65.
                        seekBar.setProgress((int) lyricSentences.get(scrollPosition).getStartTime() / 1000);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    autoScroll = true;
                }
                // Returning false lets the list handle the touch and keep scrolling.
                return false;
            }
        });
        modeIv = (ImageView) findViewById(R.id.music_mode_iv);
        previousIv = (ImageView) findViewById(R.id.music_previous_iv);
        startStopIv = (ImageView) findViewById(R.id.music_start_stop_iv);
        nextIv = (ImageView) findViewById(R.id.music_next_iv);
        alarmClockIv = (ImageView) findViewById(R.id.music_alarmclock_iv);

        modeIv.setOnClickListener(this);
        previousIv.setOnClickListener(this);
        startStopIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        alarmClockIv.setOnClickListener(this);


        durationView = (TextView) findViewById(R.id.tvDuration);
        currentTimeView = (TextView) findViewById(R.id.music_current_time);
        seekBar = (SeekBar) findViewById(R.id.pbDuration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                autoScroll = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                autoScroll = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, and the last two seconds of the bar are ignored.
                // Example: max 185 accepts progress up to 183.
                if (fromUser && progress <= seekBar.getMax() - 2 && !CheckUtil.isEmpty(totalDuration) && !CheckUtil.isEmpty(lyricAdapter)) {
                    // Seconds back to milliseconds for the time label and lyric lookup, e.g.
                    // progress 75 gives 75000.
                    int currentTime = 1000 * seekBar.getProgress();
                    if (progress != 0) {
                        currentTimeText = TimeFormatter.formatMillis(currentTime);
                        currentTimeView.setText(currentTimeText);
                    }
                    if (!CheckUtil.isEmpty(musicService)) {
                        musicService.seekToSeconds(progress);
                    }
                    int currentLyricIndex = findLyricIndex(currentTime, totalDuration);
                    // The highlight moves only when the sentence changes, or when both indexes are
                    // 0 so the first sentence is still redrawn.
                    if (currentLyricIndex < lyricSentences.size() && (currentLyricIndex != lyricIndex || (currentLyricIndex == 0 && lyricIndex == 0))) {
                        lyricAdapter.setCurrentIndex(currentLyricIndex);
                        lyricAdapter.notifyDataSetChanged();
                        scrollLyricTo(currentLyricIndex);
                    }
                }
            }
        });
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returns false so the seek bar keeps its default touch handling.
                return false;
            }
        });
    }

    /**
     * 设置基本信息
     */
    private void refreshPlayerUi() {
        // Fills the timer and seek bar from the restored position and duration; both may be 0
        // until the service reports the real length.
        currentTimeView.setText(TimeFormatter.formatMillis(currentPosition));
        durationView.setText(TimeFormatter.formatMillis(totalDuration));
        // The cast binds before the division, so the millisecond value is narrowed to int and then
        // divided, e.g. 185000 gives max 185.
        seekBar.setMax((int) totalDuration / 1000);
        seekBar.setProgress((int) currentPosition / 1000);
        // playIndex must be a valid index into unitList here.
        titleText.setText(unitList.get(playIndex).getName());
        if (musicMode == 0) {
            modeIv.setImageResource(R.mipmap.icon_music_one_mode);
        } else {
            modeIv.setImageResource(R.mipmap.icon_music_mode);
        }
        updateSelectAllIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers an alarm launch where the service was already bound before the screen resumed;
        // otherwise handler message 0 starts playback after the bind.
        if (fromAlarm && !CheckUtil.isEmpty(musicService) && musicService.getPlayState() != 1 && serviceBound) {
            togglePlayPause(playIndex);
            markPlaying(playIndex);
            fromAlarm = false;
        }

        // The key includes a trailing space, the same string as alarmExtraKey used when opening
        // the alarm screen.
        alarmUrl = getIntent().getStringExtra("ALARM_URL ");

        // Returning from a successful payment refreshes the purchase state from the server.
        // payStatus 2 marks that refresh as consumed.
        if (PayManager.getInstance().isPaySuccess() || PayManager.getInstance().payStatus == 1) {
            // Called again after a payment so hasBought, the adapter and the service see the new
            // purchase state.
            PayManager.getInstance().payStatus = 2;
            PayManager.getInstance().setPaySuccess(false);
            retrieveBookInfo();
        }
    }


    /**
     * 加载到本地的BookID和BookType为4以及最新的hasbay
     */
    private void retrieveBookInfo() {
        // Without network nothing is refreshed and the stored purchase flag stays in effect.
        if (isNetworkAvailable(this)) {
            try {
                NetLoading.getInstance().getNewStudyBook(this, new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception mException, int stateCode, String responseString, boolean isHitCache) {
                        if (stateCode == 200) {
                            NetBookModel bookModel = ModelParser.parseModel(responseString, NetBookModel.class);
                            if (!CheckUtil.isEmpty(bookModel) && bookModel.CheckCode() && !CheckUtil.isEmpty(bookModel.data)) {
                                for (int i = 0; i < bookModel.data.size(); i++) {
                                    NetBookModel book = bookModel.data.get(i);
                                    // Each returned book of type "4" is saved as the listening
                                    // book data.
                                    if (book.getType().compareTo("4") == 0) {
                                        hasListenBook = true;
                                        NetBookModel.saveListenData(book);
                                    }
                                }
                                // hasListenBook is a field that is not reset here, so once a type
                                // "4" book has been seen the refresh call is skipped on later
                                // responses.
                                if (!hasListenBook) {
                                    NetBookModel.refreshListenData();
                                }
                            }
                            // Read from the stored data, so it reflects the save just made, or the
                            // previous value when nothing was saved.
                            String hasBay = NetBookModel.getListenBookHasBuy();
                            hasBought = "1".compareTo(hasBay) == 0;
                            if (!CheckUtil.isEmpty(listenListAdapter)) {
                                listenListAdapter.setHasBought(hasBought);
                                listenListAdapter.notifyDataSetChanged();
                            }
                            if (!CheckUtil.isEmpty(musicService)) {
                                musicService.setSelectedOnly(hasBought);
                            }
                            // After a purchase triggered by the service's pay hint, playback moves
                            // on to the next unit.
                            if (payHintPending) {
                                playIndex++;
                                playUnit(playIndex);
                                payHintPending = false;
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private void markPlaying(int index) {
        // Marks the unit as playing with status 1 so the list shows it active; indexes outside the
        // list are ignored.
        if (!CheckUtil.isEmpty(unitList) && index < unitList.size()) {
            unitList.get(index).setPlaying(true);
            unitList.get(index).setPlayStatus(1);
        }
    }

    private void registerReceivers() {
        // Progress, duration, unit-change and pay-hint broadcasts from the service go to
        // ProgressReceiver; download completion goes to musicBroadcast.
        progressReceiver = new ProgressReceiver();
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("action_update_progress");
        progressFilter.addAction("action_update_duration");
        progressFilter.addAction("action_update_current_music");
        progressFilter.addAction("action_show_pay_hint");
        registerAppReceiver(progressReceiver, progressFilter);
        IntentFilter musicFilter = new IntentFilter();
        musicFilter.addAction(AppConstants.ACTION_MUSIC);
        registerAppReceiver(musicBroadcast, musicFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API level 33 the flag variant is used with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered to these receivers.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // playStatus 0 is set by sharing. Playback is paused for states 0 and 1 when the activity
        // goes to the background.
        if (playStatus == 0 || playStatus == 1) {
            // Only a playing service (state 1) is paused, and the button icon is switched to play.
            if (!CheckUtil.isEmpty(musicService)) {
                if (musicService.getPlayState() == 1) {
                    musicService.pause();
                    startStopIv.setImageResource(R.mipmap.icon_music_play);
                }
            }
        }
        // Saves the current unit, mode, duration, position and lyric index so restoreLastPlayback
        // can resume there next time.
        if (!CheckUtil.isEmpty(unitList) && playIndex < unitList.size()) {
            UserUnitMusicDB userMusicRecord = new UserUnitMusicDB();
            // This local userId, read from the login preference, shadows the static field for the
            // record below.
            String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
            userMusicRecord.setUserid(userId);
            userMusicRecord.setUnitid(unitList.get(playIndex).getId());
            userMusicRecord.setMusicmode(musicMode);
            userMusicRecord.setDuration(totalDuration);
            userMusicRecord.setCurrentDuration(currentPosition);
            userMusicRecord.setBookid(unitList.get(playIndex).getBookId());
            userMusicRecord.setPositon(lyricIndex);
            UserUnitMusicDB.saveOrReplace(userMusicRecord, userId);
        }
        // When no user is logged in, audio is stopped rather than left running in the background.
        if (!Token.getInstance().isUserLogin()) {
            if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 1) {
                musicService.stop();
            }
        }
        // The selection table for this book is rewritten in full on every pause; restoreSelection
        // reads it back on the next start.
        UserUnitMusicListDB.delMusicList(listenBookId);
        if (!CheckUtil.isEmpty(unitList)) {
            for (int i = 0; i < unitList.size(); i++) {
                UserUnitMusicListDB musicListRecord = new UserUnitMusicListDB();
                musicListRecord.setUserid(Token.getInstance().userMsgModel.getId());
                musicListRecord.setListen_bookid(listenBookId);
                musicListRecord.setUnitid(unitList.get(i).getId());
                musicListRecord.setIs_select(unitList.get(i).isSelect() ? "1" : "0");
                UserUnitMusicListDB.saveOrUpdate(musicListRecord);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fromAlarm = false;
        // Both receivers were registered together in registerReceivers, so both are unregistered
        // under the one check.
        if (!CheckUtil.isEmpty(progressReceiver)) {
            unregisterReceiver(progressReceiver);
            unregisterReceiver(musicBroadcast);
        }
        // The service is stopped before unbinding so no audio keeps playing after the screen is
        // gone.
        if (!CheckUtil.isEmpty(musicService) && !CheckUtil.isEmpty(serviceConnection) && serviceBound) {
            musicService.stop();
            unbindService(serviceConnection);
            serviceBound = false;
        }
        DialogManager.getInstance().dismissDialog(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event acts, so a held key does not repeat; audio stops, the
        // popup is dismissed and its static reference cleared, and the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!CheckUtil.isEmpty(musicService)) {
                musicService.stop();
            }
            if (!CheckUtil.isEmpty(musicListPopup) && musicListPopup.isShowing()) {
                musicListPopup.dismiss();
            }
            musicListPopup = null;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initPopupWindow() {
        popupView2 = LayoutInflater.from(this).inflate(R.layout.music_list_popupwindow_layout, null);
        // Full width and wrap-content height; togglePopup shows it below the title layout.
        musicListPopup = new PopupWindow(popupView2, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        musicListPopup.setOutsideTouchable(true);
        musicListPopup.setFocusable(true);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // dismiss the popup.
        musicListPopup.setBackgroundDrawable(new BitmapDrawable());
        musicListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // PopupWindow隐藏时恢复屏幕正常透明度
                setWindowAlpha(1.0f);
            }
        });
        playListView = (ListView) popupView2.findViewById(R.id.music_list_listview);
        allSelectedTv = (TextView) popupView2.findViewById(R.id.music_list_all_selected_tv);
        popupView2.findViewById(R.id.music_list_all_selected_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(unitList)) {
                    // Toggles between selecting and clearing all units; selectAllUnits leaves the
                    // playing unit untouched, so it stays selected.
                    if (allSelected) {
                        selectAllUnits(false);
                        allSelected = false;
                    } else {
                        selectAllUnits(true);
                        allSelected = true;
                    }
                    if (!CheckUtil.isEmpty(listenListAdapter)) {
                        listenListAdapter.setData(unitList);
                        listenListAdapter.notifyDataSetChanged();
                    }
                    updateSelectAllIcon();
                    if (!CheckUtil.isEmpty(musicService)) {
                        // The service gets the updated list so later automatic advances follow the
                        // new selection.
                        musicService.setUnits(unitList);
                    }
                }
            }
        });
        popupDismissIv = (ImageView) popupView2.findViewById(R.id.music_pupwindow_dismiss_iv);
        popupView2.findViewById(R.id.music_pupwindow_dismiss_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(musicListPopup) && musicListPopup.isShowing()) {
                    musicListPopup.dismiss();
                }
            }
        });
        musicListPopup.setAnimationStyle(R.style.Music_Animation);
    }

    /**
     * 设置屏幕透明度
     */
    public void setWindowAlpha(float alpha) {
        // Changes the whole activity window's alpha attribute.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * 对全选图标的状态进行重置
     */
    private void updateSelectAllIcon() {
        if (!CheckUtil.isEmpty(unitList)) {
            Drawable topDrawable;
            if (allSelected) {
                // The checked icon is drawn when allSelected is true, the unchecked one otherwise,
                // to the left of the select-all text.
                topDrawable = getResources().getDrawable(R.mipmap.icon_music_list_select);
            } else {
                topDrawable = getResources().getDrawable(R.mipmap.icon_music_noselect);
            }
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            allSelectedTv.setCompoundDrawables(topDrawable, null, null, null);
        }
    }

    /**
     * 全选或反选操作
     *
     * @param selected 为true时选中列表中所有未在播放的音频
     */
    private void selectAllUnits(boolean selected) {
        if (!CheckUtil.isEmpty(unitList)) {
            if (!CheckUtil.isEmpty(unitList)) {
                for (int i = 0; i < unitList.size(); i++) {
                    // Units that are playing keep their selection.
                    if (!unitList.get(i).isPlaying()) {
                        unitList.get(i).setSelect(selected);
                    }
                }
            }
        }
    }

    /**
     * 点击事件，pos为点击的item的position,控制音乐的点击
     */
    private void handleUnitClick(int pos) {
        if (!CheckUtil.isEmpty(unitList) && pos < unitList.size()) {
            // A unit that is not playing is started from its beginning: stop, clear any pending
            // seek, then play it.
            if (!unitList.get(pos).isPlaying()) {
                titleText.setText(unitList.get(pos).getName());
                startStopIv.setImageResource(R.mipmap.icon_music_pause);
                if (!CheckUtil.isEmpty(musicService)) {
                    musicService.stop();
                    musicService.setPendingSeek(0L);
                    musicService.playUnit(pos);
                }
            } else {
                // For the playing unit, status 0 (paused) resumes it, status 1 (playing) only
                // closes the popup, and status 2 (set at startup before anything played) starts it
                // through the service.
                if (unitList.get(pos).getPlayStatus() == 0) {
                    unitList.get(pos).setPlayStatus(1);
                    listenListAdapter.setData(unitList);
                    listenListAdapter.notifyDataSetChanged();
                    if (!CheckUtil.isEmpty(musicService)) {
                        musicService.resume();
                    }
                    startStopIv.setImageResource(R.mipmap.icon_music_pause);
                } else if (unitList.get(pos).getPlayStatus() == 1) {
                    if (!CheckUtil.isEmpty(musicListPopup) && musicListPopup.isShowing()) {
                        musicListPopup.dismiss();
                    }
                } else if (unitList.get(pos).getPlayStatus() == 2) {
                    startStopIv.setImageResource(R.mipmap.icon_music_pause);
                    // All playing flags are cleared first so only the restarted unit shows as
                    // playing.
                    clearPlayingFlags();
                    unitList.get(pos).setPlaying(true);
                    unitList.get(pos).setPlayStatus(1);
                    listenListAdapter.setData(unitList);
                    listenListAdapter.notifyDataSetChanged();
                    if (!CheckUtil.isEmpty(musicService)) {
                        musicService.stop();
                        musicService.playUnit(pos);
                    }
                }
            }
        }
    }

    private void clearPlayingFlags() {
        if (!CheckUtil.isEmpty(unitList)) {
            for (int i = 0; i < unitList.size(); i++) {
                unitList.get(i).setPlaying(false);
            }
        }
    }

    private void loadLyricsFor(int index) {
        // Lyrics load only when the lrc file exists and parses to a non-empty list; otherwise the
        // previous lyrics and adapter stay and a log line is written.
        File lrcFile = new File(unitList.get(index).getLrc());
        if (lrcFile != null && lrcFile.exists()) {
            lyricLoader.loadLyric(unitList.get(index).getLrc());
            lyricSentences = lyricLoader.getLyricSentences();
            if (!CheckUtil.isEmpty(lyricSentences)) {
                if (CheckUtil.isEmpty(lyricAdapter)) {
                    lyricAdapter = new LyricAdapter(this);
                    lyricAdapter.setData(lyricSentences);
                    lyricAdapter.setCurrentIndex(lyricIndex);
                    lyricList.setAdapter(lyricAdapter);
                } else {
                    lyricAdapter.setData(lyricSentences);
                    lyricAdapter.setCurrentIndex(lyricIndex);
                    lyricAdapter.notifyDataSetChanged();
                }
                // Scrolls to the restored lyric index, which is 0 for a fresh unit.
                scrollLyricTo(lyricIndex);
                // The mp3 length is measured only when no duration was restored; durationLoaded is
                // static, so it is measured once and not for each later unit.
                if (!durationLoaded) {
                    File mp3File = new File(unitList.get(index).getMp3());
                    long duration = 0;
                    if (mp3File != null && mp3File.exists()) {
                        // 只用于读取时长，读取后立即释放
                        MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(new File(unitList.get(index).getMp3())));
                        // MediaPlayer.create returns null when the file cannot be prepared; then
                        // duration stays 0.
                        if (player != null) {
                            duration = player.getDuration();
                            player.release();
                        }
                        Log.i("总时间: == " + TimeFormatter.formatMillis(duration));
                    }
                    totalDuration = duration;
                    durationLoaded = true;
                }
            } else {
                Log.i("info", "歌词解析失败");
            }
        } else {
            Log.i("info", "歌词文件不存在");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // View ids map to actions: title toggles the list popup, back exits, share, mode,
        // previous, play or pause, next, and alarm.
        if (id == R.id.music_title_layout) {
            togglePopup();
        } else if (id == R.id.music_back_layout) {
            exitPlayer();
        } else if (id == R.id.music_share_iv) {
            shareListenBook();
        } else if (id == R.id.music_mode_iv) {
            switchPlayMode();
        } else if (id == R.id.music_previous_iv) {
            if (!CheckUtil.isEmpty(unitList)) {
                // For an unbought book with no selected free unit before the current one, the pay
                // dialog replaces navigation.
                if (isLastSelected(false)) {
                    showPayDialog();
                } else {
                    playAdjacent(0);
                }
            }
        } else if (id == R.id.music_start_stop_iv) {
            // Play or pause acts on playIndex according to the service's current state.
            togglePlayPause(playIndex);
        } else if (id == R.id.music_next_iv) {
            if (!CheckUtil.isEmpty(unitList)) {
                if (isLastSelected(true)) {
                    Log.w(unitList.toString());
                    showPayDialog();
                } else {
                    Log.w("下一首播放+++");
                    playAdjacent(1);
                }
            }
        } else if (id == R.id.music_alarmclock_iv) {
            // Audio is paused before the alarm screen opens, with pausedForPay recording that it
            // was paused.
            if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 1) {
                musicService.pause();
                startStopIv.setImageResource(R.mipmap.icon_music_play);
                pausedForPay = true;
            }
            Intent intent = new Intent(this, DeskClockMainActivity.class);
            intent.putExtra(alarmExtraKey, alarmUrl);
            // Request code 123; onActivityResult does not test the request code, only the result
            // code.
            startActivityForResult(intent, 123);
        }
    }

    private void showPayDialog() {
        //如果音频在播放的状态则暂停，给与状态的 1 提示继续播放
        if (serviceBound && !CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 1) {
            // pausedForPay marks that cancelling the dialog may resume this paused audio.
            Log.w("下一首播放暂停");
            musicService.pause();
            startStopIv.setImageResource(R.mipmap.icon_music_play);
            pausedForPay = true;
        }
        Log.w("支付提示框aaa");
        DialogManager.getInstance().showPayHintDialog(this, payHintText, payHintSubText, price, payButtonText, cancelButtonText, new DialogManager.HintActionListener() {
            @Override
            public void onConfirmClick() {
                // Confirming opens PayActivity with this book id and origin value 3 under request
                // code 1.
                payBookId = listenBookId;
                Intent intent = new Intent(DetailActivity.this, PayActivity.class);
                intent.putExtra("pay_book_id", payBookId);
                intent.putExtra("is_from", 3);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancelClick() {
                // Cancel restarts from unit 0 after a service pay hint or a point-read entry, and
                // otherwise resumes audio only if it was paused for this dialog and the service is
                // still paused (state 2).
                if (payHintPending) {
                    playIndex = 0;
                    playUnit(playIndex);
                    payHintPending = false;
                } else if (pointreadToListen) {
                    playIndex = 0;
                    playUnit(playIndex);
                    pointreadToListen = false;
                } else if (!CheckUtil.isEmpty(musicService) && musicService.getPlayState() == 2 && pausedForPay) {
                    musicService.resume();
                    startStopIv.setImageResource(R.mipmap.icon_music_pause);
                    pausedForPay = false;
                }
            }
        });
    }

    private void playAdjacent(int position) {
        if (!CheckUtil.isEmpty(unitList)) {
            if (!CheckUtil.isEmpty(musicService)) {
                // Forcing state 0 makes togglePlayPause take its start branch, and the cleared
                // pending seek makes the unit play from the beginning.
                musicService.setPlayState(0);
                musicService.setPendingSeek(0L);
            }
            // 0 means previous and 1 means next; other values keep playIndex but still restart it.
            if (position == 0) {
                playIndex = findNextSelectedIndex(false);
            } else if (position == 1) {
                playIndex = findNextSelectedIndex(true);
            }
            startStopIv.setImageResource(R.mipmap.icon_music_pause);
            togglePlayPause(playIndex);
        }
    }

    /**
     * 判断切换到上一首或下一首时是否需要提示支付
     */
    private boolean isLastSelected(boolean isNext) {
        // Applies only to unbought books once the adapter exists; for bought books the result is
        // false and navigation always proceeds.
        boolean selected = false;
        if (!hasBought && !CheckUtil.isEmpty(listenListAdapter) && listenListAdapter.getFreeCount() >= 0) {
            if (!CheckUtil.isEmpty(unitList)) {
                if (!isNext) {
                    // Previous from the first unit needs payment; otherwise a selected unit below
                    // both playIndex and the adapter's free count allows moving.
                    if (playIndex - 1 < 0) {
                        return true;
                    }
                    for (int i = playIndex - 1; i >= 0; i--) {
                        if (i < unitList.size() && unitList.get(i).isSelect() && i < listenListAdapter.getFreeCount()) {
                            return false;
                        }
                    }
                } else {
                    Log.i("当前播放的位置" + (playIndex + 1));
                    // Next: a selected unit after playIndex and below the free count allows
                    // moving. Example: free count 3, playIndex 2 checks from 3 upward, finds none
                    // below 3, and returns true.
                    if (playIndex + 1 < unitList.size()) {
                        for (int i = playIndex + 1; i < unitList.size(); i++) {
                            if (unitList.get(i).isSelect() && i < listenListAdapter.getFreeCount()) {
                                return false;
                            }
                        }
                    }
                }
            }
            selected = true;
        }
        return selected;
    }

    private int findNextSelectedIndex(boolean position) {
        if (!CheckUtil.isEmpty(unitList)) {
            // Next wraps: after playIndex, then from the start up to playIndex. Example: five
            // units with 1 and 3 selected, playIndex 3 gives 1.
            if (position) {
                if (playIndex + 1 < unitList.size()) {
                    for (int i = playIndex + 1; i < unitList.size(); i++) {
                        if (unitList.get(i).isSelect()) {
                            return i;
                        }
                    }
                    for (int i = 0; i < playIndex + 1; i++) {
                        if (unitList.get(i).isSelect()) {
                            return i;
                        }
                    }
                    // When no unit is selected, 0 is returned.
                    return 0;
                } else {
                    for (int i = 0; i < unitList.size(); i++) {
                        if (unitList.get(i).isSelect()) {
                            return i;
                        }
                    }
                    return 0;
                }
            } else {
                // Previous wraps the same way downward. Example: units 1 and 3 selected, playIndex
                // 1 scans 0, then from 4 down, and returns 3.
                if (playIndex - 1 < 0) {
                    for (int i = unitList.size() - 1; i >= 0; i--) {
                        if (unitList.get(i).isSelect()) {
                            return i;
                        }
                    }
                } else {
                    for (int i = playIndex - 1; i >= 0; i--) {
                        if (i < unitList.size() && unitList.get(i).isSelect()) {
                            return i;
                        }
                    }
                    for (int i = unitList.size() - 1; i >= 0; i--) {
                        if (unitList.get(i).isSelect()) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    private void switchPlayMode() {
        // Toggles between single-unit loop (0) and list loop (1); any other stored value is left
        // unchanged but still sent to the service.
        if (musicMode == 0) {
            musicMode = 1;
            modeIv.setImageResource(R.mipmap.icon_music_mode);
            ToastUtil.toast("已切换到列表循环模式");
        } else {
            if (musicMode == 1) {
                musicMode = 0;
                modeIv.setImageResource(R.mipmap.icon_music_one_mode);
                ToastUtil.toast("已切换到单一循环模式");
            }
        }
        if (!CheckUtil.isEmpty(musicService)) {
            musicService.setPlayMode(musicMode);
        }
    }

    /**
     * 点击显示列表
     */
    private void togglePopup() {
        if (!CheckUtil.isEmpty(musicListPopup) && musicListPopup.isShowing()) {
            musicListPopup.dismiss();
        } else {
            // The popup is rebuilt when exitPlayer or the back key cleared the static reference.
            if (CheckUtil.isEmpty(musicListPopup)) {
                initPopupWindow();
            }
            setWindowAlpha(150);
            if (!CheckUtil.isEmpty(musicListPopup)) {
                musicListPopup.showAsDropDown(findViewById(R.id.music_title_layout), 0, 0);
            }
            // Refreshes the rows and scrolls to the current unit each time the list opens.
            if (!CheckUtil.isEmpty(listenListAdapter)) {
                listenListAdapter.setData(unitList);
                listenListAdapter.notifyDataSetChanged();
            }
            scrollToCurrent();
        }
    }

    private void exitPlayer() {
        if (!CheckUtil.isEmpty(musicListPopup) && musicListPopup.isShowing()) {
            musicListPopup.dismiss();
        }
        musicListPopup = null;
        // Audio stops before the screen finishes, the same as the back key.
        if (!CheckUtil.isEmpty(musicService)) {
            musicService.stop();
        }
        finish();
    }

    /**
     * -1 until the first play or pause; 1 after starting or resuming, 0 after pausing or sharing.
     * onPause pauses audio for 0 and 1.
     */
    int playStatus = -1;

    private void togglePlayPause(int pos) {
        if (!CheckUtil.isEmpty(musicService) && !CheckUtil.isEmpty(unitList) && pos < unitList.size()) {
            // Holds the service play state: 0 idle, 1 playing, 2 paused.
            int positon = musicService.getPlayState();
            if (positon == 0) {
                // A missing mp3 file is not played, but the icon and playStatus still change to
                // the playing values.
                if (new File(unitList.get(pos).getMp3()).exists()) {
                    musicService.stop();
                    musicService.playUnit(pos);
                }
                startStopIv.setImageResource(R.mipmap.icon_music_pause);
                playStatus = 1;
            } else if (positon == 1) {
                musicService.pause();
                startStopIv.setImageResource(R.mipmap.icon_music_play);
                playStatus = 0;
            } else if (positon == 2) {
                musicService.resume();
                startStopIv.setImageResource(R.mipmap.icon_music_pause);
                playStatus = 1;
            }
            // The unit's status follows playStatus, which is read by handleUnitClick when the row
            // is tapped.
            unitList.get(pos).setPlayStatus(playStatus);
        }
    }

    /**
     * 更新歌词的进度
     */
    private void updateLyricPosition(long currentTime, long totalTime) {
        // Work is done only when the sentence changes, so most progress ticks cost only the
        // lookup.
        int currentLyricIndex = findLyricIndex(currentTime, totalTime);
        if (lyricIndex != currentLyricIndex) {
            lyricIndex = currentLyricIndex;
            lyricAdapter.setCurrentIndex(currentLyricIndex);
            lyricAdapter.notifyDataSetChanged();
            scrollLyricSmooth(lyricIndex);
        }
    }

    /**
     * 平滑滚动歌词到指定位置
     */
    private void scrollLyricSmooth(int pos) {
        // Offset of the first visible row, passed negated so the scroll keeps the current pixel
        // alignment.
        int currentFront = 0;
        View currentPosition = lyricList.getChildAt(0);
        if (currentPosition != null) currentFront = currentPosition.getTop();

        // updateLyricPosition sets lyricIndex to pos before calling, so the 500 ms scroll to pos
        // is the path used from there.
        if (pos == lyricIndex) {
            lyricList.smoothScrollToPositionFromTop(pos, -currentFront, 500);
        } else {
            lyricIndex = pos;
            if (pos - 1 >= 0) {
                lyricList.smoothScrollToPositionFromTop(pos - 1, -currentFront, 1500);
            }
        }
    }

    private void scrollLyricTo(int pos) {
        int currentFront = 0;
        View currentPosition = lyricList.getChildAt(0);
        if (currentPosition != null) currentFront = currentPosition.getTop();
        // If pos is already the current index it is shown directly; otherwise lyricIndex becomes
        // pos and the row before it is shown at the top, e.g. pos 4 shows row 3. For pos 0 in that
        // case nothing scrolls.
        if (pos == lyricIndex) {
            lyricList.setSelectionFromTop(pos, -currentFront);
        } else {
            lyricIndex = pos;
            if (pos - 1 >= 0) {
                lyricList.setSelectionFromTop(pos - 1, -currentFront);
            }
        }
    }

    /**
     * 根据当前时间查找对应的歌词下标
     */
    public int findLyricIndex(long currentTime, long totalTime) {
        // Defaults to 0, which is also the result when currentTime is at or past totalTime.
        int currentLyricIndex = 0;
        if (currentTime < totalTime) {
            for (int i = 0; i < lyricSentences.size(); i++) {
                if (i < lyricSentences.size() - 1) {
                    if (currentTime < lyricSentences.get(i).getStartTime() && i == 0) {
                        currentLyricIndex = i;
                    }
                    // Start times are in milliseconds with strict comparisons. Example: starts 0,
                    // 5000 and 9000 with currentTime 7000 give 1; 9500 gives 2 through the
                    // last-sentence check; a time exactly equal to a start matches no interval.
                    if (currentTime > lyricSentences.get(i).getStartTime() && currentTime < lyricSentences.get(i + 1).getStartTime()) {
                        currentLyricIndex = i;
                    }
                }
                if (i == lyricSentences.size() - 1 && currentTime > lyricSentences.get(i).getStartTime()) {
                    currentLyricIndex = i;
                }
            }
        }
        return currentLyricIndex;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; after a pay hint, a returned result of 1 restarts playback from
        // unit 0.
        if (resultCode == 1) {
            if (payHintPending) {
                playIndex = 0;
                playUnit(playIndex);
                payHintPending = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Replaced by a new ProgressReceiver in registerReceivers; onDestroy unregisters whichever
     * instance the field holds then.
     */
    private ProgressReceiver progressReceiver = new ProgressReceiver();


    private void playUnit(int index) {
        // The row and title update needs the adapter; the service call needs a completed bind;
        // each part is skipped on its own when its precondition fails.
        clearPlayingFlags();
        if (!CheckUtil.isEmpty(unitList) && index < unitList.size() && !CheckUtil.isEmpty(listenListAdapter)) {
            unitList.get(index).setPlaying(true);
            unitList.get(index).setPlayStatus(1);
            listenListAdapter.setData(unitList);
            listenListAdapter.notifyDataSetChanged();
            titleText.setText(unitList.get(index).getName());
        }
        if (!CheckUtil.isEmpty(musicService) && serviceBound) {
            musicService.stop();
            // The pending seek is cleared so the unit starts from 0 rather than a position left by
            // an earlier lyric drag.
            musicService.setPendingSeek(0L);
            musicService.playUnit(index);
            startStopIv.setImageResource(R.mipmap.icon_music_pause);
        }
        // The list is scrolled only while the popup is visible.
        if (!CheckUtil.isEmpty(musicListPopup) && musicListPopup.isShowing()) {
            scrollToCurrent();
        }
    }

    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extras reuse the action names as keys; when an extra is absent the current field
            // value is kept.
            if ("action_update_progress".equals(action)) {
                currentPosition = intent.getLongExtra("action_update_progress", currentPosition);
                totalDuration = intent.getLongExtra("action_update_duration", totalDuration);
                // A position of 0 does not update the timer or seek bar, so the last displayed
                // value remains.
                if (currentPosition > 0) {
                    currentTimeView.setText(TimeFormatter.formatMillis(currentPosition));
                    seekBar.setProgress((int) (currentPosition / 1000));
                }
                // Lyric tracking pauses while the user drags the lyric list or the seek bar.
                if (autoScroll) {
                    updateLyricPosition(currentPosition, totalDuration);
                }
            } else if ("action_update_current_music".equals(action)) {
                // The service reports the new unit index; the first report after startup keeps the
                // restored lyric index, later ones start lyrics from the top.
                playIndex = intent.getIntExtra("action_update_current_music", 0);
                if (firstProgressUpdate) {
                    firstProgressUpdate = false;
                } else {
                    lyricIndex = 0;
                }
                loadLyricsFor(playIndex);
                if (!CheckUtil.isEmpty(unitList) && playIndex < unitList.size()) {
                    clearPlayingFlags();
                    unitList.get(playIndex).setPlaying(true);
                    unitList.get(playIndex).setPlayStatus(1);
                    titleText.setText(unitList.get(playIndex).getName());
                    // The list rows are refreshed only when the popup is visible; togglePopup
                    // refreshes them on opening anyway.
                    if (!CheckUtil.isEmpty(listenListAdapter) && !CheckUtil.isEmpty(musicListPopup) && musicListPopup.isShowing()) {
                        listenListAdapter.setData(unitList);
                        listenListAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("action_update_duration".equals(action)) {
                // These extras are read as int, unlike the long extras of action_update_progress,
                // and a missing value becomes 0.
                totalDuration = intent.getIntExtra("action_update_duration", 0);
                currentPosition = intent.getIntExtra("update_current_duration", 0);
                durationView.setText(TimeFormatter.formatMillis(totalDuration));
                currentTimeView.setText(TimeFormatter.formatMillis(currentPosition));
                seekBar.setMax((int) (totalDuration / 1000));
            } else if ("action_show_pay_hint".equals(action)) {
                // Marks the unit as paused (status 0), records that a pay hint is pending and
                // shows the pay dialog.
                payHintPending = true;
                if (!CheckUtil.isEmpty(unitList) && !CheckUtil.isEmpty(listenListAdapter)) {
                    if (playIndex < unitList.size()) {
                        unitList.get(playIndex).setPlayStatus(0);
                        listenListAdapter.setData(unitList);
                        listenListAdapter.notifyDataSetChanged();
                    }
                }
                showPayDialog();
            }
        }
    }

    /**
     * Parses an lrc file; loadLyricsFor reads its sentences right after each load.
     */
    private LyricLoadHelper lyricLoader = new LyricLoadHelper();
    /**
     * 歌词集合
     */
    private List<LyricSentence> lyricSentences = new ArrayList<LyricSentence>();
    /*
     * 当前的歌词
     */
    private LyricSentence currentLyric = null;

    /*
     * 当前正在播放的歌词index
     */
    private int lyricIndex = 0;
    /**
     * 首次收到切换音频广播时保留歌词位置
     */
    private boolean firstProgressUpdate = true;
    /**
     * True while no drag is in progress; ProgressReceiver moves the lyric highlight only when it
     * is set.
     */
    private boolean autoScroll = true;
    /**
     * 当前时间的显示文本
     */
    private String currentTimeText = "";
    /**
     * 闹钟传入的地址
     */
    public String alarmUrl = null;
    /**
     * Extra key for the alarm screen, spelled with the same trailing space as the key read in
     * onResume.
     */
    public String alarmExtraKey = "ALARM_URL ";

    /**
     * 判断此课本是否已购买
     */
    public boolean hasBought = false;
    /**
     * Book id passed to PayActivity; set just before the pay screen opens.
     */
    public String payBookId = "";
    /**
     * 返回的课本数据中是否有听力课本
     */
    boolean hasListenBook = false;
    /**
     * Relative cover path from the stored book until initViews adds the file server prefix.
     */
    private String bookPhotoUrl = "";

    /**
     * 歌词列表滑动时第一个可见的位置
     */
    private int scrollPosition = 0;

    /**
     * Reacts to ACTION_MUSIC broadcasts whose FILE_PATH extra names a zip file.
     */
    public class MusicBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(AppConstants.ACTION_MUSIC) == 0) {
                String fullPath = intent.getStringExtra(AppConstants.FILE_PATH);
                // Paths without ".zip" are ignored.
                if (fullPath == null || fullPath.indexOf(".zip") < 0) {
                    return;
                }
                // The folder path is the zip path without its extension, e.g.
                // ".../appid_7_bookid_12.zip" gives ".../appid_7_bookid_12/map.xml".
                String relativePath = fullPath.substring(0, fullPath.indexOf(".zip"));
                relativePath = relativePath + "/map.xml";
                loadMapXml(relativePath);
            }
        }
    }
}
