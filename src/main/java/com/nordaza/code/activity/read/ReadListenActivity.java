/*
 * Presents one unit of a book for listening. Sentence records loaded from the unit's XML drive
 * both an image pager and a sentence list, and tapping either one plays that sentence's audio
 * through the static AudioPlayer. The pointIndex field is the current sentence that both views
 * share. The flags suppressSync, scrollRequested and pendingUserSeek stop a scroll in one view
 * from bouncing back through the other. playState records whether nothing, one sentence or the
 * whole sequence is playing, and the completion callback uses it to advance; a repeating timer
 * hides the play button after idle time, onPause saves study totals and onStop saves pointIndex.
 */
package com.nordaza.code.activity.read;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nordaza.code.activity.read.adapter.ReadListenAdapter;
import com.nordaza.code.activity.read.adapter.ReadListenListAdapter;
import com.nordaza.code.activity.read.adapter.ReadListenListView;
import com.nordaza.code.activity.read.adapter.ReadListenPager;
import com.nordaza.code.activity.study.LookAndSayActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseBitmapActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbz1l.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the play, back and look-and-say buttons registered in onCreate;
 * onClick tells them apart by view id.
 */
public class ReadListenActivity extends BaseBitmapActivity implements View.OnClickListener,View.OnTouchListener {

    // region 常量

    /**
     * 轮询周期（毫秒）
     */
    public static final int TIMER_PERIOD_MS = 500;
    /**
     * Idle time before the play button starts fading out, and also the length of that fade;
     * fadePlayButton falls back to it for a zero or negative duration.
     */
    public static final int HIDE_DELAY_MS = 2000;
    /**
     * Fade-in length used whenever a touch or tap brings the play button back.
     */
    public static final int SHORT_FADE_MS = 200;

    // endregion 常量

    // region 字段

    /**
     * 图片翻页控件
     */
    private ReadListenPager pager = null;

    /**
     * 图片翻页适配器
     */
    private ReadListenAdapter pagerAdapter = null;

    /**
     * 开始按钮
     */
    private ImageView playButton = null;

    /**
     * 列表控件
     */
    private ReadListenListView listView = null;

    /**
     * 列表适配器
     */
    private ReadListenListAdapter listAdapter = null;

    private String mediaPath = "";

    /**
     * 单元数据
     */
    public NetUnitModel unitModel = new NetUnitModel();
    /**
     * 朗读评测的数据
     */
    public List<SentenceXML> sentences = new ArrayList<SentenceXML>();
    /**
     * 本单元的学习记录
     */
    public List<NewCourseModel> courseModels = null;
    /**
     * 选择的索引
     */
    public int unitIndex = 0;

    /**
     * 选择的单句索引
     */
    public int pointIndex = 0;
    /**
     * 当前听读页面的播放方式
     * -1 是未播放
     * 0 是单句播放
     * 1 是连续播放
     */
    public int playState = -1;

    /**
     * Book statistics taken from an intent extra. bindCourseModels fills unitnum and readnum, and
     * onPause fills aveScore and studentId before saving it.
     */
    private ReadBook readBook = null;


    // endregion 字段

    // region 生命周期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentViewPlain(R.layout.study_readlistener_activity);

        // initSystemBar must run after setContentViewPlain so the bar tinting applies to the window
        // that now holds this layout.
        initSystemBar();

        // imagePathPrefix is cleared so setupContent always rebuilds it from this unit's book and unit
        // ids, not from an earlier screen's value.
        imagePathPrefix = "";
        // The views are looked up right after the layout is set, because setupContent uses pager,
        // listView and playButton straight away.
        pager = (ReadListenPager) findViewById(R.id.study_read_listen_pager);
        listView = (ReadListenListView) findViewById(R.id.study_read_listen_list);
        listView.setContextA(this);
        playButton = (ImageView) findViewById(R.id.study_read_listen_button);
        playButton.setOnClickListener(this);

        // Both buttons go to onClick, which switches on the view id.
        findViewById(R.id.study_read_lookandsay).setOnClickListener(this);
        findViewById(R.id.study_read_listen_back).setOnClickListener(this);

        //界面自动隐藏

        startHideTimer();

        // 读取文件的数据
        setupContent();
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS, keeping the other window flags by OR-ing the
     * mask in or AND-ing its inverse.
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initSystemBar() {
        // The translucent flag exists only from API 19, so older devices skip it and get just the
        // tint below.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        // The status bar and the navigation bar are both tinted with the same top_bg_color
        // resource.
        com.nordaza.code.location.StatusBarHelper tintHelper = new com.nordaza.code.location.StatusBarHelper(this);
        tintHelper.setStatusBarTintEnabled(true);
        tintHelper.setNavigationBarTintEnabled(true);
        tintHelper.setStatusBarTintResource(R.color.top_bg_color);
        tintHelper.setNavigationBarTintResource(R.color.top_bg_color);
    }


    /**
     * 注册数据
     */
    private void bindCourseModels() {
        // 查询这一单元的所有的三等级的数据

        courseModels = NewCourseModel.getCouseList(((UnitXML) unitModel
                .getUnitXMLs().get(unitIndex)).id);

        // Restores the sentence last selected in this unit. The current pointIndex is the default
        // when nothing is stored, and onStop writes the same key.
        pointIndex = PreferencesUtil.getPreferences(
                "choosePointitem"
                        + ((UnitXML) unitModel.getUnitXMLs().get(unitIndex))
                        .getId(), pointIndex);

        //这个是定义朗读总数和学习完成的总数，默认是0
        if (!CheckUtil.isEmpty(sentences))
            readBook.unitnum = sentences.size();
        // unitnum counts sentences and readnum counts stored records; when a list is empty, that
        // field keeps the value it came with in the intent extra.
        if (!CheckUtil.isEmpty(courseModels))
            readBook.readnum = courseModels.size();


        // 判断这个单句是不是达成的
        if (!CheckUtil.isEmpty(courseModels)
                && !CheckUtil.isEmpty(sentences)) {
            // Attaches each stored record to the sentence whose id equals its curriculumId,
            // stopping at the first match. Sentences with no record keep the newCourseModel they
            // already had. With n records and m sentences this makes up to n*m comparisons.
            for (int i = 0; i < courseModels.size(); i++) {
                for (int j = 0; j < sentences.size(); j++) {
                    if (courseModels.get(i).getCurriculumId() == sentences
                            .get(j).getId()) {
                        sentences.get(j).newCourseModel = courseModels.get(i);
                        // 赋值这个id
                        sentences.get(j).newCourseModel.id = sentences.get(j).getId();
                        break;
                    }
                }
            }
        }

    }

    /**
     * 读取文件
     */
    private boolean setupContent() {
        // readBook and unitModel both arrive as serializable intent extras under these keys.
        readBook = (ReadBook) getIntent().getSerializableExtra(
                "SHOPPING_CART_LIST");
        unitModel = (NetUnitModel) getIntent().getSerializableExtra(
                "ACTIVITY_INTENT_READLISTEN_BOOK");

        // Without a unit, sentences stays the empty list it started as, and the adapters below are
        // still built.
        if (!CheckUtil.isEmpty(unitModel)) {

            // imagePathPrefix is the static relative folder shared with BaseBitmapActivity, and
            // audio paths put the library home directory in front of it. For example, application
            // id A, book 3 and unit 7 give curriculum_A_book_3_unit_7/.
            if (CheckUtil.isEmpty(imagePathPrefix)) {
                // 设置资源的根路径
                imagePathPrefix = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_"
                        + unitModel.getBookId() + "_unit_" + unitModel.getId()
                        + "/";
            }

            // Sentences are parsed from the file named by the selected UnitXML's url inside that
            // folder. bindCourseModels runs after this so it has sentences to match records
            // against.
            sentences = SentenceXML.getReadPointXMLSentenceData(imagePathPrefix
                    + ((UnitXML) unitModel.getUnitXMLs().get(unitIndex))
                    .getUrl());

            bindCourseModels();
        }

        // 设置匹配的图片

        pagerAdapter = new ReadListenAdapter(this,
                new ReadListenAdapter.OnPageClickListener() {
                    @Override
                    public void onPageClick(int position) {
                    }
                });
        pagerAdapter.reload();
        // The page-click handler is empty, so taps on a page act only through the touch listener
        // set next.
        pager.setAdapter(pagerAdapter);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When a finger lifts while nothing or a single sentence is playing,
                // pendingUserSeek marks the next page change as user-made so onPageSelected plays
                // it. suppressSync is cleared so that change reaches the list. During continuous
                // play a swipe only syncs the list.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (playState == -1 || playState == 0) {
                            pendingUserSeek = true;
                            suppressSync = false;
                        }
                        break;
                }
                // A button at alpha 0.5 or less is faded back in unless a fade is already running.
                // Returning false lets the pager still handle the swipe.
                if (!fading && playButton.getAlpha() <= 0.5) {
                    fadePlayButton(true, SHORT_FADE_MS);
                }
                recordTouchTime();
                return false;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The list follows the page first. Only a page change caused by the user's swipe
                // then becomes a single-sentence play: the player is released and playPoint is
                // called for the new index with playState 0.
                syncListToPosition(i);

                if (pendingUserSeek) {
                    pointIndex = i;
                    playState = 0;
                    AudioPlayer.releasePlayer();
                    playPoint(pointIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Pull-to-refresh is turned off for this list.
        listView.setPullRefreshEnable(false);
        listAdapter = new ReadListenListAdapter(this,
                new ReadListenListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // lastItem keeps the old index so the play decision below can tell a
                        // repeat tap from a tap on a new sentence.
                        int lastItem = pointIndex;
                        recordTouchTime();
                        fadePlayButton(true, SHORT_FADE_MS);
                        // While continuous play is running, a tap only shows the button and the
                        // sequence carries on.
                        if (AudioPlayer.getPlayState() == 1
                                && playState == 1) {
                            fadePlayButton(true, SHORT_FADE_MS);
                        } else {
                            // For a different row the pager moves first, and scrollPagerTo sets
                            // pointIndex to position. The list is then re-selected at that index,
                            // keeping the first row's pixel offset. suppressSync is set last so
                            // the scroll this causes does not move the pager again.
                            if (position != pointIndex) {
                                suppressSync = false;
                                scrollPagerTo(position);
                                View v = listView.getChildAt(0);
                                int top = (v == null) ? 0 : v.getTop();
                                listAdapter.refresh();
                                listView.setSelection(pointIndex);
                                listView.setSelectionFromTop(pointIndex, top);
                                suppressSync = true;
                            }

                            pointIndex = position;
                            // A single-sentence play restarts when the same row is tapped with the
                            // player not in state 1, when a new row is tapped outside continuous
                            // play, or when continuous play is on but the player is in state 2.
                            // For example, tapping row 4 while row 2 plays singly gives lastItem 2
                            // and pointIndex 4, so row 4 starts. Tapping the row already playing
                            // leaves it playing.
                            if ((lastItem == pointIndex && AudioPlayer
                                    .getPlayState() != 1)
                                    || (pointIndex != lastItem && playState != 1)
                                    || (AudioPlayer.getPlayState() == 2 && playState == 1)) {

                                AudioPlayer.releasePlayer();
                                playState = 0;
                                playPoint(position);

                            }
                        }
                    }
                });
        listView.setAdapter(listAdapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any list touch clears suppressSync so the scroll it starts reaches the pager.
                // Outside continuous play, scrollRequested forces that sync as well.
                suppressSync = false;
                if (playState == -1
                        || playState == 0) {
                    scrollRequested = true;
                }
                if (!fading && playButton.getAlpha() <= 0.5) {

                    fadePlayButton(true, SHORT_FADE_MS);
                }
                recordTouchTime();
                return false;
            }
        });

        listView.setOnScrollListener(new XListView.ScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 当列表中有item则会自动调onScroll方法，这时会自动调pager的onPageSelected，
                // suppressSync 就是用来避免这种自动触发
                if (playState != 1 && (totalItemCount - firstVisibleItem) >= visibleItemCount) {
                    // Nothing runs here during continuous play, where the player callback moves
                    // both views. After a user swipe of the pager, the list scrolls to pointIndex
                    // and both flags are cleared. Otherwise the pager goes to the first visible
                    // row; with rows 5 to 9 visible it goes to sentence 5.
                    if (pendingUserSeek) {
                        listView.requestFocus();
                        pendingUserSeek = false;
                        scrollRequested = false;
                        scrollListTo(pointIndex);
                    } else if (scrollRequested
                            || !suppressSync) {
                        scrollRequested = false;
                        scrollPagerTo(firstVisibleItem);


                    }
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScrollSettled(View view) {
            }
        });

        // Shows the restored pointIndex in the list. If suppressSync still holds its starting
        // value true, this call only clears it.
        syncListToPosition(pointIndex);
        // 播放文件接口的回调
        AudioPlayer.setCallback(new AudioPlayer.PlayerCallback() {

            /**
             * 开始播放
             */
            @Override
            public boolean onPrepared2(boolean cancel) {
                // The prepare, item-start and stop callbacks take no action here and return false.
                return false;
            }

            /**
             * 开始单个播放
             */
            @Override
            public boolean onItemStarted(int position) {
                return false;
            }

            @Override
            public boolean onStopped(boolean arg0) {
                return false;
            }

            /**
             * 播放完成后
             */
            @Override
            public boolean onItemCompleted(int position) {
                // 单个播放完成后
                // 这里有个默认的调用标记学习过这一条
                if (pointIndex + 1 <= sentences.size()) {
                    // Every finished sentence is saved as listened through markStudied before the
                    // next step is chosen. The test pointIndex + 1 <= size means the same as
                    // pointIndex < size.
                    markStudied(pointIndex, true, false);
                }

                // 如果是在播放中，按照顺序进行播放
                if (playState == 1) {
                    // In continuous mode the next sentence plays directly while one remains. With
                    // 10 sentences, finishing index 8 plays 9, while finishing 9 goes to the else
                    // branch and stops.
                    if ((pointIndex + 1) <= sentences.size() - 1) {
                        // suppressSync is cleared so the syncListToPosition call below really
                        // scrolls the list.
                        suppressSync = false;
                        pointIndex += 1;
                        AudioPlayer.playTmpFile(KutingshuoLibrary.getInstance().getHomeDir()
                                + BaseBitmapActivity.imagePathPrefix
                                + sentences.get(pointIndex).getMp3(),
                                ReadListenActivity.this);
                        syncListToPosition(pointIndex);

                        // 前后两张图相同的不翻页，不相同是就可以左移动
                        if (sentences
                                .get(pointIndex)
                                .getImg_url()
                                .compareTo(
                                        sentences.get(pointIndex - 1)
                                                .getImg_url()) == 0) {
                            pager.setCurrentItem(pointIndex);
                        } else {
                            pager.arrowScroll(View.FOCUS_RIGHT);
                        }

                    } else {
                        // At the end of the unit the player is released and the screen returns to
                        // idle state -1 with the play icon.
                        AudioPlayer.releasePlayer();
                        playState = -1;
                        playButton
                                .setBackgroundResource(R.mipmap.study_read_listen_button_play);
                    }
                    // 如果不是在播放的状态释放播放器
                } else {
                    // A single-sentence play ends after one sentence in the same idle state.
                    AudioPlayer.releasePlayer();
                    playState = -1;
                    playButton
                            .setBackgroundResource(R.mipmap.study_read_listen_button_play);
                }
                return false;
            }


        });

        return true;
    }

    /**
     * Switches to continuous mode (1) and releases the current player.
     */
    private void resetPlayer() {
        playState = 1;
        if (playState == 1) {
            AudioPlayer.releasePlayer();
        }
    }

    // endregion 生命周期

    // region 方法

    /**
     * 播放
     */
    public boolean playPoint(int pointItem) {
        // Works as a toggle on AudioPlayer's state: 0 or 3 starts the sentence at the pointIndex
        // field, 1 pauses and 2 resumes, and the icon is set to match. Callers set pointIndex
        // before calling.
        switch (AudioPlayer.getPlayState()) {
            case 0:
            case 3:
                // 在停止或未开始状态播放当前句子
                playButton.setBackgroundResource(R.mipmap.study_read_listen_button_pause);
                // An empty sentence list, or an index past its end, shows a toast instead of
                // playing.
                if (!CheckUtil.isEmpty(sentences)
                        && pointIndex < sentences.size()) {
                    // The audio path is the library home directory, then the unit folder prefix,
                    // then the sentence's mp3 name.
                    AudioPlayer.playTmpFile(
                            KutingshuoLibrary.getInstance().getHomeDir() + imagePathPrefix
                                    + sentences.get(pointIndex).getMp3(), this);
                } else {
                    ToastUtil.toast("该文件获取失败");
                }
                break;
            case 1:
                // 播放状态暂停播放
                AudioPlayer.pausePlayback();
                playButton.setBackgroundResource(R.mipmap.study_read_listen_button_play);
                break;

            case 2:
                // 暂停状态继续播放
                AudioPlayer.resumePlayback();
                playButton.setBackgroundResource(R.mipmap.study_read_listen_button_pause);
                break;

        }
        return true;
    }

    /**
     * 修改List
     */
    public void syncListToPosition(int position) {
        // suppressSync works as a one-shot skip. When it is set, this call only clears it.
        // Otherwise the call sets it, so the list scroll it causes does not move the pager back,
        // then takes position as pointIndex and scrolls the list.
        if (suppressSync) {
            suppressSync = false;
        } else {
            suppressSync = true;

            pointIndex = position;
            scrollListTo(pointIndex);

        }
    }

    /**
     * 让List列表滚动到指定索引
     *
     * @param pos 目标索引
     */
    private void scrollListTo(int pos) {
        // The adapter is refreshed before selecting so the rows redraw for the new pointIndex.
        int firstItem = listView.getFirstVisiblePosition();
        listAdapter.refresh();
        // When the target is row 0 or less and lies above the visible rows, the list goes to the
        // very top. Otherwise the first child's current top is kept: a first row scrolled 20 px up
        // (top -20) leaves row pos 20 px up too.
        if (firstItem > pos && pos <= 0) {
            listView.setSelection(pos);
            listView.setSelectionFromTop(0, 0);
        } else {
            int top = 0;
            View v = listView.getChildAt(0);
            top = (v == null) ? 0 : v.getTop();
            listView.setSelection(pos);
            listView.setSelectionFromTop(pos, top);
        }
    }

    /**
     * 让图片滚动到指定索引
     */
    public void scrollPagerTo(int pos) {

        /**
         * suppressSync 为 true 时跳过一次同步，避免列表和图片互相触发
         */

        if (suppressSync) {
            // Uses the same one-shot skip as syncListToPosition.
            suppressSync = false;
        } else {
            // Setting the flag here means the page change this causes is not sent back to the list
            // through onPageSelected.
            suppressSync = true;
            // 同一个就没必要处理了
            if (pos != pointIndex) {
                // 相差两页以上，直接跳到目标页
                if (Math.abs(pos - pointIndex) >= 2) {
                    // A jump of two or more sentences, for example from 3 to 7, goes straight to
                    // that page with animation.
                    pager.setCurrentItem(pos, true);
                    pointIndex = pos;
                    listAdapter.refresh();

                } else if (pos > pointIndex) { // 向前翻页

                    // For a step of one forward, sentences that share an image keep the pager on
                    // its page; otherwise it moves one page right.
                    if (sentences
                            .get(pointIndex)
                            .getImg_url()
                            .compareTo(sentences.get(pos).getImg_url()) == 0) {
                        pager.setCurrentItem(pointIndex);
                    } else {
                        pager.arrowScroll(View.FOCUS_RIGHT);
                    }
                    pointIndex = pos;
                    listAdapter.refresh();
                } else if (pos < pointIndex) { // 向后翻页

                    // A step back works the same way, except that a changed image moves one page
                    // left.
                    if (sentences
                            .get(pointIndex)
                            .getImg_url()
                            .compareTo(sentences.get(pos).getImg_url()) == 0) {
                        pager.setCurrentItem(pointIndex);
                    } else {
                        pager.arrowScroll(View.FOCUS_LEFT);
                    }
                    pointIndex = pos;
                    listAdapter.refresh();
                }

            }
        }

    }

    /**
     * No title bar is built; the layout has its own back button.
     */
    @Override
    protected void initTitleBar() {

    }

    /**
     * A page image of the unit folder (imagePathPrefix), fitted to the screen and kept in the cache.
     */
    @Override
    public void loadBitmap(String name) {
        // Uses the full screen width and height in pixels as the target size.
        loadThumbnail(name, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setPlayButtonAlpha(float alpha) {
        // View.setAlpha needs API 11, hence the TargetApi annotation.
        playButton.setAlpha(alpha);
    }

    /**
     * Handler：用于处理后台任务与UI之间交互
     */
    protected final Handler uiHandler = new Handler();

    /**
     * True while a fade on the play button runs. The hide task and the touch listeners read it so
     * they do not start an overlapping fade.
     */
    private boolean fading = false;

    /**
     * The latest fade, kept so the next call can cancel it.
     */
    private AlphaAnimation fadeAnimation = null;

    /**
     * 淡入或淡出播放按钮
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fadePlayButton(final boolean fadeIn, int duration) {
        // A zero or negative duration falls back to HIDE_DELAY_MS.
        duration = duration > 0 ? duration : HIDE_DELAY_MS;

        if (CheckUtil.isEmpty(playButton)) {
            return;
        }
        if (!CheckUtil.isEmpty(fadeAnimation)) {
            fadeAnimation.cancel();
        }

        if (fadeIn) {
            // A fully visible button only has its idle clock reset.
            if (playButton.getAlpha() >= 1.0F) {
                // 取消时，将前一次操作中设置的alpha影响，还原
                setPlayButtonAlpha(1.0F);
                lastTouchTime = System.currentTimeMillis();
            } else {
                // A fade-in starts at 0.1, or at the current alpha when it interrupts a running
                // fade.
                float start = 0.1F;
                if (fading) {
                    start = playButton.getAlpha();
                }

                fadeAnimation = new AlphaAnimation(start, 1.0F);
                fading = true;
                fadeAnimation.setDuration(duration);
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        fading = true;
                        recordTouchTime();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A view animation only draws the change, so the end handler sets the
                        // alpha property itself; later getAlpha checks read that property.
                        setPlayButtonAlpha(1.0F);
                        fading = false;
                        recordTouchTime();
                    }
                });
                playButton.startAnimation(fadeAnimation);
            }
        } else {
            // Fading out from 0.1 or less just sets 0 with no animation. Otherwise it animates
            // from 1 to 0.1 and ends by setting 0.
            if (playButton.getAlpha() <= 0.1F) {
                setPlayButtonAlpha(0.0F);
            } else {
                fading = true;
                fadeAnimation = new AlphaAnimation(1.0F, 0.1F);
                fadeAnimation.setDuration(duration);
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        fading = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setPlayButtonAlpha(0.0F);
                        fading = false;
                    }
                });
                playButton.startAnimation(fadeAnimation);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen stops audio and resets the play icon, so a resumed screen
        // starts idle.
        AudioPlayer.releasePlayer();
        playState = -1;
        playButton.setBackgroundResource(R.mipmap.study_read_listen_button_play);

        recordTouchTime();

        if (!CheckUtil.isEmpty(playButton)) {
            if (CheckUtil.isEmpty(playButton)) {
                setPlayButtonAlpha(1.0F);
            }
        }

        // Focus is asked for after layout by posting to the list's message queue.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.requestFocus(0);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Records are read again from storage so sentences marked in this session are counted.
        AudioPlayer.releasePlayer();
        playState = -1;

        // 数据存储

        courseModels = NewCourseModel.getCouseList(((UnitXML) unitModel
                .getUnitXMLs().get(unitIndex)).id);

        if (!CheckUtil.isEmpty(courseModels)) { // 保存本书的学习统计
            int count = 0;
            this.readBook.readnum = courseModels.size();
            int score = 0;
            for (int i = 0; i < courseModels.size(); i++) {
                // Only records with record > 0 and a non-negative score count. aveScore is set
                // only when every sentence has such a record. Scores 81, 90, 70 and 60 over 4
                // sentences give 301/4 = 75 by integer division; with one missing, count is 3 and
                // aveScore stays unchanged.
                if (courseModels.get(i).record > 0
                        && courseModels.get(i).score >= 0) {
                    score += courseModels.get(i).score;
                    count += 1;
                }
            }
            if (this.readBook.unitnum == count && this.readBook.unitnum > 0)
                this.readBook.aveScore = score / this.readBook.unitnum;

            this.readBook.studentId = Token.getInstance().userMsgModel.id;
            ReadBook.saveOrUpdate(this.readBook);
        }
        startCacheService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 保存当前选择的单句索引
        PreferencesUtil.putPreferences(
                "choosePointitem" + unitModel.getUnitXMLs().get(unitIndex).getId(),
                pointIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the hide task from posting work after the activity is gone.
        if (!CheckUtil.isEmpty(hideTimer)) {
            hideTimer.cancel();
        }
        if (!CheckUtil.isEmpty(pagerAdapter)) {
            // Page images and the bitmap cache are released, and the data lists are dropped.
            pagerAdapter.recycleImages();
            pagerAdapter = null;
        }
        clearBitmapCache();
        unitModel = null;
        sentences = null;
        courseModels = null;
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code. Code 1105 with INTENT_RESULT_BACK true attaches the stored
        // records to the sentences again.
        switch (resultCode) {
            case 1105:
                boolean isRefresch = data.getBooleanExtra(
                        "INTENT_RESULT_BACK", false);

                if (isRefresch) {
                    bindCourseModels();
                }

                break;
        }
    }

    // endregion 生命周期

    // region 事件处理

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.study_read_listen_back: // 关闭页面按钮
                setBackResult(true);
                finish();
                break;
            case R.id.study_read_listen_button:

                // A tap on a hidden button only reveals it; the next tap plays.
                if (playButton.getAlpha() <= 0.1F) {
                    fadePlayButton(true, SHORT_FADE_MS);
                    return;
                }

                // Going into continuous mode releases the player so playPoint starts from
                // pointIndex. If continuous mode is already on, playPoint pauses or resumes.
                if (!(1 == playState)) {
                    AudioPlayer.releasePlayer();
                    playState = 1;
                }

                // 实现单击控制播放，暂停的效果
                playPoint(pointIndex);
                break;
            case R.id.study_read_lookandsay: //  跟读
                // Opens the look-and-say screen for the unit's first UnitXML and waits for a
                // result through onActivityResult.
                Intent intent = new Intent(this, LookAndSayActivity.class);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT,
                        true);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME,
                        unitModel.name);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID,
                        readBook.getId());
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT,
                        (Serializable) unitModel.getUnitXMLs().get(0));

                startActivityForResult(intent, 1105);
                break;
        }
    }

    // endregion 事件处理

    /**
     * @param Status 返回给上一页面的结果标记
     */
    private void setBackResult(boolean Status) {
        Intent intent = new Intent();
        // The caller reads this flag under ACTIVITY_INTENT_READLISTEN151 along with RESULT_OK.
        intent.putExtra("ACTIVITY_INTENT_READLISTEN151", Status);
        setResult(RESULT_OK, intent);
    }


    /**
     * 标记已学句子
     *
     * @param index 句子索引
     */
    public void markStudied(int index, boolean setListened0,
                            boolean setHandwrited0) {
        // createTime is set only when it is 1000 or less, so later listens keep the first time.
        if (sentences.get(index).newCourseModel.createTime <= 1000) {
            sentences.get(index).newCourseModel.createTime = KutingshuoLibrary
                    .getInstance().currentTimeSeconds();
        }

        sentences.get(index).newCourseModel.isread = 1;
        sentences.get(index).newCourseModel.bookId = NetBookModel.getBookId();
        sentences.get(index).newCourseModel.studentId = Token.getInstance()
                .userMsgModel.id;

        sentences.get(index).newCourseModel.unitId = sentences.get(index).unitId;
        sentences.get(index).newCourseModel.courseId = sentences
                .get(index).courseId;
        sentences.get(index).newCourseModel.curriculumId = sentences
                .get(index).id;
        sentences.get(index).newCourseModel.id = sentences.get(index).id;
        sentences.get(index).newCourseModel.bookId = NetBookModel.getBookId();
        // listen counts finished plays, and needUpdate marks the record as changed before it is
        // saved.
        sentences.get(index).newCourseModel.listen += 1;
        sentences.get(index).newCourseModel.needUpdate = 1;
        NewCourseModel.saveOrUpdate(sentences.get(index).newCourseModel);
    }


    //region===================================界面自动隐藏==============================================================================

    private long lastTouchTime = 0;
    private Timer hideTimer = null;
    /**
     * Runs on the Timer's background thread and posts to uiHandler, which this activity creates on
     * the main thread, because the button must be changed there.
     */
    private TimerTask hideTask = new TimerTask() {
        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    // Fades out once more than HIDE_DELAY_MS has passed since the last touch and
                    // the button is fully shown. After a touch at 0, a check at 2100 ms starts the
                    // fade but one at 1900 ms does not. While a fade runs, the clock is reset
                    // instead.
                    if ((System.currentTimeMillis() - lastTouchTime) > HIDE_DELAY_MS && playButton.getAlpha() >= 1.0F) {
                        // 正在渐变时推迟隐藏
                        if (fading) {
                            recordTouchTime();
                        } else {
                            fadePlayButton(false, HIDE_DELAY_MS);
                        }
                    }
                }
            });
        }

    };

    /**
     * 记录页面触点击的时间，用于延时隐藏控件
     */
    private void recordTouchTime() {
        // Reset by touches and by fade-ins; the hide task measures idle time from it.
        lastTouchTime = System.currentTimeMillis();
    }

    private void startHideTimer() {
        hideTimer = new Timer();
        scheduleHideTask();
    }

    private void scheduleHideTask() {
        if (!CheckUtil.isEmpty(hideTimer)) {
            // The task first runs after 500 ms and then every 500 ms. A TimerTask can be scheduled
            // only once, so this must run only once per activity.
            hideTimer.schedule(hideTask, TIMER_PERIOD_MS, TIMER_PERIOD_MS);
        }
    }


    //endregion==================================================================================================================================

    //region ===========================================翻页处理===================================================================================
    /**
     * 处理同时上下翻页的问题： listview每滚动一次就通知pager翻页；viewpager每翻一次则通知listview滚动。
     */
    private boolean suppressSync = true;
    /**
     * 标记是否需要请求滚动至某一条目
     */
    private boolean scrollRequested = false;
    /**
     * 标记是否由于用户滑动图片而导致的选择条目
     */
    private boolean pendingUserSeek = false;
    //endregion=========================================================================================================================
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Resets the idle time and shows the button. Returning false lets the view go on handling
        // the event.
        recordTouchTime();
        fadePlayButton(true, SHORT_FADE_MS);
        return false;
    }


}
