/*
 * Lists questions in a RecyclerView for NewErrorHomeWorkListActivity. Each row shows the
 * directions, optional HTML text, an optional image loaded from the activity's base URL, a
 * small-question count, the update time and an optional book name. setQuestions copies the data
 * and bindViewHolder fills the row at a position. A row click passes the bound position to
 * OnErrorItemClickListener.
 */
package com.nordaza.code.activity.newhomework.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.newhomework.NewErrorHomeWorkListActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class ErrorHomeWorkAdapter extends RecyclerView.Adapter{
    /**
     * Stays null until setQuestions is first called. getItemCount and binding treat null or empty
     * as zero rows.
     */
    private List<BigQuestion> questions = null;
    private NewErrorHomeWorkListActivity activity;
    private OnErrorItemClickListener listener;

    /*list item布局*/
    public class ErrorItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView titleView;
        public LinearLayout playRecordLayout;
        public TextView msgView;
        public ImageView bookImage;
        public TextView timeView;
        public TextView countView;
        public TextView bookNameView;

        /**
         * This is the position last bound, updated in bindViewHolder so that the click handler
         * reports the row this recycled holder currently shows.
         */
        public int position = 0;


        public ErrorItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.error_list_item_layout);
            titleView = (TextView) itemView.findViewById(R.id.error_list_item_title_tv);
            playRecordLayout = (LinearLayout) itemView.findViewById(R.id.error_list_item_play_record_layout);
            msgView = (TextView) itemView.findViewById(R.id.error_list_item_msg_tv);
            bookImage = (ImageView) itemView.findViewById(R.id.error_list_item_bookimg_iv);
            timeView = (TextView) itemView.findViewById(R.id.error_list_item_time_tv);
            countView = (TextView) itemView.findViewById(R.id.error_list_item_smallquestion_count_tv);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when no listener was given.
                    if (!CheckUtil.isEmpty(listener)) {
                        listener.onItemClick(position);
                    }
                }
            });
            bookNameView = (TextView) itemView.findViewById(R.id.error_list_item_bookname_tv);
        }
    }


    public ErrorHomeWorkAdapter(NewErrorHomeWorkListActivity activity, OnErrorItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 设置 数据
     * @param questions
     */
    public void setQuestions(List<BigQuestion> questions) {
        // Always replaces the list with a fresh copy, and null or empty input gives zero rows. No
        // notify method is called here.
        this.questions = new ArrayList<>();
        if (!CheckUtil.isEmpty(questions)) {
            this.questions.addAll(questions);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ErrorItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.error_list_item_layout, parent, false);
        // Scales the inflated row by Library.widthScale before the holder looks up its views.
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        ErrorItemViewHolder holder = new ErrorItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ErrorItemViewHolder)holder, position);
    }
    public void bindViewHolder(ErrorItemViewHolder holder, final int pos) {
        holder.position = pos;
        // Every optional view is shown or hidden on each bind, because a recycled holder keeps the
        // visibility and text of the row it last showed.
        if (!CheckUtil.isEmpty(questions)) {
            BigQuestion question = questions.get(pos);
            holder.titleView.setText(question.getDirections());
            if (!CheckUtil.isEmpty(question.getAudio())) {
                holder.playRecordLayout.setVisibility(View.VISIBLE);
            } else {
                holder.playRecordLayout.setVisibility(View.GONE);
            }

            if (!CheckUtil.isEmpty(question.getText())) {
                holder.msgView.setVisibility(View.VISIBLE);
                // The question text is parsed as HTML, so tags in it style the row rather than
                // appear literally.
                holder.msgView.setText(Html.fromHtml(question.getText()));
            } else {
                holder.msgView.setVisibility(View.GONE);
            }
            if (!CheckUtil.isEmpty(question.getImage())) {
                holder.bookImage.setVisibility(View.VISIBLE);
                // The image field is appended to the activity's base URL to form the full address
                // passed to ImageLoading.
                ImageLoading.getInstance().downLoadImage(holder.bookImage, NewErrorHomeWorkListActivity.getBaseUrl() + question.getImage(), 0, 0);
            } else {
                holder.bookImage.setVisibility(View.GONE);
            }

            if (!CheckUtil.isEmpty(question.getInfo())) {
                // The count is the size of the info list. For example, three entries show "共3小题",
                // and a null or empty list shows "共0小题".
                holder.countView.setText("共" + question.getInfo().size() + "小题");
            } else {
                holder.countView.setText("共0小题");
            }

            if (!CheckUtil.isEmpty(question.getUpdated())) {
                holder.timeView.setText(question.getUpdated());
            } else {
                // Cleared explicitly so that a recycled row does not keep the previous question's
                // time.
                holder.timeView.setText("");
            }

            if (!CheckUtil.isEmpty(question.getBookname())) {
                holder.bookNameView.setVisibility(View.VISIBLE);
                holder.bookNameView.setText(question.getBookname());
            } else {
                // The text is cleared as well as hidden, so a stale book name is not left in the
                // recycled view.
                holder.bookNameView.setText("");
                holder.bookNameView.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before setQuestions runs, while questions is still null.
        return !CheckUtil.isEmpty(questions) ? questions.size() : 0;
    }

    /**
     * The callback receives the row index, which indexes the list last passed to setQuestions.
     */
    public interface OnErrorItemClickListener {
        public void onItemClick(int errorPos);
    }
}
