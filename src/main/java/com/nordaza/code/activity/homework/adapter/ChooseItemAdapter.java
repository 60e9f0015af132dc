/*
 * Shows one multiple-choice question's options as a RecyclerView list and lets the user pick one.
 * Each row reads its label, text and optional image from the activity's small question at
 * (bigIndex, smallIndex). Its styling comes from chosenIndex and answerIndex, which the
 * constructor derives once from the stored user answer and the correct answer. A click in
 * answering mode writes the option label back as the user answer and hands the position to the
 * OnAnswerChangeListener; chosenIndex itself changes only through setChosenIndex, which redraws
 * every row. In review mode (isDoWorkReDo) clicks do nothing and rows are coloured right or wrong
 * instead.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

/**
 * 类功能描述：选择题选项列表适配类
 */
public class ChooseItemAdapter extends RecyclerView.Adapter {
    protected AnswerActionListener listener = null;             // 动作监听
    private   OnAnswerChangeListener callback = null;           // 答案更改监听
    protected HomeWorkActivity       activity = null;           // 页面
    protected  int         bigIndex       = 0;                 // 当前大题索引
    protected  int         smallIndex     = 0;                 // 当前小题索引
    /**
     * Row of the user's pick, or -1 for none; it is set in the constructor and by setChosenIndex,
     * not by clicks.
     */
    protected  int         chosenIndex    = -1;                // 选取索引
    /**
     * Row of the correct option, as computed by getAnswerItemNum in the constructor.
     */
    protected  int         answerIndex    = -1;                // 正确答案索引
    /**
     * Selects the image-style row layout and colours instead of the text-style ones.
     */
    protected  boolean     imgLayout      = false;             // 是否是图片布局

    /**
     * 构造函数
     */
    public ChooseItemAdapter(HomeWorkActivity activity, AnswerActionListener listener, OnAnswerChangeListener callback, int bigIndex, int smallIndex) {
        this.activity = activity;
        this.listener = listener;
        this.callback = callback;
        this.bigIndex = bigIndex;
        this.smallIndex = smallIndex;
        // The option indices are worked out only once, here; a later change to the stored user
        // answer is not reflected until setChosenIndex is called.
        chosenIndex = this.activity.getSmallQuestion(bigIndex, this.smallIndex).getChooseItemNum(this.activity.getSmallQuestion(bigIndex, this.smallIndex).getUseranswer());
        answerIndex = this.activity.getSmallQuestion(bigIndex, this.smallIndex).getAnswerItemNum(this.activity.getSmallQuestion(bigIndex, this.smallIndex).getAnswer());
        imgLayout   = this.activity.getSmallQuestion(bigIndex, this.smallIndex).getIsImgLayout();
    }

    /**
     * 刷新
     */
    public void refresh() { notifyDataSetChanged(); }

    /**
     * 创建ViewHolder
     */
    public ChooseItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // imgLayout picks the row layout, and the inflated view is rescaled by Library.widthScale
        // so its fixed sizes fit the screen width.
        View itemView = LayoutInflater.from(activity).inflate(imgLayout ? R.layout.homework_choose_itemadapter_img : R.layout.homework_choose_itemadapter_text, parent, false);
        RelayoutViewTool.relayoutViewWithScale(itemView, Library.widthScale);
        ChooseItemViewHolder viewHolder = new ChooseItemViewHolder(itemView);
        return viewHolder;
    }

    /**
     * 绑定ViewHolder
     */
    public void bindViewHolder(ChooseItemViewHolder holder, final int position) {
        // Storing the position lets the holder's click listener, created once per holder, act on
        // whichever row the holder shows now.
        holder.position = position;
        if(imgLayout){
            // The image layout joins label and text directly, while the text layout puts ": "
            // between them, so label A and text cat give A: cat; both forms are parsed as HTML.
            holder.textView.setText(Html.fromHtml(activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseLable(position)+activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseStr(position)));
        }else{
            holder.textView.setText(Html.fromHtml(activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseLable(position)+": "+activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseStr(position)));
        }
        if(!CheckUtil.isEmpty(activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseSrc(position))) {
            // A local copy is drawn from the activity's bitmaps; otherwise the image is fetched
            // from the activity's base URL plus the option's source path.
            if (FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseSrc(position)))) {
                holder.imageView.setImageBitmap(activity.getBitmapByKey(activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseSrc(position)));
            } else {
                ImageLoading.getInstance().downLoadImage(holder.imageView, activity.getBaseUrl() + activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseSrc(position), 0, 0);
            }
        }else{
            holder.imageView.setVisibility(View.GONE);
        }

        // Demo questions are shown plainly with no mark, whatever was chosen.
        if(activity.getSmallQuestion(bigIndex, smallIndex).getIsDemo())//示例
        {
            holder.markView.setVisibility(View.INVISIBLE);
            holder.textView.setTextColor(activity.getResources().getColor(R.color.default_font_color));
            holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg));
        }
        else if (activity.isDoWorkReDo()) {
            holder.markView.setVisibility(View.VISIBLE);
            if((position == answerIndex)&&(chosenIndex>=0)){
                Log.i("aaaem =" + answerIndex);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.home_work_item_right_bg));
                holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg_right));
                holder.markView.setImageResource(R.mipmap.homework_item_right);
            }else if((position == answerIndex) &&(chosenIndex == -1)){
                Log.i("aaaem =" + answerIndex);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.home_work_item_right_bg));
                holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg_right));
                holder.markView.setVisibility(View.INVISIBLE);
                holder.markView.setImageResource(R.mipmap.homework_item_right);
            }else if(((chosenIndex==holder.position)&&(chosenIndex==position))){
                if(activity.getSmallQuestion(bigIndex, smallIndex).getIsChooseRight()){
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.home_work_item_right_bg));
                    holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg_right));
                    holder.markView.setImageResource(R.mipmap.homework_item_right);
                }else{
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.home_work_item_wrong_bg));
                    holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg_wrong));
                    holder.markView.setImageResource(R.mipmap.homework_item_wrong);
                }
            }else if ((position != answerIndex) && (chosenIndex != position)){
                holder.markView.setVisibility(View.INVISIBLE);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.default_font_color));
                holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg));
            }
        } else {
            holder.markView.setVisibility(View.INVISIBLE);
            if(((chosenIndex==holder.position)&&(chosenIndex==position))){
                if(imgLayout){
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.home_work_item_choose_bg));
                    holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg_choose_img));
                }else {
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.white));
                    holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg_choose));
                }
            } else {
                if(imgLayout){
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.home_work_item_choose_bg));
                }else {
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.default_font_color));
                }
                holder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.homework_choose_item_bg));
            }
        }
    }

    /**
     * Holds one option row's views; position is rewritten on each bind.
     */
    public class ChooseItemViewHolder extends RecyclerView.ViewHolder {
        public int                  position    = -1;       // 我的位置
        public TextView             textView    = null;     // 选项文本
        public ImageView            imageView   = null;     // 图片
        public ImageView            markView    = null;     // 标记
        public RelativeLayout       itemLayout  = null;     // 选项条目
        public View                 endView     = null;     // 最后一项的填充内容
        public boolean              selected    = true;

        public ChooseItemViewHolder(View itemView) {
            super(itemView);
            itemLayout  = (RelativeLayout) itemView.findViewById(R.id.answer_sheet_item_layout);
            textView    = (TextView) itemView.findViewById(R.id.answer_sheet_item_textv);
            imageView   = (ImageView) itemView.findViewById(R.id.answer_sheet_item_imgv);
            markView    = (ImageView) itemView.findViewById(R.id.answer_sheet_item_img);
            endView     = itemView.findViewById(R.id.answer_sheet_item_endview);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In review mode clicks are ignored, so the stored answer stays as it was.
                    if (!activity.isDoWorkReDo()) {

                        String choose;
                            // The option's label, not its index or text, becomes the stored user
                            // answer, and setIsdo(1) flags the question as attempted.
                            choose = activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseLable(position);
                        activity.getSmallQuestion(bigIndex, smallIndex).setUseranswer(choose);
                        activity.getSmallQuestion(bigIndex,smallIndex).setIsdo(1);
                        // The callback receives the row position; the highlight moves only when
                        // setChosenIndex is called.
                        callback.onAnswerChanged(position);
                    }
                }
            });
        }
    }





    @Override
    public int getItemCount() {
        // One row per option of the current small question.
        return activity.getSmallQuestion(bigIndex, smallIndex).getSmallQChooseNum();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder attachHolder, int position) {
        bindViewHolder((ChooseItemViewHolder) attachHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup outParent, int viewType) {
        return inflateViewHolder(outParent, viewType);
    }

    public int getChosenIndex() {
        return chosenIndex;
    }

    /**
     * Replaces the picked row and redraws all rows, so both the old pick and the new pick are
     * restyled.
     */
    public void setChosenIndex(int chosenIndex) {
        this.chosenIndex = chosenIndex;
        notifyDataSetChanged();
    }
}
