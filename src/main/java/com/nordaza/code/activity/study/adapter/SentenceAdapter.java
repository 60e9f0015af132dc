/*
 * Lists sentences one per row. Each row shows the sentence text and, when course data is attached,
 * its listen count, record count and a coloured score. setSentences replaces the backing list and
 * refreshes the view. bindView caches a holder on the row view, then chooses between the full
 * course-data display and plain HTML text. Tapping a row calls the listener's onItemClick and then
 * redraws every row.
 */
package com.nordaza.code.activity.study.adapter;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class SentenceAdapter extends LoadingBaseAdapter {
    private BaseActivity activity=null;
    private List<SentenceXML> sentences=new ArrayList<>();
    private SentenceActionListener listener=null;
    public SentenceAdapter(BaseActivity activity,SentenceActionListener listener){
        this.activity=activity;
        this.listener=listener;
    }

    public void setSentences(List<SentenceXML> newSentences){
        sentences.clear();
        if(!CheckUtil.isEmpty(newSentences)){
            sentences.addAll(newSentences);
        }
        notifyDataSetChanged();
    }
    @Override
    public View createView() {
        return View.inflate(activity, R.layout.study_pointread_sentence_adapter,null);
    }

    @Override
    public void bindView(final int position, View view, ViewGroup viewGroup) {
        // The holder is stored under the study_sentence_play_lay id as tag key, so a recycled row
        // view reuses the views it already looked up.
        SentenceHolder holder=(SentenceHolder)view.getTag(R.id.study_sentence_play_lay);
        if(CheckUtil.isEmpty(holder)){
            holder=new SentenceHolder();
            holder.container=(LinearLayout)view.findViewById(R.id.study_sentence_play_lay);
            holder.text=(TextView)view.findViewById(R.id.study_sentence_list_text);
            holder.playNum=(TextView)view.findViewById(R.id.study_sentence_play_num);
            holder.sayNum=(TextView)view.findViewById(R.id.study_sentence_say_num);
            holder.score=(TextView)view.findViewById(R.id.study_sentence_list_score);
            holder.playImg=(ImageView)view.findViewById(R.id.study_sentence_play_num_img);
            holder.recordImg=(ImageView)view.findViewById(R.id.study_sentence_record_num_img);
            view.setTag(R.id.study_sentence_play_lay,holder);
        }
        // A sentence with course data gets counts, score and coloured text. One without it but
        // with display text gets only the text, and its count and score views keep whatever they
        // showed before.
        if(!CheckUtil.isEmpty(sentences.get(position).getNewCourseModel())){
            bindSentence(sentences.get(position),holder);
        }else if(!CheckUtil.isEmpty(sentences.get(position).getDisplay())){
            holder.text.setText(Html.fromHtml(sentences.get(position).getDisplay()));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(listener)){
                    listener.onItemClick(position);
                    // Redraws all rows after the listener runs, so any sentence state it changed
                    // is shown at once.
                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Requires a non-null newCourseModel; bindView calls it only after checking that.
     */
    private void bindSentence(SentenceXML sentenceXml,SentenceHolder holder){
            holder.playImg.setVisibility(View.VISIBLE);
            holder.recordImg.setVisibility(View.VISIBLE);
            holder.playNum.setText(""+sentenceXml.newCourseModel.listen);
            holder.sayNum.setText(""+sentenceXml.newCourseModel.record);
            // A negative score, or zero or fewer recordings, shows "-" in black. For example,
            // score 80 with record 0 still shows "-".
            if(sentenceXml.newCourseModel.score<0||sentenceXml.newCourseModel.record<=0){
                holder.score.setTextColor(activity.getResources().getColor(R.color.black));
                holder.score.setText("-");
            }else{
                holder.score.setText(""+sentenceXml.newCourseModel.score);
                // The colour string comes from SentenceXML.setWorldColor for this score and is
                // parsed by Color.parseColor.
                holder.score.setTextColor(Color.parseColor(SentenceXML.setWorldColor(sentenceXml.newCourseModel.score)));
            }
        // Prefers the course model's coloured HTML and falls back to the plain display text when
        // it is empty.
        if(CheckUtil.isEmpty(sentenceXml.getNewCourseModel().getClorDisplay())){
            holder.text.setText(Html.fromHtml(sentenceXml.getDisplay()));
        }else {
            holder.text.setText(Html.fromHtml(sentenceXml.getNewCourseModel().getClorDisplay()));
        }
    }

    @Override
    public int getCount() {
        return sentences.size();
    }

    @Override
    public Object getItem(int position) {
        return sentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Within this adapter only onItemClick is invoked, from a row tap.
     */
    public interface SentenceActionListener{
        void onItemClick(int pos);
        void onPlayClick(int pos);
        void onRecordClick(int pos);
        void onScoreClick(int pos);
        void onRecordSaved(int pos,String audioPath);
    }

    /**
     * Row views looked up once per row view and reused on later binds.
     */
    public static class SentenceHolder {
        public LinearLayout container=null;
        public TextView text=null;
        public TextView playNum=null;
        public TextView sayNum=null;
        public TextView score=null;
        public ImageView recordImg=null;
        public ImageView playImg=null;
    }
}
