/*
 * Builds one page of a point-read pager: a view for the sentence at a fixed index in the owning
 * activity's current sentence list. The page has buttons to play the sentence audio, record,
 * replay the recording, and play the whole unit in order. Construction inflates a layout, wires
 * each button to the listener, and renders the sentence through updateSentenceView. Icons,
 * progress rings and visibility come from state held on the activity (book type, timeLimit,
 * elapsedCount, currentSentence) and from the static audio player's play state, so refresh or
 * resetViews must be called after that state changes. A player callback created here counts each
 * finished sentence, saves its progress and advances the activity through the list.
 */
package com.nordaza.code.widget;

import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.study.PointReadActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class PointReadItemView extends LinearLayout {
    private PointReadActivity activity;
    private RelativeLayout itemLayout;
    /**
     * Player callback built in initView. It is handed to the audio player at construction for
     * listen-type books, or else when play-all starts from a stopped state.
     */
    private AudioPlayer.PlayerCallback playListener;
    private PointReadItemListener listener;
    /**
     * Index of this page's sentence in activity.getCurrentSentences(). It is also stored as the
     * tag of each button, so the click handlers report it.
     */
    private int position;

    public TextView displayText;
    public TextView scoreText;
    public TextView recordText;
    public ImageView audioPlayButton;
    public ImageView recordButton;
    public ImageView recordPlayButton;
    public ImageView titleLeftImage;
    public ImageView rightPlayImage;
    public ImageView rightScoreImage;
    public ImageView titleBgImage;
    public ImageView sentenceBgImage;
    public AbCircleProgressBar audioPlayProgress;
    public AbCircleProgressBar recordProgress;
    public AbCircleProgressBar recordPlayProgress;

    /**
     * Callbacks for the page's buttons, each given the page index taken from the clicked button's
     * tag; the boolean results are ignored here. onDisplayUpdated receives the colored HTML each
     * time fresh word scores are rendered.
     */
    public interface PointReadItemListener {

        void onDisplayUpdated(int position, String text);

        boolean onTitleClick(int position);

        boolean onRightPlayClick(int position);

        boolean onScoreClick(int position);

        boolean onAudioPlayClick(int position);

        boolean onRecordClick(int position);

        boolean onRecordPlayClick(int position);
    }

    /**
     * Layout-inflation constructor: no listener is set and position stays 0, so the page shows the
     * first sentence and its button clicks reach no listener.
     */
    public PointReadItemView(PointReadActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = null;
        itemLayout = null;
        playListener = null;
        listener = null;
        position = 0;
        displayText = null;
        scoreText = null;
        recordText = null;
        audioPlayButton = null;
        recordButton = null;
        recordPlayButton = null;
        titleLeftImage = null;
        rightPlayImage = null;
        rightScoreImage = null;
        titleBgImage = null;
        sentenceBgImage = null;
        audioPlayProgress = null;
        recordProgress = null;
        recordPlayProgress = null;
        this.activity = activity;
        initView();
    }

    public PointReadItemView(PointReadActivity activity, int position, PointReadItemListener listener) {
        super(activity);
        this.activity = null;
        itemLayout = null;
        playListener = null;
        this.listener = null;
        this.position = 0;
        displayText = null;
        scoreText = null;
        recordText = null;
        audioPlayButton = null;
        recordButton = null;
        recordPlayButton = null;
        titleLeftImage = null;
        rightPlayImage = null;
        rightScoreImage = null;
        titleBgImage = null;
        sentenceBgImage = null;
        audioPlayProgress = null;
        recordProgress = null;
        recordPlayProgress = null;
        this.activity = activity;
        this.position = position;
        this.listener = listener;
        initView();
    }

    /**
     * Looked up on every call rather than cached, so it reflects the activity's list as it is now.
     * List.get throws if position is out of range for that list.
     */
    public SentenceXML getSentence() {
        return activity.getCurrentSentences().get(position);
    }

    public void refresh() {
        updateSentenceView();
    }

    /**
     * Shows the ring only while a timed action is running. It is hidden when both timeLimit and
     * elapsedCount are -1 or below, or once elapsedCount equals timeLimit.
     */
    private void setProgressBarStatus(AbCircleProgressBar progressView) {
        if (activity.timeLimit <= -1 && activity.elapsedCount <= -1) {
            progressView.setVisibility(View.GONE);
        } else if (activity.timeLimit != activity.elapsedCount) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        progressView.setMax(activity.timeLimit);
        // Once progress has started it only moves forward: from 5, an elapsedCount of 3 leaves 5
        // and a count of 7 sets 7. From 0 any count is taken, and a negative current progress is
        // never overwritten.
        if (progressView.getProgress() == 0 || (progressView.getProgress() >= 1 &&
                activity.elapsedCount >= progressView.getProgress())) {
            progressView.setProgress(activity.elapsedCount);
        }
    }

    /**
     * Uses the same three-way test as setProgressBarStatus: the pause icon appears only while
     * elapsedCount differs from timeLimit and at least one of them is above -1.
     */
    private void setPlayButtonStatus(ImageView imageView) {
        if (activity.timeLimit <= -1 && activity.elapsedCount <= -1) {
            imageView.setImageResource(R.mipmap.study_readpoint_sentence_listen);
        } else if (activity.timeLimit != activity.elapsedCount) {
            imageView.setImageResource(R.mipmap.study_readpoint_sentence_listen_pause);
        } else {
            imageView.setImageResource(R.mipmap.study_readpoint_sentence_listen);
        }
    }

    /**
     * Same test again for the recording replay button, which shows a stop icon while the timed
     * replay runs.
     */
    private void setPlayRecorButtonStatus(ImageView imageView) {
        if (activity.timeLimit <= -1 && activity.elapsedCount <= -1) {
            imageView.setImageResource(R.mipmap.study_readpoint_sentence_resay);
        } else if (activity.timeLimit != activity.elapsedCount) {
            imageView.setImageResource(R.mipmap.icon_play_stop);
        } else {
            imageView.setImageResource(R.mipmap.study_readpoint_sentence_resay);
        }
    }

    /**
     * Applies the activity's book type to the controls. Any type not listed in the switch leaves
     * every control as it was.
     */
    private void updateStatusByState() {
        int status = activity.getBookType();
        switch (status) {
            case -1:
                rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all);
                break;
            case 0:
                recordPlayButton.setImageResource(R.mipmap.study_readpoint_sentence_resay);
                setPlayButtonStatus(audioPlayButton);
                setProgressBarStatus(audioPlayProgress);
                break;
            case 1:
                // Using the play states described in the play-all click handler, the pause icon
                // appears only when audio is playing and this page is the activity's current
                // sentence.
                if (AudioPlayer.getPlayState() == 0 ||
                        AudioPlayer.getPlayState() == 3 ||
                        AudioPlayer.getPlayState() == 2) {
                    rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all);
                } else if (activity.currentSentence != position) {
                    rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all);
                } else {
                    rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all_pause);
                }
                break;
            case 2:
                // The record button is made INVISIBLE, not GONE, so it keeps its place while the
                // label and ring show over it.
                recordText.setVisibility(View.VISIBLE);
                recordText.setText("录音中");
                setProgressBarStatus(recordProgress);
                recordButton.setVisibility(View.INVISIBLE);
                break;
            case 3:
                audioPlayButton.setImageResource(R.mipmap.study_readpoint_sentence_listen);
                setPlayRecorButtonStatus(recordPlayButton);
                setProgressBarStatus(recordPlayProgress);
                break;
            case 4:
                // Same visibility rule as setProgressBarStatus, applied together to the record
                // ring, the elapsed-time label and the record button.
                if (activity.timeLimit > -1 || activity.elapsedCount > -1) {
                    if (activity.timeLimit != activity.elapsedCount) {
                        recordProgress.setVisibility(View.VISIBLE);
                        recordText.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.INVISIBLE);
                    } else {
                        recordProgress.setVisibility(View.GONE);
                        recordText.setVisibility(View.GONE);
                        recordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    recordProgress.setVisibility(View.GONE);
                    recordText.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                }
                // The ring's progress is set to timeLimit, and the label shows elapsedCount
                // formatted by the activity.
                recordProgress.setProgress(activity.timeLimit);
                recordText.setText(activity.formatDuration(activity.elapsedCount));
                break;
            // This case and the two after it each return one control group to idle, zeroing its
            // ring's progress and restoring its default icon or button.
            case 6:
                recordPlayProgress.setProgress(0);
                recordPlayProgress.setVisibility(GONE);
                recordPlayButton.setImageResource(R.mipmap.study_readpoint_sentence_resay);
                break;
            case 7:
                audioPlayProgress.setProgress(0);
                audioPlayProgress.setVisibility(GONE);
                audioPlayButton.setImageResource(R.mipmap.study_readpoint_sentence_listen);
                break;
            case 13:
                rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all);
                break;
            case 41:
                recordProgress.setProgress(0);
                recordProgress.setVisibility(GONE);
                recordText.setVisibility(GONE);
                recordButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts every control back in its idle look regardless of the activity's state. It does nothing
     * when the layout was never inflated, since the child views are then unbound.
     */
    public void resetViews() {
        if (CheckUtil.isEmpty(itemLayout)) {
            return;
        }
        recordProgress.setVisibility(GONE);
        recordText.setVisibility(GONE);
        recordButton.setVisibility(View.VISIBLE);
        rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all);
        audioPlayProgress.setVisibility(GONE);
        audioPlayButton.setImageResource(R.mipmap.study_readpoint_sentence_listen);
        recordPlayProgress.setVisibility(GONE);
        recordPlayButton.setImageResource(R.mipmap.study_readpoint_sentence_resay);
        invalidate();
    }

    /**
     * Recomputes the colored word display from the latest per-word scores, then consumes those
     * scores by clearing mArray, so a second call reuses the stored clorDisplay. An empty page
     * (layout not inflated) is left as it is.
     */
    public void updateSentenceView() {
        if (CheckUtil.isEmpty(itemLayout)) {
            return;
        }
        // A sentence with a model gets a score badge and possibly colored words. A sentence
        // without one only shows its plain display text, and only when that text is non-empty.
        if (!CheckUtil.isEmpty(getSentence().newCourseModel)) {
            // The badge shows only when the score is 0 or more and at least one recording exists,
            // so a score of 0 still appears.
            if (getSentence().getNewCourseModel().score >= 0 && getSentence().getNewCourseModel().record >= 1) {
                scoreText.setVisibility(View.VISIBLE);
                scoreText.setText(getSentence().getNewCourseModel().getScore() + "分");
                scoreText.setBackgroundResource(SentenceXML.setReadPointScoreBg(getSentence().newCourseModel.score));
            } else {
                scoreText.setVisibility(View.GONE);
            }
            if (!CheckUtil.isEmpty(getSentence().sentenceScoreXML.mArray)) {
                // Words come from the recorded text with punctuation removed, split on single
                // spaces; String.split keeps empty tokens between repeated spaces, and each of
                // them counts as a word. Each word becomes a font tag followed by a space, and its
                // score number is multiplied by 10 before a color is chosen.
                String buildText = activity.removePunctuation(getSentence().getRecord());
                String[] records = buildText.split(" ");
                // Reset before appending, so colors from an earlier pass do not pile up in front
                // of the new ones.
                getSentence().newCourseModel.clorDisplay = "";
                // range is the smaller of the two sizes; with more words than scores, the first
                // branch colors the scored words and shows the rest grey. Otherwise the else
                // branch colors only the first min(scores, words) words; for example, 5 scores
                // and 3 words give 3 colored words.
                int range = Math.min(getSentence().sentenceScoreXML.mArray.size(), records.length);
                if (range < records.length) {
                    for (int j = 0; j <= records.length - 1; j++) {
                        if (j <= range - 1) {
                            getSentence().newCourseModel.clorDisplay += "<font color='" + SentenceXML.setWorldColor(getSentence().sentenceScoreXML.mArray.get(j).number * 10) + "'>" + records[j] + "</font> ";
                        } else {
                            getSentence().newCourseModel.clorDisplay += "<font color='" + SentenceXML.setWorldColor(0) + "'>" + records[j] + "</font> ";
                        }
                    }
                } else {
                    for (int j = 0; j < getSentence().sentenceScoreXML.mArray.size(); j++) {
                        if (j <= records.length - 1 && j < getSentence().sentenceScoreXML.mArray.size()) {
                            getSentence().newCourseModel.clorDisplay += "<font color='" + SentenceXML.setWorldColor(getSentence().sentenceScoreXML.mArray.get(j).number * 10) + "'>" + records[j] + "</font> ";
                        }
                    }
                }
                // The listener hears about the new HTML only when a listener exists and the built
                // string is non-empty.
                if (!CheckUtil.isEmpty(listener)) {
                    if (!CheckUtil.isEmpty(getSentence().newCourseModel.clorDisplay)) {
                        listener.onDisplayUpdated(position, getSentence().newCourseModel.clorDisplay);
                    }
                }
                getSentence().sentenceScoreXML.mArray.clear();
            }
            // With a model the text is parsed as HTML: the stored colored words when present,
            // otherwise the plain display string.
            if (CheckUtil.isEmpty(getSentence().getNewCourseModel().getClorDisplay())) {
                displayText.setText(Html.fromHtml(getSentence().getDisplay()));
            } else {
                displayText.setText(Html.fromHtml(getSentence().newCourseModel.clorDisplay));
            }
        } else if (!CheckUtil.isEmpty(getSentence().getDisplay())) {
            displayText.setText(getSentence().getDisplay());
        }
        // A sentence without a model has no recording, so its replay button is hidden.
        if (CheckUtil.isEmpty(getSentence().newCourseModel) || getSentence().newCourseModel.score <= -1 || CheckUtil.isEmpty(getSentence().newCourseModel.getRecordmp3())) {
            recordPlayButton.setVisibility(View.INVISIBLE);
        } else {
            recordPlayButton.setVisibility(View.VISIBLE);
        }
        // The mode-dependent icons and rings are applied after the text, badge and replay
        // visibility are set.
        updateStatusByState();
    }

    /**
     * Picks the high-density layout at 1500 pixels wide or more. If inflation runs out of memory,
     * the low-memory flag is turned off and saved, and the page is left empty.
     */
    private void initView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        try {
            if (KutingshuoLibrary.displayMetrics.widthPixels >= 1500) {
                itemLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.study_readpoint_adapter_4x, null);
            } else {
                itemLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.study_readpoint_adapter, null);
            }
            // Scales the inflated tree by the app's width factor; the OutOfMemoryError catch
            // covers both the inflation and this scaling.
            RelayoutViewTool.relayoutViewWithScale(itemLayout, Library.widthScale);
        } catch (OutOfMemoryError error) {
            KutingshuoLibrary.getInstance().memoryCanUsed = false;
            PreferencesUtil.putPreferences("PMEMORY_CAN_USED", false);
            return;
        }
        addView(itemLayout, layoutParams);

        // 48 is Gravity.TOP, so the page content sits at the top of this layout.
        setGravity(48);
        displayText = itemLayout.findViewById(R.id.readpoint_display_text);
        // Initial plain text; updateSentenceView at the end of initView replaces it with the
        // scored or HTML form.
        displayText.setText(getSentence().getDisplay());
        scoreText = itemLayout.findViewById(R.id.readpoint_display_score);
        titleLeftImage = itemLayout.findViewById(R.id.pointread_item_titlebar_left_img);
        rightPlayImage = itemLayout.findViewById(R.id.pointread_item_titlebar_rightplay_img);
        rightScoreImage = itemLayout.findViewById(R.id.pointread_item_titlebar_rightscore_img);
        audioPlayButton = itemLayout.findViewById(R.id.readpoint_audio_play_bt);
        titleBgImage = itemLayout.findViewById(R.id.pointread_item_titlebar_bgimg);
        // The activity supplies a shared title-bar background, applied only when one exists.
        if (PointReadActivity.getBackgroundDrawable() != null) {
            titleBgImage.setBackgroundDrawable(PointReadActivity.getBackgroundDrawable());
        }
        sentenceBgImage = itemLayout.findViewById(R.id.pointread_item_sentence_bgimg);
        if (!CheckUtil.isEmpty(getSentence().img_url)) {
            sentenceBgImage.setImageBitmap(activity.loadBitmap(getSentence().img_url));
        }
        recordPlayProgress = itemLayout.findViewById(R.id.readpoint_audio_record_play_bt_progress);
        audioPlayProgress = itemLayout.findViewById(R.id.readpoint_audio_play_bt_progress);
        recordProgress = itemLayout.findViewById(R.id.readpoint_audio_record_bt_progress);
        recordText = itemLayout.findViewById(R.id.readpoint_audio_record_bt_text);
        recordText.setVisibility(View.GONE);
        // Each button carries position as an Integer tag, and its handler reads the index back
        // from the clicked view.
        rightScoreImage.setTag(Integer.valueOf(position));
        rightScoreImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while the activity reports busy. The same guard is on every
                // button here except the title image.
                if (activity.isBusy()) {
                    return;
                }
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onScoreClick((Integer) v.getTag());
                }
            }
        });
        audioPlayButton.setTag(Integer.valueOf(position));
        audioPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isBusy()) {
                    return;
                }
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onAudioPlayClick((Integer) v.getTag());
                }
            }
        });
        recordButton = itemLayout.findViewById(R.id.readpoint_audio_record_bt);
        recordButton.setTag(Integer.valueOf(position));
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isBusy()) {
                    return;
                }
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onRecordClick((Integer) v.getTag());
                }
            }
        });
        recordPlayButton = itemLayout.findViewById(R.id.readpoint_audio_record_play_bt);
        recordPlayButton.setTag(Integer.valueOf(position));
        recordPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isBusy()) {
                    return;
                }
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onRecordPlayClick((Integer) v.getTag());
                }
            }
        });
        titleLeftImage.setTag(Integer.valueOf(position));
        titleLeftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onTitleClick((Integer) v.getTag());
                }
            }
        });
        rightPlayImage.setTag(Integer.valueOf(position));
        rightPlayImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isBusy()) {
                    return;
                }
                int position = (Integer) v.getTag();
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onRightPlayClick(position);
                }
                // The clicked page becomes the current sentence before the play state is examined,
                // so starting or resuming playback begins on this page.
                activity.currentSentence = position;

                // 0/3: nothing playing, 1: playing, 2: paused
                switch (AudioPlayer.getPlayState()) {
                    case 0:
                    case 3:
                        activity.setBookType(1);
                        rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all_pause);
                        // One path per sentence of the unit, built from the home directory, the
                        // unit path and the sentence's mp3 name. Playback starts at this page's
                        // index and continues through the later sentences.
                        List<String> paths = new ArrayList<String>();
                        for (int i = 0; i < activity.getCurrentSentences().size(); i++) {
                            paths.add(KutingshuoLibrary.getInstance().getHomeDir() + activity.unitPath
                                    + activity.getCurrentSentences().get(i).getMp3());
                        }
                        AudioPlayer.playStringList(activity.currentSentence, paths, activity);
                        activity.setBookType(1);
                        // playListener is already assigned by the time any click arrives, because
                        // initView builds it before returning.
                        AudioPlayer.setCallback(PointReadItemView.this.playListener);
                        break;
                    case 2:
                        // From pause: the pager scrolls to this page. If the player was paused on
                        // another sentence it is released and restarted at this index; otherwise
                        // it resumes where it stopped.
                        activity.pageScrollView.setCurrentItem(activity.currentSentence, true);
                        if (AudioPlayer.getCurrentIndex() != activity.currentSentence) {
                            AudioPlayer.releasePlayer();
                            AudioPlayer.playIndex(activity.currentSentence);
                        } else {
                            AudioPlayer.resumePlayback();
                        }
                        rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all_pause);
                        activity.setBookType(1);
                        break;
                    case 1:
                        // While playing, a click pauses and restores the play icon; the book type
                        // is set to 1 in every branch of this switch.
                        AudioPlayer.pausePlayback();
                        activity.setBookType(1);
                        rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all);
                        break;
                }
            }
        });

        playListener = new AudioPlayer.PlayerCallback() {
            @Override
            public boolean onPrepared2(boolean isSuccess) {
                return false;
            }

            /**
             * 单句一播放开始了
             */
            @Override
            public boolean onItemStarted(int position) {
                // If the play-all image was never bound, playback is released instead of updating
                // an icon.
                if (CheckUtil.isEmpty(rightPlayImage)) {
                    AudioPlayer.releasePlayer();
                } else {
                    rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all_pause);
                }
                return false;
            }

            /**
             * 单句一个播放完了
             */
            @Override
            public boolean onItemCompleted(int position) {
                // A negative index is ignored. Otherwise the finished sentence's listen count goes
                // up, needUpdate is set to 1, and its progress is saved.
                if (position >= 0) {
                    if (!CheckUtil.isEmpty(activity) && !CheckUtil.isEmpty(activity.getCurrentSentences())) {
                        activity.getCurrentSentences().get(position).newCourseModel.listen++;
                        activity.getCurrentSentences().get(position).newCourseModel.needUpdate = 1;
                        rightPlayImage.setImageResource(R.mipmap.study_readpoint_play_all);
                        activity.saveSentenceProgress(activity.getCurrentSentences().get(position));
                        // In book type 1 playback moves on to the next sentence and wraps past the
                        // end: with 10 sentences, finishing index 9 raises currentSentence to 10,
                        // which resets it to 0 and moves to page 0.
                        if (activity.getBookType() == 1) {
                            activity.currentSentence++;
                            activity.scrollToPage(66);
                        }
                        if (activity.currentSentence >= activity.getCurrentSentences().size()) {
                            activity.currentSentence = 0;
                            activity.moveToPage(0);
                        }
                    } else {
                        // With no activity or an empty sentence list there is nothing to update,
                        // so the player is released.
                        AudioPlayer.releasePlayer();
                    }
                }
                return false;
            }

            @Override
            public boolean onStopped(boolean finished) {
                return false;
            }
        };
        // Listen-type books register the callback when the page is built; other types register it
        // only when play-all starts from a stopped state.
        if (PointReadActivity.isListenType()) {
            AudioPlayer.setCallback(playListener);
        }
        updateSentenceView();
    }

    public void release() {
    }
}
