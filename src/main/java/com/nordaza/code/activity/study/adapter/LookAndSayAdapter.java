/*
 * Binds the sentence list owned by a BaseSayActivity to rows that show the sentence text, a score
 * badge and a listen/say/replay toolbar. The list is read through getCurrentSentences on every
 * bind, so the adapter keeps no copy. The toolbar appears only on rows whose isShowPlayTools flag
 * is set, and selectPlayTools sets that flag on a single row. The activity pushes playback and
 * recording progress through updateState, setPlayState, setRecordState and setCurrentState. Each
 * stores one shared playState code and rebinds every row. The progress rings read the static
 * timeLimit and elapsedCount fields instead of adapter state. bindSentenceInfo turns per-word
 * scores into coloured HTML once, caches it on the sentence model and reports it through
 * onDisplayUpdated. Clicks on a row reach OnSentenceActionListener and are ignored while
 * BaseSayActivity.isBusy() is true.
 */
package com.nordaza.code.activity.study.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.study.BaseSayActivity;
import com.nordaza.code.activity.study.LookAndSayActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.AbCircleProgressBar;
import com.nordaza.ktslib.R;

public class LookAndSayAdapter extends RecyclerView.Adapter {

    /**
     * 上下文
     */
    private BaseSayActivity activity = null;

    private OnSentenceActionListener listener = null;

    public int listenState = 0;

    public int recordState = 1;

    /**
     * 选中position
     */
    private int selectedPosition = 0;

    /**
     * This is one code shared by every row, applied inside updatePlayTools to any row whose
     * toolbar is visible. The switch handles 0, 2, 3, 4, 6, 7 and 41; any other value leaves the
     * toolbar in its base look. The starting value -1 matches no case.
     */
    private int playState = -1;

    /**
     * 需要重置工具条的position
     */
    private int pendingPosition = -1;


    /**
     * The position given here opens that row's toolbar the first time the row is bound.
     * bindViewHolder then sets selectedPosition to -1, so this happens only once.
     */
    public LookAndSayAdapter(BaseSayActivity mactivity, int position,
                              OnSentenceActionListener click) {
        this.activity = mactivity;
        this.selectedPosition = position;
        this.listener = click;
    }

    public interface OnSentenceActionListener {

        public void onItemClick(int position);

        public void onPlayClick(int position);

        public void onSayClick(int position);

        public void onReplayClick(int position);

        public void onDisplayUpdated(int position, String clorDisplay);
    }

    /**
     * 播放句子音频工具条
     *
     * @param position
     */
    public void selectPlayTools(int position) {
        // The loop sets the flag on the chosen row and clears it on every other row, so at most
        // one toolbar is visible after the rebind. A position outside the list clears all of them.
        this.selectedPosition = position;
        for (int i = 0; i < activity.getCurrentSentences().size(); i++) {
            if (i == position) {
                activity.getCurrentSentences().get(i).isShowPlayTools = true;
            } else {
                activity.getCurrentSentences().get(i).isShowPlayTools = false;
            }
        }
        // The flags now hold the selection, so selectedPosition is cleared to stop bindViewHolder
        // from applying it again.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Besides storing the state, this marks the row so that its next bind puts the toolbar icons
     * back to idle after the switch in updatePlayTools has run. The mark is used up by that single
     * bind.
     */
    public void updateState(int position, int state) {
        this.playState = state;
        pendingPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Only the mode is stored; the position argument is not read, so the mode applies to whichever
     * row currently shows its toolbar.
     */
    public void setPlayState(int position, int mode) {
        this.playState = mode;
        notifyDataSetChanged();
    }

    /**
     * This writes the same playState field as setPlayState, so record modes and play modes share
     * one value, and the last call decides what is drawn.
     */
    public void setRecordState(int position, int mode) {
        this.playState = mode;
        notifyDataSetChanged();
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void setCurrentState(int mode) {
        this.playState = mode;
        notifyDataSetChanged();
    }

    /**
     * The ring is hidden when both static counters are -1 or lower (no timing), or when they are
     * equal (finished). It is shown while they differ. The maximum always follows timeLimit. The
     * position argument is not used in the body.
     */
    private void updateProgressBar(AbCircleProgressBar progressBar,
                                   SentenceViewHolder holder, int position) {
        if (BaseSayActivity.timeLimit <= -1
                && BaseSayActivity.elapsedCount <= -1) {
            progressBar.setVisibility(View.GONE);
        } else if (BaseSayActivity.timeLimit != BaseSayActivity.elapsedCount) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        progressBar.setMax(BaseSayActivity.timeLimit);
        // A ring that already has progress is not moved backwards. With progress 5 and
        // elapsedCount 3, the method returns and the ring stays at 5. With progress 0, the value
        // is always written, so a ring reset to 0 picks up the next count.
        if (progressBar.getProgress() != 0
                && (progressBar.getProgress() < 1 || BaseSayActivity.elapsedCount < progressBar
                .getProgress())) {
            return;
        }
        progressBar.setProgress(BaseSayActivity.elapsedCount);
    }

    private void updatePlayTools(SentenceViewHolder holder) {
        // This reads newCourseModel without checking it, unlike bindViewHolder, which checks it
        // before calling bindSentenceInfo.
        if (activity.getCurrentSentences().get(holder.position).isShowPlayTools) {
            // 播放工具
            holder.toolsLayout.setVisibility(View.VISIBLE);

            // 如果听播放过，改变背景
            if (activity.getCurrentSentences().get(holder.position).newCourseModel.listen <= 0) {
                // A sentence with a listen count above 0 gets the blue background and blue count
                // text. When bindSentenceInfo runs afterwards for the same row, it sets these same
                // views again with the same rule.
                holder.listenContainer
                        .setBackgroundResource(R.mipmap.icon_listen_andsay_play_bg);
                holder.listenImage
                        .setBackgroundResource(R.mipmap.icon_play);
                holder.listenSeqText
                        .setTextColor(activity.getResources().getColor(R.color.black));
            } else {
                holder.listenContainer
                        .setBackgroundResource(R.mipmap.icon_listen_playandsay_blue_bg);
                holder.listenImage
                        .setBackgroundResource(R.mipmap.icon_play);
                holder.listenSeqText
                        .setTextColor(activity.getResources().getColor(R.color.default_blue));
            }

            // 如果录过音且有音频，出现回播
            if (activity.getCurrentSentences().get(holder.position).newCourseModel.record > -1
                    && !CheckUtil.isEmpty(activity.getCurrentSentences()
                    .get(holder.position).mp3)) {
                holder.replayImage.setVisibility(View.VISIBLE);
            } else {
                holder.replayImage.setVisibility(View.INVISIBLE);
            }

            // 如果说播放过，改变背景
            if (activity.getCurrentSentences().get(holder.position).newCourseModel.record <= -1) {
                holder.sayContainer
                        .setBackgroundResource(R.mipmap.icon_listen_andsay_play_bg);
                holder.saySeqText
                        .setTextColor(activity.getResources().getColor(R.color.black));
            } else {
                holder.sayContainer
                        .setBackgroundResource(R.mipmap.icon_listen_playandsay_blue_bg);
                holder.saySeqText
                        .setTextColor(activity.getResources().getColor(R.color.default_blue));
            }

            switch (playState) {
                case 0: {// 播放一个句子的音频
                    holder.replayImage
                            .setBackgroundResource(R.mipmap.practice_play_recorder);
                    // The icon depends on the global AudioPlayer state as well as playState. With
                    // state 2, the play icon stays and the ring is left visible. Otherwise the
                    // stop icon is shown and the ring is updated from the static counters.
                    if (AudioPlayer.getPlayState() == 2) {
                        holder.listenImage
                                .setBackgroundResource(R.mipmap.icon_play);
                        if (AudioPlayer.getPlayState() == 2) {
                            holder.listenProgress
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.listenContainer
                                .setBackgroundResource(R.mipmap.icon_listen_playandsay_blue_bg);
                        holder.listenImage
                                .setBackgroundResource(R.mipmap.icon_play_stop);
                        holder.listenSeqText
                                .setTextColor(activity.getResources().getColor(R.color.default_blue));
                        updateProgressBar(holder.listenProgress, holder,
                                listenState);
                        holder.listenProgress.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 2: {
                    // While recording, the say icon is hidden and its place is taken by the text
                    // "录音中". The say ring's visibility is decided inside updateProgressBar.
                    holder.sayContainer
                            .setBackgroundResource(R.drawable.say_shape_blue_bg);
                    holder.sayImage.setVisibility(View.GONE);
                    holder.saySeqText.setTextColor(activity.getResources().getColor(
                            R.color.default_blue));
                    holder.sayScoreText.setText("录音中");
                    holder.sayScoreText.setVisibility(View.VISIBLE);
                    updateProgressBar(holder.sayProgress, holder, recordState);
                }
                break;
                case 3: {
                    holder.listenImage
                            .setBackgroundResource(R.mipmap.icon_play);
                    // The replay icon switches between the idle recorder image (AudioPlayer state
                    // 2) and the pause image (any other state).
                    if (AudioPlayer.getPlayState() == 2) {
                        holder.replayImage
                                .setBackgroundResource(R.mipmap.practice_play_recorder);
                    } else {
                        holder.replayImage
                                .setBackgroundResource(R.mipmap.practice_pause);
                    }
                }
                break;
                case 4: {
                    // The say ring is hidden but filled to timeLimit. The score slot shows
                    // elapsedCount formatted by the activity, not a score.
                    holder.sayProgress.setVisibility(View.GONE);
                    holder.sayScoreText.setVisibility(View.VISIBLE);
                    holder.sayImage.setVisibility(View.GONE);
                    holder.sayProgress
                            .setProgress(BaseSayActivity.timeLimit);
                    holder.sayScoreText
                            .setText(activity.formatDuration(BaseSayActivity.elapsedCount));
                }
                break;
                case 6: {
                    holder.replayImage
                            .setBackgroundResource(R.mipmap.practice_play_recorder);
                }
                break;
                case 7: {
                    holder.listenProgress.setProgress(0);
                    holder.listenProgress.setVisibility(View.GONE);
                }
                break;
                case 41: {
                    // Returns every say widget to idle: the ring is cleared and hidden, the score
                    // slot is hidden and the say icon is shown again.
                    holder.sayProgress.setProgress(0);
                    holder.sayProgress.setVisibility(View.GONE);
                    holder.sayScoreText.setVisibility(View.GONE);
                    holder.sayImage.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }

        } else {
            holder.toolsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The listen and record counts are written as plain numbers. The containers behind them are
     * coloured by whether each count is above 0.
     */
    private void bindSentenceInfo(SentenceViewHolder holder) {
        holder.listenSeqText.setText(activity.getCurrentSentences()
                .get(holder.position).newCourseModel.listen + "");
        holder.saySeqText.setText(activity.getCurrentSentences().get(
                holder.position).newCourseModel.record
                + "");
        if (activity.getCurrentSentences().get(holder.position).newCourseModel.listen <= 0) {
            holder.listenContainer
                    .setBackgroundResource(R.mipmap.icon_listen_andsay_play_bg);
            holder.listenSeqText
                    .setTextColor(activity.getResources()
                            .getColor(R.color.black));
        } else {
            holder.listenContainer
                    .setBackgroundResource(R.mipmap.icon_listen_playandsay_blue_bg);
            holder.listenSeqText
                    .setTextColor(activity.getResources().getColor(R.color.default_blue));
        }

        // 如果说过，改变背景
        if (activity.getCurrentSentences().get(holder.position).newCourseModel.record <= 0) {
            holder.sayContainer
                    .setBackgroundResource(R.mipmap.icon_listen_andsay_play_bg);
            holder.saySeqText.setTextColor(activity.getResources().getColor(
                    R.color.black));
        } else {
            holder.sayContainer
                    .setBackgroundResource(R.mipmap.icon_listen_playandsay_blue_bg);
            holder.saySeqText.setTextColor(activity.getResources().getColor(
                    R.color.default_blue));
        }
        // The badge shows only when a score exists (0 or more) and the sentence has been recorded
        // at least once. For example, score 85 with record 2 shows "85" on icon_score_youxiu in
        // score_blue. Score 100 shows the icon_score image with empty text, and its text colour is
        // left untouched.
        if (activity.getCurrentSentences().get(holder.position).newCourseModel.score >= 0
                && activity.getCurrentSentences().get(holder.position).newCourseModel.record >= 1) {
            holder.gradeText.setVisibility(View.VISIBLE);
            if (activity.getCurrentSentences().get(holder.position).newCourseModel.score == 100) {
                holder.gradeText.setText("");
                holder.gradeText
                        .setBackgroundResource(R.mipmap.icon_score);
            } else if (activity.getCurrentSentences().get(holder.position).newCourseModel.score >= 80
                    && activity.getCurrentSentences().get(holder.position).newCourseModel.score < 100) {
                holder.gradeText
                        .setBackgroundResource(R.mipmap.icon_score_youxiu);
                holder.gradeText
                        .setText(activity.getCurrentSentences().get(holder.position).newCourseModel.score + "");
                holder.gradeText.setTextColor(activity.getResources()
                        .getColor(R.color.score_blue));
            } else if (activity.getCurrentSentences().get(holder.position).newCourseModel.score >= 60
                    && activity.getCurrentSentences().get(holder.position).newCourseModel.score < 80) {
                holder.gradeText
                        .setBackgroundResource(R.mipmap.icon_score_hege);
                holder.gradeText
                        .setText(activity.getCurrentSentences().get(holder.position).newCourseModel.score + "");
                holder.gradeText.setTextColor(activity.getResources()
                        .getColor(R.color.score_yellow));
            } else if (activity.getCurrentSentences().get(holder.position).newCourseModel.score < 60) {
                holder.gradeText
                        .setText(activity.getCurrentSentences().get(holder.position).newCourseModel.score + "");
                holder.gradeText.setTextColor(activity.getResources()
                        .getColor(R.color.score_very_red));
                holder.gradeText
                        .setBackgroundResource(R.mipmap.icon_score_buhege);
            }
        } else {
            holder.gradeText.setVisibility(View.GONE);
        }
        // The replay area is INVISIBLE rather than GONE, so it keeps its space in the row when
        // there is no recording.
        if (!CheckUtil.isEmpty(activity.getCurrentSentences().get(holder.position).newCourseModel.getRecordmp3())) {
            holder.replayLayout.setVisibility(View.VISIBLE);
            holder.replayImage.setVisibility(View.VISIBLE);
        } else {
            holder.replayLayout.setVisibility(View.INVISIBLE);
            holder.replayImage.setVisibility(View.INVISIBLE);
        }
        // Coloured text is built only when nothing is cached yet and word scores are waiting.
        // Because the score array is cleared afterwards, each batch of scores is turned into HTML
        // once, and later binds reuse the cached string.
        if (CheckUtil.isEmpty(activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay)
        		&& !CheckUtil.isEmpty(activity.getCurrentSentences().get(holder.position).sentenceScoreXML.mArray)) {

            // Words come from the recorded text with punctuation removed, split on single spaces.
            // Each score's number is multiplied by 10 before SentenceXML.setWorldColor picks the
            // font colour.
            String[] english = BaseSayActivity.removePunctuation(activity.getCurrentSentences().get(holder.position).record).split(" ");
            activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay = "";
            int scoreCount = activity.getCurrentSentences().get(holder.position).sentenceScoreXML.mArray.size();
            int wordCount = english.length;
            // maxnum is the smaller of the score count and the word count.
            int maxnum = scoreCount <= wordCount ? scoreCount : wordCount;
            // When there are fewer scores than words, the unscored words get setWorldColor(0). For
            // example, 5 words and 3 scores give maxnum 3: words 0 to 2 take their own scores and
            // words 3 to 4 take colour 0.
            if (maxnum < english.length) {
                for (int j = 0; j <= english.length - 1; j++) {
                    if (j <= maxnum - 1) {
                        activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay = activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay
                                + "<font color='"
                                + SentenceXML.setWorldColor(activity.getCurrentSentences().get(holder.position).sentenceScoreXML.mArray
                                .get(j).number * 10)
                                + "'>" + english[j] + "</font> ";
                    } else {
                        activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay = activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay
                                + "<font color='"
                                + SentenceXML.setWorldColor(0)
                                + "'>" + english[j] + "</font> ";
                    }
                }
            } else {
                // When there are at least as many scores as words, the loop walks the scores but
                // only emits a tag while a word exists. For example, 3 words and 4 scores give 3
                // tags, and the fourth score is dropped.
                for (int j = 0; j <= activity.getCurrentSentences().get(holder.position).sentenceScoreXML.mArray
                        .size() - 1; j++) {
                    if (j <= english.length - 1) {
                        activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay = activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay
                                + "<font color='"
                                + SentenceXML.setWorldColor(activity.getCurrentSentences().get(holder.position).sentenceScoreXML.mArray
                                .get(j).number * 10)
                                + "'>" + english[j] + "</font> ";
                    }
                }
            }
            // Clearing the scores changes the activity's model, which stops the block above from
            // rebuilding the string on later binds.
            activity.getCurrentSentences().get(holder.position).sentenceScoreXML.mArray.clear();
            // The activity is given the new HTML together with the row index stored on the holder.
            if (!CheckUtil.isEmpty(listener)
                    && !CheckUtil.isEmpty(activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay)) {
                listener.onDisplayUpdated(holder.getSentencePosition(),
                        activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay);
            }
        }
        // With no coloured version, the sentence's own display text is used. Both paths go through
        // Html.fromHtml, so markup in either string is rendered.
        if (CheckUtil.isEmpty(activity.getCurrentSentences().get(holder.position).newCourseModel.clorDisplay)) {
            holder.sentenceText.setText(Html
                    .fromHtml(activity.getCurrentSentences().get(holder.position)
                            .getDisplay()));
        } else {
            holder.sentenceText.setText(Html
                    .fromHtml(activity.getCurrentSentences().get(holder.position)
                            .getNewCourseModel().getClorDisplay()));
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just the row index, so a sentence's id changes if rows are inserted or
        // removed ahead of it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    public SentenceViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.study_lookandsay_adapter, viewGroup, false);
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        return new SentenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindViewHolder((SentenceViewHolder) viewHolder, position);
    }

    /**
     * This resets only the holder passed in, along with the static timers. Other rows keep their
     * rings and icons until their next rebind.
     */
    private void resetViewHolder(SentenceViewHolder holder) {
        LookAndSayActivity.timeLimit = 0;
        LookAndSayActivity.elapsedCount = 0;
        holder.listenProgress.setProgress(0);
        holder.listenProgress.setVisibility(View.GONE);
        holder.listenImage
                .setBackgroundResource(R.mipmap.icon_play);
        holder.replayImage
                .setBackgroundResource(R.mipmap.practice_play_recorder);
    }


    /**
     * 跟着说界面
     */
    public void bindViewHolder(SentenceViewHolder holder, int position) {

        // The row index is stored on the holder because its click handlers read it when a click
        // happens, not when they are created.
        holder.setSentencePosition(position);
        // This applies the constructor's initial selection the first time that row is bound, then
        // disables it.
        if (selectedPosition == position) {
            activity.getCurrentSentences().get(selectedPosition).isShowPlayTools = true;
            selectedPosition = -1;
        }

        // 更新语句播放工具条状态
        updatePlayTools(holder);

        // Without a course model, the raw display text is set without HTML parsing. If that text
        // is also empty, the recycled view keeps whatever text it had.
        if (!CheckUtil.isEmpty(activity.getCurrentSentences()
                .get(position).newCourseModel)) {
            bindSentenceInfo(holder);
        } else {
            if (!CheckUtil.isEmpty(activity.getCurrentSentences().get(position)
                    .getDisplay())) {
                holder.sentenceText.setText(activity.getCurrentSentences().get(position).getDisplay());
            }
        }
        // This runs after updatePlayTools, so the idle images set here replace whatever the
        // playState switch drew for the row marked by updateState.
        if (pendingPosition == position) {
            pendingPosition = -1;
            holder.listenProgress.setVisibility(View.GONE);
            holder.sayProgress.setVisibility(View.GONE);
            holder.sayScoreText.setVisibility(View.GONE);
            holder.sayImage.setVisibility(View.VISIBLE);
            holder.sayImage.setBackgroundResource(R.mipmap.icon_say);
            holder.replayImage
                    .setBackgroundResource(R.mipmap.practice_play_recorder);
            holder.listenImage.setBackgroundResource(R.mipmap.icon_play);
        }

    }

    @Override
    public int getItemCount() {
        // The count is read live from the activity, so the activity must call a refresh method
        // after it changes its sentence list.
        return activity.getCurrentSentences().size();
    }

    public class SentenceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bindViewHolder on each bind. Every click handler reads this field, so a click
         * reports the row this holder was last bound to.
         */
        public int position = 0;

        public int getSentencePosition() {
            return position;
        }

        public void setSentencePosition(int position) {
            this.position = position;
        }

        /**
         * 句子原音
         */
        public TextView sentenceText = null;
        /**
         * 句子说对错
         */
        public TextView gradeText = null;
        /**
         * 音频播放工具
         */
        public LinearLayout toolsLayout = null;

        public RelativeLayout replayLayout = null;

        public ImageView listenImage = null;

        public ImageView sayImage = null;

        public ImageView replayImage = null;

        public AbCircleProgressBar listenProgress = null;

        public AbCircleProgressBar sayProgress = null;

        public TextView sayScoreText = null;

        public TextView listenSeqText = null;

        public TextView saySeqText = null;

        public RelativeLayout listenContainer = null;

        public RelativeLayout sayContainer = null;

        public SentenceViewHolder(final View itemView) {
            super(itemView);

            sentenceText = (TextView) itemView
                    .findViewById(R.id.sentence_item_text);
            gradeText = (TextView) itemView
                    .findViewById(R.id.sentence_item_grade);
            replayLayout = (RelativeLayout) itemView
                    .findViewById(R.id.lookandsay_tools_replay_layout);
            toolsLayout = (LinearLayout) itemView
                    .findViewById(R.id.study_lookandsay_adapter_audio_tools);
            listenImage = (ImageView) itemView
                    .findViewById(R.id.lookandsay_tools_listen_img);
            sayImage = (ImageView) itemView
                    .findViewById(R.id.lookandsay_tools_say_img);
            replayImage = (ImageView) itemView
                    .findViewById(R.id.lookandsay_tools_replay_img);
            listenProgress = (AbCircleProgressBar) itemView
                    .findViewById(R.id.lookandsay_tools_listen_progress);
            // Both rings and the say score text start hidden. After that, only updatePlayTools and
            // the reset paths change them.
            listenProgress.setVisibility(View.GONE);
            listenContainer = (RelativeLayout) itemView
                    .findViewById(R.id.rel_lookandsay_play);
            sayContainer = (RelativeLayout) itemView
                    .findViewById(R.id.rel_lookandsay_say);
            listenSeqText = (TextView) itemView
                    .findViewById(R.id.lookandsay_tools_listen_seq);
            sayProgress = (AbCircleProgressBar) itemView
                    .findViewById(R.id.lookandsay_tools_say_progress);
            sayProgress.setVisibility(View.GONE);
            sayScoreText = (TextView) itemView
                    .findViewById(R.id.lookandsay_tools_say_score);
            sayScoreText.setVisibility(View.GONE);
            saySeqText = (TextView) itemView
                    .findViewById(R.id.lookandsay_tools_say_seq);

            // 选中句子
            itemView.findViewById(R.id.sentence_item).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!CheckUtil.isEmpty(listener)) {
                                if (BaseSayActivity.isBusy()) {
                                    return;
                                }
                                // 未在播放，或没有正在录音的句子时切换
                                if (AudioPlayer.getPlayState() != 2
                                        && AudioPlayer.getPlayState() != 1
                                        || activity.getCurrentRecordIndex() == -1) {
                                    // The order matters here. The listener hears the click first,
                                    // then selectPlayTools moves the toolbar to this row and
                                    // rebinds every row, and then this holder's listen ring and
                                    // icons are reset.
                                    listener.onItemClick(position);
                                    LookAndSayAdapter.this.selectPlayTools(position);
                                    resetViewHolder(SentenceViewHolder.this);
                                }
                            }
                        }
                    });

            //播放
            itemView.findViewById(R.id.ll_play).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!BaseSayActivity.isBusy()) {
                                if (!CheckUtil.isEmpty(listener)) {
                                    listener.onPlayClick(position);
                                }
                            }
                        }
                    });

            //说
            itemView.findViewById(R.id.ll_say).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder is reset even when no listener is set. Nothing happens at
                            // all while the activity is busy.
                            if (!BaseSayActivity.isBusy()) {
                                if (!CheckUtil.isEmpty(listener)) {
                                    listener.onSayClick(position);
                                }

                                resetViewHolder(SentenceViewHolder.this);
                            }
                        }
                    });

            //回播
            itemView.findViewById(R.id.ll_replay).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!BaseSayActivity.isBusy()) {
                                // While replay is locked, the listener is still told about the
                                // click but this holder's widgets are not reset.
                                if (!BaseSayActivity.isReplayLocked()) {
                                    resetViewHolder(SentenceViewHolder.this);
                                }
                                if (!CheckUtil.isEmpty(listener)) {
                                    listener.onReplayClick(position);
                                }

                            }

                        }
                    });

        }
    }
}
