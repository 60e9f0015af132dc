/*
 * Binds a RecyclerView that shows a matching question as a two-column grid. Even cells come from
 * parentItems and odd cells from sonItems, and each cell shows either text or an image. An
 * optional HTML header takes position 0. When showAnswer is set, getItemCount also fixes
 * answerIndex, a single right-answer row placed after the first pass of cells, followed by a
 * second pass that bindPosition and bindItemAt style. Otherwise bindItem lays out the cells, and
 * holders report taps to OnQuestionClickListener as left or right clicks with their row index.
 * answerIndex is set only inside getItemCount, so binding relies on RecyclerView asking for the
 * count first.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.homework.SmallQuestionType4;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkQuestionAdapter extends RecyclerView.Adapter {
    /**
     * Paired with sonItems by index: row i shows parentItems[i] on the left and sonItems[i] on the
     * right.
     */
    private List<SmallQuestionType4.ParentBean.ZBean> parentItems = new ArrayList<>();
    private List<SmallQuestionType4.SonBean.Bean> sonItems = new ArrayList<>();
    private OnQuestionClickListener questionListener = null;
    private HomeWorkActivity activity = null;
    /**
     * Per instance, so each adapter and the holders it creates use its own constructor's value.
     */
    private boolean showAnswer = false;
    /**
     * -1 until getItemCount runs. After that it equals the item count of the first pass, including
     * any header.
     */
    private int answerIndex = -1;
    private String headerHtml = "";
    private boolean hasHeader = false;
    private boolean isEnabled = true;

    /**
     * The header row exists only when headerHtml is non-empty, and this choice is fixed for the
     * adapter's life.
     */
    public HomeWorkQuestionAdapter(HomeWorkActivity activity, boolean isPlayer, boolean showAnswer, String headerHtml, OnQuestionClickListener questionListener) {
        this.activity = activity;
        this.showAnswer = showAnswer;
        this.questionListener = questionListener;
        if (!CheckUtil.isEmpty(headerHtml)) {
            this.headerHtml = headerHtml;
            hasHeader = true;
        } else {
            hasHeader = false;
        }
    }


    /**
     * Each non-empty argument replaces the contents of its list by copying. A null or empty
     * argument leaves that list unchanged. The RecyclerView is not notified.
     */
    public void setItems(List<SmallQuestionType4.ParentBean.ZBean> parentItems, List<SmallQuestionType4.SonBean.Bean> sonItems) {
        if (!CheckUtil.isEmpty(parentItems)) {
            if (CheckUtil.isEmpty(this.parentItems)) {
                this.parentItems = new ArrayList<>();
            }
            this.parentItems.clear();
            this.parentItems.addAll(parentItems);
        }
        if (!CheckUtil.isEmpty(sonItems)) {
            if (CheckUtil.isEmpty(sonItems)) {
                this.sonItems = new ArrayList<>();
            }
            this.sonItems.clear();
            this.sonItems.addAll(sonItems);
        }
    }

    /**
     * Keeps the caller's list objects, so later changes to them show up here. Empty arguments are
     * ignored.
     */
    public void replaceItems(List<SmallQuestionType4.ParentBean.ZBean> parentItems, List<SmallQuestionType4.SonBean.Bean> sonItems) {
        if (!CheckUtil.isEmpty(parentItems)) {
            this.parentItems = parentItems;
        }
        if (!CheckUtil.isEmpty(sonItems)) {
            this.sonItems = sonItems;
        }
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    /**
     * True for the header row and, in answer mode, for the right-answer row.
     */
    public boolean isSpecialPosition(int position) {
        if ((hasHeader && position == 0)
                || (showAnswer && position == answerIndex)) {
            return true;
        }
        return false;
    }

    /**
     * Each row pairs one item from each list, so the longer list sets the size: 3 parents and 5
     * sons give 10 cells, plus 1 for a header. If either list is empty the count starts at 0.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (!CheckUtil.isEmpty(parentItems) && !CheckUtil.isEmpty(sonItems)) {
            if (parentItems.size() > sonItems.size()) {
                count = parentItems.size() * 2;
            } else {
                count = sonItems.size() * 2;
            }
            if (hasHeader) {
                count++;
            }
        }
        if (showAnswer) {
            // the answer row sits after the questions, followed by a second copy of them
            answerIndex = count;
            // With a header, 11 becomes 22: the header at 0, cells 1–10, the answer row at 11 and
            // the second pass at 12–21. Without a header, 10 becomes 21 and the answer row sits at
            // 10. With no items, only the answer row remains when there is no header.
            if (hasHeader) {
                count *= 2;
            } else {
                count = count * 2 + 1;
            }
        }
        return count;
    }

    public class ItemState {
        public int selectedPosition = -1;
        public String selectedText = "";
    }

    public QuestionViewHolder createQuestionHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.img_line_word_list_item_layout, parent, false);
        return new QuestionViewHolder(view);
    }

    /**
     * The answer block is hidden first, so only bindPosition can turn it back on for a recycled
     * holder.
     */
    public void bindQuestionHolder(QuestionViewHolder holder, int position) {
        holder.rightAnswerLayout.setVisibility(View.GONE);
        if (hasHeader && position == 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.wordLayout.setVisibility(View.GONE);
            holder.imgLayout.setVisibility(View.GONE);
            holder.titleText.setText(Html.fromHtml(BaseActivity.stripNbsp(headerHtml)));
        } else {
            holder.titleText.setVisibility(View.GONE);
            if (showAnswer) {
                bindPosition(position, holder);
            } else {
                bindItem(holder, position);
            }
        }
    }

    /**
     * Calling super here reaches RecyclerView.Adapter's own hook instead of this class's override,
     * which would otherwise call back into this method.
     */
    public void recycleHolder(QuestionViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
        bindQuestionHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuestionHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
        recycleHolder(viewHolder);
    }

    /**
     * position, itemIndex and isLeftSide are rewritten by bindItem and read when a tap happens, so
     * a recycled holder reports its latest binding.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public int position = -1;
        public int itemIndex = -1;
        public boolean isLeftSide = false;
        public boolean isChecked = false;
        public LinearLayout wordLayout = null;
        public TextView wordText = null;
        public TextView numberText = null;
        public LinearLayout imgLayout = null;
        public ImageView imageView = null;
        public RelativeLayout parentLayout = null;
        public RelativeLayout rootLayout = null;
        public LinearLayout rightAnswerLayout = null;
        public TextView titleText = null;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.img_line_title_tv);
            wordLayout = (LinearLayout) itemView.findViewById(R.id.img_line_word_list_item_word_layout);
            wordText = (TextView) itemView.findViewById(R.id.img_line_word_list_item_word_txt_tv);
            numberText = (TextView) itemView.findViewById(R.id.img_line_word_list_item_number_tv);
            imgLayout = (LinearLayout) itemView.findViewById(R.id.img_line_word_list_item_img_layout);
            imageView = (ImageView) itemView.findViewById(R.id.img_line_word_list_item_img_iv);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.img_line_word_item_parent_layout);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.img_line_layout);
            rightAnswerLayout = (LinearLayout) itemView.findViewById(R.id.img_line_word_right_answer_layout);
            // Listeners are attached only outside answer mode, so answer-mode cells do not respond
            // to taps.
            if (!showAnswer) {
                wordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchClick(isLeftSide, position, itemIndex);
                    }
                });
                imgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchClick(isLeftSide, position, itemIndex);
                    }
                });
            }
        }
    }

    /**
     * Returns 1 for a text cell, 0 for an image cell and -1 when the bean is empty, in which case
     * both layouts stay hidden.
     */
    private int bindParentItem(int position, SmallQuestionType4.ParentBean.ZBean zBean, QuestionViewHolder holder) {
        int res = 0;
        holder.wordLayout.setVisibility(View.GONE);
        holder.imgLayout.setVisibility(View.GONE);
        if (!CheckUtil.isEmpty(zBean)) {
            if (!CheckUtil.isEmpty(zBean.getSrc())) {
                holder.imgLayout.setVisibility(View.VISIBLE);
                loadImage(position, zBean.getSrc(), holder);
                applyWrongStyle(zBean.getIsSelect(), holder);
            } else {
                holder.wordLayout.setVisibility(View.VISIBLE);
                bindWordText(position, zBean.getContent(), holder.itemIndex, holder);
                applyCorrectStyle(zBean.getIsSelect(), holder);
                res = 1;
            }
        } else {
            res = -1;
        }
        return res;
    }

    /**
     * Same as bindParentItem, except that an empty bean returns 1 rather than -1.
     */
    private int bindSonItem(int position, SmallQuestionType4.SonBean.Bean sonBean, QuestionViewHolder holder) {
        int res = 0;
        holder.wordLayout.setVisibility(View.GONE);
        holder.imgLayout.setVisibility(View.GONE);
        if (!CheckUtil.isEmpty(sonBean)) {
            if (!CheckUtil.isEmpty(sonBean.getSrc())) {
                holder.imgLayout.setVisibility(View.VISIBLE);
                loadImage(position, sonBean.getSrc(), holder);
                applyWrongStyle(sonBean.getIsSelect(), holder);
            } else {
                holder.wordLayout.setVisibility(View.VISIBLE);
                bindWordText(position, sonBean.getContent(), holder.itemIndex, holder);
                applyCorrectStyle(sonBean.getIsSelect(), holder);
                res = 1;
            }
        } else {
            res = 1;
        }
        return res;
    }

    /**
     * Splits positions around answerIndex. With a header and answerIndex 11, position 3 becomes
     * cell 2 of the first pass, and position 14 becomes cell 14-11-1 = 2 of the second pass.
     */
    private void bindPosition(int position, QuestionViewHolder holder) {
        if (position == answerIndex) {
            holder.wordLayout.setVisibility(View.GONE);
            holder.imgLayout.setVisibility(View.GONE);
            holder.rightAnswerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.rightAnswerLayout.setVisibility(View.GONE);
            if (position < answerIndex) {
                int pos = position;
                if (hasHeader) {
                    pos = position - 1;
                }
                bindItemAt(false, pos, holder);
            } else if (position > answerIndex) {
                bindItemAt(true, position - answerIndex - 1, holder);
            }
        }
    }

    /**
     * Here position is the cell index within a pass. Even cells read parentItems and odd cells
     * read sonItems at position/2, so cell 5 is son 2.
     */
    private void bindItemAt(boolean isRightAnswer, int position, QuestionViewHolder holder) {
        int itemIndex = position / 2;
        holder.itemIndex = itemIndex;
        if (position % 2 == 0) {
            if (!CheckUtil.isEmpty(parentItems) && itemIndex < parentItems.size()) {
                SmallQuestionType4.ParentBean.ZBean zBean = parentItems.get(itemIndex);
                // The returned code picks the target layout in applyStyle: 1 styles wordLayout,
                // and anything else styles imgLayout.
                int isCorrect = bindParentItem(position, zBean, holder);
                if (isCorrect == 1) {
                    applyStyle(isRightAnswer, true, null, zBean, holder);
                } else {
                    applyStyle(isRightAnswer, false, null, zBean, holder);
                }
            } else {
                holder.wordLayout.setVisibility(View.GONE);
                holder.imgLayout.setVisibility(View.GONE);
            }
        } else {
            if (!CheckUtil.isEmpty(sonItems) && itemIndex < sonItems.size()) {
                SmallQuestionType4.SonBean.Bean sonBean = sonItems.get(itemIndex);
                int isCorrect = bindSonItem(position, sonBean, holder);
                if (isCorrect == 1) {
                    applyStyle(isRightAnswer, true, sonBean, null, holder);
                } else {
                    applyStyle(isRightAnswer, false, sonBean, null, holder);
                }
            } else {
                holder.wordLayout.setVisibility(View.GONE);
                holder.imgLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each branch applies type 0, the gray stroke, and it runs after bindParentItem or
     * bindSonItem, replacing any blue stroke they set. When isRightAnswer is false and both beans
     * are null, nothing changes.
     */
    private void applyStyle(boolean isRightAnswer, boolean isCorrect, SmallQuestionType4.SonBean.Bean sonBean, SmallQuestionType4.ParentBean.ZBean zBean, QuestionViewHolder holder) {
        if (isRightAnswer) {
            setBackgroundByType(isCorrect, 0, holder);
        } else {
            if (!CheckUtil.isEmpty(zBean)) {
                setBackgroundByType(isCorrect, 0, holder);
            } else if (!CheckUtil.isEmpty(sonBean)) {
                setBackgroundByType(isCorrect, 0, holder);
            }
        }
    }

    /**
     * isCorrect picks the target: wordLayout when true, imgLayout when false. Types 0 to 3 map to
     * gray, blue, green and red, and any other type leaves the background unchanged.
     */
    private void setBackgroundByType(boolean isCorrect, int type, QuestionViewHolder holder) {
        if (isCorrect) {
            if (type == 0) {
                holder.wordLayout.setBackgroundResource(R.drawable.img_line_stroke_gray);
            } else if (type == 1) {
                holder.wordLayout.setBackgroundResource(R.drawable.img_line_stroke_blue);
            } else if (type == 2) {
                holder.wordLayout.setBackgroundResource(R.drawable.img_line_stroke_green);
            } else if (type == 3) {
                holder.wordLayout.setBackgroundResource(R.drawable.img_line_stroke_red);
            }
        } else {
            if (type == 0) {
                holder.imgLayout.setBackgroundResource(R.drawable.img_line_stroke_gray);
            } else if (type == 1) {
                holder.imgLayout.setBackgroundResource(R.drawable.img_line_stroke_blue);
            } else if (type == 2) {
                holder.imgLayout.setBackgroundResource(R.drawable.img_line_stroke_green);
            } else if (type == 3) {
                holder.imgLayout.setBackgroundResource(R.drawable.img_line_stroke_red);
            }
        }
    }

    /**
     * With a header, position 1 becomes cell 0 (left, parent 0) and position 4 becomes cell 3
     * (right, son 1). holder.position keeps the raw adapter position, and that raw value is what
     * click listeners receive.
     */
    private void bindItem(QuestionViewHolder holder, int position) {
        holder.rightAnswerLayout.setVisibility(View.GONE);
        holder.position = position;
        int pos = position;
        if (hasHeader) {
            pos = position - 1;
        }
        int itemIndex = pos / 2;
        holder.itemIndex = itemIndex;
        // Even cells are left-aligned parent items and odd cells are right-aligned son items.
        // Missing items leave the cell blank.
        if (pos % 2 == 0) {
            holder.isLeftSide = true;
            holder.rootLayout.setGravity(Gravity.LEFT);
            if (!CheckUtil.isEmpty(parentItems) && itemIndex < parentItems.size()) {
                SmallQuestionType4.ParentBean.ZBean zBean = parentItems.get(itemIndex);
                bindParentItem(pos, zBean, holder);
            } else {
                holder.wordLayout.setVisibility(View.GONE);
                holder.imgLayout.setVisibility(View.GONE);
            }
        } else {
            holder.isLeftSide = false;
            holder.rootLayout.setGravity(Gravity.RIGHT);
            if (!CheckUtil.isEmpty(sonItems) && itemIndex < sonItems.size()) {
                SmallQuestionType4.SonBean.Bean sonBean = sonItems.get(itemIndex);
                bindSonItem(pos, sonBean, holder);
            } else {
                holder.wordLayout.setVisibility(View.GONE);
                holder.imgLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the locally stored bitmap when its file exists, and otherwise downloads from the
     * activity's base URL plus the path with <br> tags removed.
     */
    private void loadImage(int position, String imgSrc, QuestionViewHolder holder) {
        if (!CheckUtil.isEmpty(imgSrc)) {
            String imgPath = BaseActivity.stripBrTags(imgSrc);
            HomeWorkActivity.getLocalPath(imgPath);
            if (FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(imgPath))) {
                holder.imageView.setImageBitmap(activity.getBitmapByKey(imgPath));
            } else {
                ImageLoading.getInstance().downLoadImage(holder.imageView,
                        activity.getBaseUrl() + imgPath, 0, 0);
            }
        }
    }

    private void bindWordText(int position, String wordText, int itemIndex, QuestionViewHolder holder) {
        // Both cells of a row get the same number, itemIndex + 1, so row 0 shows "1" on each side.
        holder.numberText.setText((itemIndex + 1) + "");
        holder.wordText.setTag(position);
        if (CheckUtil.isEmpty(wordText)) {
            holder.wordText.setText("no msg");
        } else {
            holder.wordText.setText(BaseActivity.normalizeLineBreaks(wordText));
        }
    }

    /**
     * isSelect values 1 and 3 give the blue stroke on wordLayout, and 0 and 2 give gray. Other
     * values keep the recycled holder's background.
     */
    private void applyCorrectStyle(int style, QuestionViewHolder holder) {
        if (style == 1 || style == 3) {
            setBackgroundByType(true, 1, holder);
        } else if (style == 0 || style == 2) {
            setBackgroundByType(true, 0, holder);
        }
    }

    /**
     * Same mapping as applyCorrectStyle, but applied to imgLayout for image cells.
     */
    private void applyWrongStyle(int style, QuestionViewHolder holder) {
        if (style == 1 || style == 3) {
            setBackgroundByType(false, 1, holder);
        } else if (style == 0 || style == 2) {
            setBackgroundByType(false, 0, holder);
        }
    }

    /**
     * Does nothing when no listener was given. Left cells go to onLeftClick and right cells to
     * onRightClick, each with the adapter position and row index.
     */
    private void dispatchClick(boolean isLeftSide, int position, int itemIndex) {
        if (!CheckUtil.isEmpty(questionListener)) {
            if (isLeftSide) {
                questionListener.onLeftClick(position, itemIndex);
            } else {
                questionListener.onRightClick(position, itemIndex);
            }
        }
    }

    public interface OnQuestionClickListener {
        public void onLeftClick(int position, int itemIndex);

        public void onRightClick(int position, int itemIndex);
    }
}
