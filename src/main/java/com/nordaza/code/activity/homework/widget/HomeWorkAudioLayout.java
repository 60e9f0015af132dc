/*
 * Abstract base for a question's audio player widget. rootLayout and activity must be set before
 * bindAudioPlayer finds the player views and wires the play button to handlePlayClick. That method
 * drives the shared AudioPlayer according to its current state, and playAudio registers callbacks
 * that write the book type and the submitting flag back into the activity. refreshPlayState turns
 * this widget's playState and the activity's total and progress into the button icon and the
 * circular progress. markUnanswered decorates question text in redo mode.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.AbCircleProgressBar;
import com.nordaza.ktslib.R;

/**
 * 音频控件
 */
public abstract class HomeWorkAudioLayout extends RelativeLayout {

    protected RelativeLayout rootLayout = null;
    protected HomeWorkActivity activity = null;

    /**
     * Index pair passed to activity.getSmallQuestion to find the question this widget belongs to.
     */
    protected int groupIndex = 0;
    protected int itemIndex = 0;

    protected AnswerActionListener adapter = null;

    // 当前控件的播放状态 0:播放中 7:播放完成 -1:空闲
    protected int playState = -1;

    // 进度颜色 设置
    protected int[] progressColors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};

    /**
     * Needs rootLayout to contain the player views. An empty url hides the player and installs no
     * click listener; the listener reads activity only when clicked, so activity must be set by
     * then.
     */
    protected void bindAudioPlayer(final String url) {
        audioPlayLayout = (LinearLayout) rootLayout.findViewById(R.id.q_sub_audioplay);
        playButton = (ImageView) audioPlayLayout.findViewById(R.id.q_bottom_play_bt);
        progressBar = (AbCircleProgressBar) audioPlayLayout.findViewById(R.id.q_bottom_play_progress);
        playButtonLayout = (RelativeLayout) audioPlayLayout.findViewById(R.id.q_bottom_play_bt_layout);
        if (CheckUtil.isEmpty(url)) {
            audioPlayLayout.setVisibility(View.GONE);
        } else {
            audioPlayLayout.setVisibility(View.VISIBLE);
            playButtonLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Submitting is raised on each click; playAudio lowers it again on completion
                    // or when the file is not ready yet.
                    activity.setSubmitting(true);
                    // The url is turned into a local path here, so handlePlayClick and playAudio
                    // receive that path, not the original url.
                    handlePlayClick(HomeWorkActivity.getLocalPath(url));
                }
            });
            progressBar.setArcColors(progressColors);
        }
    }

    public HomeWorkAudioLayout(Context context) {
        super(context);
    }

    public HomeWorkAudioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only in redo mode, for a question that is neither a demo nor already done, the text is
     * wrapped with a red note, e.g. "Q1" becomes "<a>Q1&nbsp;<font
     * color='#e83428'>&nbsp;(这个题没做呀)&nbsp;</font>&nbsp;</a>"; otherwise it is returned unchanged.
     */
    public String markUnanswered(String text) {
        if (activity.isDoWorkReDo() && //复做模式
                !activity.getSmallQuestion(groupIndex, itemIndex).getIsDemo() &&//不是例题
                !activity.getSmallQuestion(groupIndex, itemIndex).getIsDo()) {//不是做过的
            text = "<a>" + text + "&nbsp;<font color='#e83428'>" + "&nbsp;(这个题没做呀)" + "&nbsp;</font>" + "&nbsp;</a>";
        }
        return text;
    }

    protected LinearLayout audioPlayLayout = null;
    protected ImageView playButton = null;
    protected AbCircleProgressBar progressBar = null;
    protected RelativeLayout playButtonLayout = null;

    public void playAudio(final String url) {
        // 设置播放 回调
        AudioPlayer.setCallback(new AudioPlayer.PlayerCallback() {
            @Override
            public boolean onStopped(boolean b) {
                return false;
            }

            @Override
            public boolean onItemStarted(int i) {
                return false;
            }

            // Preparation sets book type 0, and item completion sets 7 and clears the submitting
            // flag, mirroring the 0 and 7 states used by refreshPlayState.
            @Override
            public boolean onPrepared2(boolean b) {
                activity.setBookType(0);
                return false;
            }

            @Override
            public boolean onItemCompleted(int i) {
                activity.setBookType(7);
                activity.setSubmitting(false);
                return false;
            }
        });
        // Total and progress are reset before playback starts so refreshPlayState begins from an
        // empty ring.
        activity.setTotal(0);
        activity.setProgressValue(0);
        // Plays nothing, clears the submitting flag and shows a toast while the file is not yet ready.
        if (HomeWorkActivity.ensureFileExists(url)) {
            AudioPlayer.playTmpFile(url, activity);
        } else {
            activity.setSubmitting(false);
            ToastUtil.toast("音频正在加载中");
        }
    }

    /**
     * 播放点击
     * 根据当前播放状态 开始播放、暂停或继续播放
     */
    protected void handlePlayClick(String url) {
        // Player state 0 or 3 starts playback from the start, 1 pauses and 2 resumes; any other
        // state ignores the click.
        switch (AudioPlayer.getPlayState()) {
            case 0:
            case 3:
                playAudio(url);
                activity.setBookType(0);
                break;
            case 1:
                AudioPlayer.pausePlayback();
                activity.setBookType(0);
                break;
            case 2:
                AudioPlayer.resumePlayback();
                activity.setBookType(0);
                break;
            default:
                break;
        }
    }

    //刷新Layout
    protected void refreshPlayState() {
        switch (playState) {
            case 0:
                // When the player is in state 2 the ring stays visible with the play icon and the
                // break skips the progress update, so the ring holds its last value.
                if (AudioPlayer.getPlayState() == 2) {
                    //当前状态为暂停时
                    progressBar.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.mipmap.homework_play_bt);
                    break;
                } else {
                    //刷新播放状态
                    if (activity.total > -1 || activity.progress > -1) {
                        if (activity.total != activity.progress) {
                            progressBar.setVisibility(View.VISIBLE);
                            playButton.setImageResource(R.mipmap.homework_pause_bt);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            playButton.setImageResource(R.mipmap.homework_play_bt);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        playButton.setImageResource(R.mipmap.homework_play_bt);
                    }
                }
                //更新进度
                progressBar.setMax(activity.total);
                // The ring only moves forward once started, e.g. at 40 a new progress of 35 is
                // ignored and 50 is applied; at 0 any value is taken.
                if (progressBar.getProgress() == 0 ||
                        (progressBar.getProgress() >= 1 && activity.progress >= progressBar.getProgress())) {
                    progressBar.setProgress(activity.progress);
                }
                break;
            case 7:
                if (!CheckUtil.isEmpty(progressBar)) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
                if (!CheckUtil.isEmpty(playButton)) {
                    playButton.setImageResource(R.mipmap.homework_play_bt);
                }
                // Reset to idle so later refreshes do nothing until a new state is set.
                playState = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Playback hooks each concrete subclass must supply; when they run is decided by the code that
     * calls them.
     */
    public abstract void onPlayStopped();

    public abstract void onPlayStarted();

    public abstract void onPlayStateChanged(int playState);

    public abstract void onProgressChanged(int timeMsec);
}
