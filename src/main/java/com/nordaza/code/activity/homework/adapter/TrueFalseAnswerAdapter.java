/*
 * Shows the two choices of one true/false sub-question in a RecyclerView, with the even row as the
 * "true" choice on the left and the odd row as the "false" choice on the right. The constructor
 * reads the stored user answer and the correct answer from the activity's sub-question at
 * questionIndex and itemIndex. onBindViewHolder shows only the user's selection when
 * isDoWorkReDo() is false and the question is not a demo. Otherwise it draws grading icons chosen
 * by getIsTFRight(). A tap writes the tapped choice back to the sub-question, sets isdo, and
 * reports the row position to OnAnswerChangeListener.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

public class TrueFalseAnswerAdapter extends RecyclerView.Adapter<TrueFalseAnswerAdapter.TrueFalseViewHolder> {

    protected AnswerActionListener questions = null;

    private OnAnswerChangeListener answerListener = null;

    protected HomeWorkActivity activity = null;

    protected int questionIndex = 0;

    protected int itemIndex = 0;

    /**
     * Holds the sub-question's raw answer string, which onBindViewHolder compares case-sensitively
     * with "true" and "false"; the "null" default is replaced in the constructor.
     */
    protected String correctAnswer = "null";

    /**
     * A value of 0 means the "true" row is selected, 1 means the "false" row is selected, and -1
     * means no choice, so neither row can match it.
     */
    protected int userAnswer = -1;

    public TrueFalseAnswerAdapter(HomeWorkActivity activity,
            AnswerActionListener questions, OnAnswerChangeListener listener, int questioinIndex, int index) {
        this.activity = activity;
        this.questions = questions;
        this.answerListener = listener;
        this.questionIndex = questioinIndex;
        this.itemIndex = index;
        // Both answers are read only once here, so a later change to the sub-question's user
        // answer shows only after setUserAnswer is called.
        userAnswer = convertAnswer(activity.getSmallQuestion(questionIndex, index).getUseranswer());
        correctAnswer = activity.getSmallQuestion(questionIndex, index).getAnswer();
    }

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" maps to 0, while "false", "no" or any other
     * non-empty text maps to 1; empty input stays -1.
     */
    private int convertAnswer(String answer) {
        int convertedAnswer = -1;
        if (!CheckUtil.isEmpty(answer)) {
            boolean boolAnswer = Boolean.parseBoolean(answer);
            convertedAnswer = boolAnswer ? 0 : 1;
        }
        return convertedAnswer;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is fixed at two rows, matching the even/odd split used when binding.
        return 2;
    }

    @Override
    public TrueFalseViewHolder onCreateViewHolder(ViewGroup parent,
            int position) {
        // The attach flag is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(activity).inflate(
                R.layout.homework_truefalse_answer, parent, false);
        // Each inflated row is rescaled by Library.widthScale before use, so layout sizes in the XML are
        // not final on screen.
        RelayoutViewTool.relayoutViewWithScale(v, Library.widthScale);

        TrueFalseViewHolder viewHold = new TrueFalseViewHolder(v);

        return viewHold;
    }

    @Override
    public void onBindViewHolder(TrueFalseViewHolder viewHolder, int position) {
        // The position is saved on the holder so that onClick knows which choice was tapped.
        viewHolder.position = position;
        // 偶数项为“对”，奇数项为“错”；作答中只显示用户的选择，否则显示批改结果
        if (!activity.isDoWorkReDo() && !activity.getSmallQuestion(questionIndex, itemIndex).getIsDemo()) {
            viewHolder.resultIcon.setVisibility(View.INVISIBLE);
            if (position % 2 == 0) {
                viewHolder.answerLayout.setGravity(Gravity.LEFT);
                // Both checks compare against the same value, since the holder position was just
                // set; for example, userAnswer 0 selects only row 0, and -1 leaves both rows
                // unselected.
                if (userAnswer == viewHolder.position && userAnswer == position) {
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_t_selercted);
                } else {
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_t_unselercted);
                }
            } else {
                viewHolder.answerLayout.setGravity(Gravity.RIGHT);
                if (userAnswer == viewHolder.position && userAnswer == position) {
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_f_selercted);
                } else {
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_f_unselercted);
                }
            }
        } else if (activity.getSmallQuestion(questionIndex, itemIndex).getIsTFRight() == 1) {
            viewHolder.resultIcon.setVisibility(View.VISIBLE);
            if (correctAnswer.compareTo("true") == 0) {
                if (position % 2 == 0) {
                    viewHolder.answerLayout.setGravity(Gravity.LEFT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_t_right);
                    viewHolder.resultIcon.setVisibility(View.VISIBLE);
                    viewHolder.resultIcon.setImageResource(R.mipmap.homework_item_right);
                } else {
                    viewHolder.answerLayout.setGravity(Gravity.RIGHT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_f_unselercted);
                    viewHolder.resultIcon.setVisibility(View.INVISIBLE);
                }
            } else if (correctAnswer.compareTo("false") == 0) {
                if (position % 2 == 0) {
                    viewHolder.answerLayout.setGravity(Gravity.LEFT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_t_unselercted);
                    viewHolder.resultIcon.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.answerLayout.setGravity(Gravity.RIGHT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_f_right);
                    viewHolder.resultIcon.setVisibility(View.VISIBLE);
                    viewHolder.resultIcon.setImageResource(R.mipmap.homework_item_right);
                }
            }
        } else if (activity.getSmallQuestion(questionIndex, itemIndex).getIsTFRight() == 0) {
            viewHolder.resultIcon.setVisibility(View.INVISIBLE);
            if (correctAnswer.compareTo("true") == 0) {
                viewHolder.answerLayout.setGravity(Gravity.LEFT);
                viewHolder.answerIcon.setImageResource(R.mipmap.homework_t_right);
                if (position % 2 == 0) {
                    viewHolder.answerLayout.setGravity(Gravity.LEFT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_t_right);
                } else {
                    viewHolder.answerLayout.setGravity(Gravity.LEFT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_f_unselercted);
                }
            } else if (correctAnswer.compareTo("false") == 0 && position % 2 != 0) {
                viewHolder.answerLayout.setGravity(Gravity.RIGHT);
                viewHolder.answerIcon.setImageResource(R.mipmap.homework_f_right);
            }
        } else {
            viewHolder.resultIcon.setVisibility(View.VISIBLE);
            if (correctAnswer.compareTo("true") == 0) {
                if (position % 2 == 0) {
                    viewHolder.answerLayout.setGravity(Gravity.LEFT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_t_right);
                    viewHolder.resultIcon.setVisibility(View.INVISIBLE);
                    viewHolder.resultIcon.setImageResource(R.mipmap.homework_item_right);
                } else {
                    viewHolder.answerLayout.setGravity(Gravity.RIGHT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_f_wrong);
                    viewHolder.resultIcon.setVisibility(View.VISIBLE);
                    viewHolder.resultIcon.setImageResource(R.mipmap.homework_item_wrong);
                }
            } else if (correctAnswer.compareTo("false") == 0) {
                if (position % 2 == 0) {
                    viewHolder.answerLayout.setGravity(Gravity.LEFT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_t_wrong);
                    viewHolder.resultIcon.setVisibility(View.VISIBLE);
                    viewHolder.resultIcon.setImageResource(R.mipmap.homework_item_wrong);
                } else {
                    viewHolder.answerLayout.setGravity(Gravity.RIGHT);
                    viewHolder.answerIcon.setImageResource(R.mipmap.homework_f_right);
                    viewHolder.resultIcon.setVisibility(View.INVISIBLE);
                    viewHolder.resultIcon.setImageResource(R.mipmap.homework_item_right);
                }
            }
        }
    }

    /**
     * Returns the mapped 0, 1 or -1, or whatever setUserAnswer last stored.
     */
    public int getUserAnswer() {
        return userAnswer;
    }

    /**
     * onClick does not change this field, so within this class the drawn selection changes only
     * through this method, which rebinds both rows.
     */
    public void setUserAnswer(int userAnswer) {
        this.userAnswer = userAnswer;
        notifyDataSetChanged();
    }

    /**
     * Only the answer icon listens for clicks; the layout and the result icon are just looked up
     * for binding.
     */
    public class TrueFalseViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        /**
         * The value stays -1 until the holder is first bound.
         */
        public int position = -1;
        public LinearLayout answerLayout = null;
        public ImageView resultIcon = null;
        public ImageView answerIcon = null;

        public TrueFalseViewHolder(View v) {
            super(v);
            answerIcon = (ImageView) v.findViewById(R.id.answer_t);
            answerIcon.setOnClickListener(this);
            answerLayout = (LinearLayout) v.findViewById(R.id.answer_t_ll);
            resultIcon = (ImageView) v.findViewById(R.id.final_answer_t);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while isDoWorkReDo() is true. The stored answer is
            // getSmallQTF(position), the sub-question's value for that choice, not the row index.
            if (v.getId() == R.id.answer_t && !activity.isDoWorkReDo()) {
                activity.getSmallQuestion(questionIndex, itemIndex).setUseranswer(activity.getSmallQuestion(questionIndex, itemIndex).getSmallQTF(position));
                //选择了该项，保证该子项的isdo值为1.
                activity.getSmallQuestion(questionIndex, itemIndex).setIsdo(1);

                // The listener runs last, so it sees the updated answer and isdo value.
                answerListener.onAnswerChanged(position);
            }
        }

    }
}
