/*
 * Shows a list of lyric sentences, one text row each. createView inflates an empty row, and
 * bindView fills it with the sentence at that position, coloured for playback when the position
 * equals currentIndex. Both setters only store their value and do not redraw, so the caller has to
 * refresh the list afterwards.
 */
package com.nordaza.code.activity.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.model.musicentity.LyricSentence;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.List;

/**
 * 歌词列表, 当前播放的一句用播放色显示
 */
public class LyricAdapter extends LoadingBaseAdapter {

    private Context context = null;
    private List<LyricSentence> sentences = null;
    /**
     * Starts at 0, so the first sentence is coloured as playing until another index is set.
     */
    private int currentIndex = 0;

    public LyricAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LyricSentence> sentences) {
        this.sentences = sentences;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public View createView() {
        return View.inflate(context, R.layout.music_lyric_item, null);
    }

    @Override
    public void bindView(int position, View view, ViewGroup parent) {
        TextView textView = (TextView) view.findViewById(R.id.music_lyric_item_tv);
        textView.setText(sentences.get(position).getContentText());
        textView.setTextColor(context.getResources().getColor(position == currentIndex ? R.color.music_playing_text_color : R.color.default_font_color));
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so no row is asked for before data is set.
        return CheckUtil.isEmpty(sentences) ? 0 : sentences.size();
    }

    @Override
    public Object getItem(int position) {
        return sentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
