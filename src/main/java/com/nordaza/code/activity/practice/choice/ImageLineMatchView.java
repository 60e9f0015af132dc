/*
 * Builds an image-matching exercise with up to six rows: the learner taps an image on the left and
 * one on the right to link them. Taps reach selectLeft or selectRight through onClick, and these
 * store each pairing in the shared PracticeQuestionXML items, with iLineItem on the left item and
 * iLineRightItem on the right item. refreshAnswers then rebuilds each item's chosen label and
 * score. checkFinished leaves redo mode once every left item is linked, and drawAnswerLines
 * repaints the backgrounds, marks and lines. onRecordStart wipes all links and puts the view back
 * into editing.
 */
package com.nordaza.code.activity.practice.choice;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.activity.practice.widget.PracticeAnswerCallback;
import com.nordaza.code.activity.practice.widget.PracticePageCallback;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.DrawLineView;
import com.nordaza.code.widget.ObservableScrollView;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片连线题
 */
public class ImageLineMatchView extends ChoiceQuestionView implements View.OnClickListener, ObservableScrollView.ScrollViewListener {
    private RelativeLayout rootView = null;
    /**
     * The six-slot view lists are filled in bindViews and stay index-aligned: slot i of each list
     * is row i, matching item i of getQuestionList().
     */
    private List<LinearLayout> imageLayouts = new ArrayList<LinearLayout>();
    private List<LinearLayout> choiceLayouts = new ArrayList<LinearLayout>();
    private List<ImageView> leftImages = new ArrayList<ImageView>();
    private List<LinearLayout> answerLayouts = new ArrayList<LinearLayout>();
    private List<ImageView> answerImages = new ArrayList<ImageView>();
    private List<ImageView> wrongMarks = new ArrayList<ImageView>();
    private ObservableScrollView scrollView = null;
    private DrawLineView lineView = null;
    /**
     * Set only in initViews: 1 for narrow screens, 2 for medium and 3 for wide. lineOffset uses it
     * to pick the vertical correction.
     */
    private int layoutType = 0;
    /**
     * Each item's record joined with newlines, rebuilt whenever refreshAnswers sees a non-empty
     * question list.
     */
    private String recordText = "";
    /**
     * True only when every item has a left selection with iLineItem >= 0, as computed at the end
     * of refreshAnswers.
     */
    private boolean allMatched = false;
    /**
     * Index of a tapped left image still waiting for its partner, or -1 when none is pending.
     * selectedRight works the same way for the right column.
     */
    private int selectedLeft = -1;
    private int selectedRight = -1;

    public ImageLineMatchView(PracticeSentenceActivity practiceSentenceActivity, int pageIndex, int questionIndex,
                             PracticeAnswerCallback answerCallback, PracticePageCallback pageCallback) {
        // The fields must be assigned before initViews runs, because it inflates the layout with
        // activity and reads the question list.
        super(practiceSentenceActivity);
        activity = practiceSentenceActivity;
        this.pageIndex = pageIndex;
        this.questionIndex = questionIndex;
        callback = pageCallback;
        this.answerCallback = answerCallback;
        initViews();
    }

    @Override
    protected void initViews() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The width in pixels picks the layout type. For example, 1600 gives 3, 480 gives 1 and
        // 1080 gives 2. Every branch inflates the same layout resource.
        if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels >= 1500) {
            layoutType = 3;
            contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.practice_type_imgline3, null);
        } else if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels <= 490) {
            layoutType = 1;
            contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.practice_type_imgline3, null);
        } else {
            layoutType = 2;
            contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.practice_type_imgline3, null);
        }
        // Only types 1 and 2 are rescaled by Library.widthScale; the wide type keeps its inflated
        // sizes.
        if (layoutType <= 2) {
            RelayoutViewTool.relayoutViewWithScale(contentLayout, Library.widthScale);
        }
        ImageLineMatchView.this.addView(contentLayout, layoutParams);
        setGravity(Gravity.TOP);

        // bindViews has to fill the view lists first, because refreshAnswers writes bitmaps into
        // them by row index.
        bindViews();
        refreshAnswers();
        appendAnswer(recordText);
    }

    @Override
    public void bindData() {
        onRecordStop();
        onPlayStart();
        onPlayStop();
        // Rebuilds links from the stored chooseAnswer values and then repaints, so a page that is
        // bound again shows earlier answers.
        refreshAnswers();
        drawAnswerLines();
    }

    @Override
    public void onRecordStart() {
        // Starts a redo: every line and per-item link, flag, answer and score is wiped, so
        // refreshAnswers will later find no chooseAnswer to restore.
        lineView.clearLines();
        allMatched = false;
        // Setting isRoDoStatus re-enables taps in onClick and makes drawAnswerLines use the
        // editing branch.
        getQuestion().isRoDoStatus = true;
        for (int i = 0; i < getQuestionList().size(); i++) {
            ((PracticeQuestionXML) getQuestionList().get(i)).iLineItem = -1;
            ((PracticeQuestionXML) getQuestionList().get(i)).iLineRightItem = -1;
            ((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft = false;
            ((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight = false;
            ((PracticeQuestionXML) getQuestionList().get(i)).chooseAnswer = "";
            ((PracticeQuestionXML) getQuestionList().get(i)).needUpdate = 0;
            ((PracticeQuestionXML) getQuestionList().get(i)).score = -1;
        }
        getQuestion().isMyAnswer = true;
        selectedRight = -1;
        selectedLeft = -1;
        // onScoreReady now sees redo status and reports the first callback flag as false.
        onScoreReady();
        answerCallback.clearAnswers();
        clearState();
    }

    @Override
    public void onRecordStop() {
        if (getRecorderStatus()) {
        }
    }

    @Override
    public void onPlayStart() {
        if (getPlayStatus()) {
        }
    }

    @Override
    public void onPlayStop() {
        if (getRecorderPlayStatus()) {
        }
    }

    private void bindViews() {
        scrollView = (ObservableScrollView) contentLayout.findViewById(R.id.practice_imgline3_scrollview);
        scrollView.setScrollViewListener(this);
        imageLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_1));
        imageLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_2));
        imageLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_3));
        imageLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_4));
        imageLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_5));
        imageLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_6));

        leftImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_1));
        leftImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_2));
        leftImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_3));
        leftImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_4));
        leftImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_5));
        leftImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_6));

        answerImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_answer_1));
        answerImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_answer_2));
        answerImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_answer_3));
        answerImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_answer_4));
        answerImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_answer_5));
        answerImages.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_answer_6));

        choiceLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_c_1));
        choiceLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_c_2));
        choiceLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_c_3));
        choiceLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_c_4));
        choiceLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_c_5));
        choiceLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_c_6));

        answerLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_a_1));
        answerLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_a_2));
        answerLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_a_3));
        answerLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_a_4));
        answerLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_a_5));
        answerLayouts.add((LinearLayout) contentLayout.findViewById(R.id.practice_imgline3_lay_a_6));

        wrongMarks.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_wrong1));
        wrongMarks.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_wrong2));
        wrongMarks.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_wrong3));
        wrongMarks.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_wrong4));
        wrongMarks.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_wrong5));
        wrongMarks.add((ImageView) contentLayout.findViewById(R.id.practice_imgline3_img_wrong6));

        lineView = (DrawLineView) contentLayout.findViewById(R.id.practice_imgline3_line);
        // A single loop wires both columns because leftImages and answerImages have the same six
        // slots.
        for (int i = 0; i < leftImages.size(); i++) {
            leftImages.get(i).setOnClickListener(this);
            answerImages.get(i).setOnClickListener(this);
        }
    }

    /**
     * Handles a tap on left image i. Tapping the pending image again cancels it if it is still
     * unlinked. Tapping another image moves the pending pick there, and the old one loses its
     * highlight only if it was unlinked. If a right pick is also pending, both sides are linked
     * and both pending picks are cleared. Always returns true.
     */
    private boolean selectLeft(int i) {
        if (selectedLeft >= 0) {
            // The iLineItem <= -1 test keeps a linked image highlighted: it is not cancelled by a
            // second tap.
            if (selectedLeft == i && ((PracticeQuestionXML) getQuestionList().get(selectedLeft)).iLineItem <= -1) {
                ((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft = false;
                selectedLeft = -1;
            } else {
                if (((PracticeQuestionXML) getQuestionList().get(selectedLeft)).iLineItem <= -1) {
                    ((PracticeQuestionXML) getQuestionList().get(selectedLeft)).iChooseLeft = false;
                }
                ((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft = true;
                selectedLeft = i;
            }
        } else {
            // With nothing pending, an image whose iChooseLeft is already true (for example, one
            // that is already linked) is ignored, so selectedLeft stays -1 and no link forms.
            if (!((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft) {
                ((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft = true;
                selectedLeft = i;
            }
        }
        // Example: right slot 3 is pending and left slot 1 is tapped. Item 3 gets iLineRightItem =
        // 1 and item 1 gets iLineItem = 3, so both directions of the pair are stored.
        if (selectedLeft >= 0 && selectedRight >= 0 && ((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft) {
            ((PracticeQuestionXML) getQuestionList().get(selectedRight)).iLineRightItem = i;
            ((PracticeQuestionXML) getQuestionList().get(selectedRight)).iChooseRight = true;
            ((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft = true;
            ((PracticeQuestionXML) getQuestionList().get(i)).iLineItem = selectedRight;
            selectedRight = -1;
            selectedLeft = -1;
        }
        // The order matters here. refreshAnswers recomputes allMatched, checkFinished reads it,
        // and drawAnswerLines sees any redo status that checkFinished cleared.
        refreshAnswers();
        checkFinished();
        drawAnswerLines();
        return true;
    }

    /**
     * Mirror of selectLeft for right image i. It keeps selectedRight pending until a left pick
     * exists, then writes the same two-way link.
     */
    private boolean selectRight(int i) {
        if (selectedRight >= 0) {
            if (i == selectedRight && ((PracticeQuestionXML) getQuestionList().get(selectedRight)).iLineRightItem <= -1) {
                ((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight = false;
                selectedRight = -1;
            } else {
                if (((PracticeQuestionXML) getQuestionList().get(selectedRight)).iLineRightItem <= -1) {
                    ((PracticeQuestionXML) getQuestionList().get(selectedRight)).iChooseRight = false;
                }
                ((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight = true;
                selectedRight = i;
            }
        } else {
            if (!((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight) {
                ((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight = true;
                selectedRight = i;
            }
        }
        // Example: left slot 2 is pending and right slot 0 is tapped. Item 2 gets iLineItem = 0
        // and item 0 gets iLineRightItem = 2.
        if (selectedRight >= 0 && ((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight && selectedLeft >= 0) {
            ((PracticeQuestionXML) getQuestionList().get(selectedLeft)).iLineItem = i;
            ((PracticeQuestionXML) getQuestionList().get(selectedLeft)).iChooseLeft = true;
            ((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight = true;
            ((PracticeQuestionXML) getQuestionList().get(i)).iLineRightItem = selectedLeft;
            selectedRight = -1;
            selectedLeft = -1;
        }
        refreshAnswers();
        checkFinished();
        drawAnswerLines();
        return true;
    }

    /**
     * Runs once all rows are linked while in redo mode. It leaves redo mode, clears the callback's
     * answers and drops pending picks. onClick then ignores taps whenever PracticeModel.isMyAnswer
     * >= 1.
     */
    private void checkFinished() {
        if (allMatched) {
            if (getQuestion().isRoDoStatus) {
                getQuestion().isRoDoStatus = false;
                answerCallback.clearAnswers();
                selectedRight = -1;
                selectedLeft = -1;
            }
        }
    }

    private void refreshAnswers() {
        PracticeQuestionXML question = null;
        if (!CheckUtil.isEmpty(getQuestionList())) {
            recordText = "";
            // The first pass loads each row's two images from the question split. It also turns a
            // stored chooseAnswer back into a two-way link through letterToIndex.
            for (int i = 0; i < getQuestionList().size(); i++) {
                // 显示条目/读选项，避免重复分割
                if (!CheckUtil.isEmpty(((PracticeQuestionXML) getQuestionList().get(i)).question) && CheckUtil.isEmpty(((PracticeQuestionXML) getQuestionList().get(i)).answerList)) {
                    ((PracticeQuestionXML) getQuestionList().get(i)).answerList = splitAnswers(((PracticeQuestionXML) getQuestionList().get(i)).question);
                    // Only rows whose answerList is built here are made visible, so rows without
                    // question text stay as the layout set them.
                    if (((PracticeQuestionXML) getQuestionList().get(i)).answerList.length >= 1) {
                        imageLayouts.get(i).setVisibility(View.VISIBLE);
                        leftImages.get(i).setImageBitmap(loadBitmap(PracticeModel.PATH_DIR + ((PracticeQuestionXML) getQuestionList().get(i)).answerList[0]));
                        answerImages.get(i).setImageBitmap(loadBitmap(PracticeModel.PATH_DIR + ((PracticeQuestionXML) getQuestionList().get(i)).answerList[1]));
                    }
                }
                // A saved answer restores the link on both sides: the left item's iLineItem and
                // the target item's iLineRightItem and iChooseRight.
                if (!CheckUtil.isEmpty(((PracticeQuestionXML) getQuestionList().get(i)).chooseAnswer)) {
                    ((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft = true;
                    ((PracticeQuestionXML) getQuestionList().get(i)).iLineItem = letterToIndex(((PracticeQuestionXML) getQuestionList().get(i)).chooseAnswer);
                    ((PracticeQuestionXML) getQuestionList().get(((PracticeQuestionXML) getQuestionList().get(i)).iLineItem)).iLineRightItem = i;
                    ((PracticeQuestionXML) getQuestionList().get(((PracticeQuestionXML) getQuestionList().get(i)).iLineItem)).iChooseRight = true;
                }
                // Each item's record is appended even when it is empty, so the text keeps one line
                // per item.
                recordText = recordText + ((PracticeQuestionXML) getQuestionList().get(i)).record + "\n";
            }
        }
        // The second pass rebuilds chooseAnswer from the current links. Any item without a
        // complete left link resets allMatched to false.
        allMatched = true;
        for (int i = 0; i < getQuestionList().size(); i++) {
            question = (PracticeQuestionXML) getQuestionList().get(i);
            question.chooseAnswer = "";
            if (question.iChooseLeft) {
                if (question.iChooseLeft && question.iLineItem >= 0) {
                    // optionLabels turns the linked index back into the label stored as
                    // chooseAnswer, so the next refresh can restore the link.
                    question.chooseAnswer = optionLabels[question.iLineItem];
                    question.iChooseLeft = true;
                    question.needUpdate = 1;
                    // The answer is correct when the record's index equals the linked index.
                    // Scores use integer division: 6 items give 16 each and 3 items give 33.
                    if (letterToIndex(question.record) == question.iLineItem) {
                        question.score = 100 / getQuestionList().size();
                    } else {
                        question.score = 0;
                    }
                } else {
                    allMatched = false;
                }
            } else {
                allMatched = false;
            }
        }
    }

    /**
     * Clears and repaints every row in one of three modes. Review with isMyAnswer shows the
     * learner's links and right or wrong marks. Review without it shows green reference lines from
     * record. Any other state shows editing highlights and blue lines.
     */
    private boolean drawAnswerLines() {
        lineView.clearLines();
        for (int i = 0; i < getQuestionList().size(); i++) {
            // Review mode means isMyAnswer is positive and redo mode is off, the same test onClick
            // uses to block taps.
            if (PracticeModel.isMyAnswer > 0 && !getQuestion().isRoDoStatus) {
                if (getQuestion().isMyAnswer) {
                    wrongMarks.get(i).setVisibility(View.VISIBLE);
                    if (((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft) {
                        choiceLayouts.get(i).setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
                        if (((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft && ((PracticeQuestionXML) getQuestionList().get(i)).iLineItem >= 0) {
                            Rect rect = new Rect();
                            Rect rect2 = new Rect();
                            choiceLayouts.get(i).getGlobalVisibleRect(rect);
                            answerLayouts.get(((PracticeQuestionXML) getQuestionList().get(i)).iLineItem).getGlobalVisibleRect(rect2);
                            lineView.setDrawLineColor(0xFF24ADDE);
                            // The line runs from the right edge of the left box to the left edge
                            // of the linked answer box. getGlobalVisibleRect gives window
                            // coordinates, so both ends are moved up by lineOffset, which uses the
                            // left box height for both.
                            lineView.addLine(rect.right, rect.top - lineOffset(rect.height()), rect2.left, rect2.top - lineOffset(rect.height()));
                        }
                        // The mark compares the expected index from record with the learner's
                        // link, the same test refreshAnswers uses for scoring.
                        if (letterToIndex(((PracticeQuestionXML) getQuestionList().get(i)).record) == ((PracticeQuestionXML) getQuestionList().get(i)).iLineItem) {
                            wrongMarks.get(i).setImageResource(R.mipmap.icon_right);
                        } else {
                            wrongMarks.get(i).setImageResource(R.mipmap.icon_error);
                        }
                    } else {
                        wrongMarks.get(i).setImageResource(R.mipmap.icon_error);
                        choiceLayouts.get(i).setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
                    }
                    if (((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight) {
                        answerLayouts.get(i).setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
                    } else {
                        answerLayouts.get(i).setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
                    }
                } else {
                    wrongMarks.get(i).setVisibility(View.INVISIBLE);
                    // Reference mode draws one green line per item with a non-empty record, to the
                    // slot letterToIndex gives for that record.
                    if (!CheckUtil.isEmpty(((PracticeQuestionXML) getQuestionList().get(i)).record)) {
                        Rect rect = new Rect();
                        Rect rect2 = new Rect();
                        choiceLayouts.get(i).getGlobalVisibleRect(rect);
                        answerLayouts.get(letterToIndex(((PracticeQuestionXML) getQuestionList().get(i)).record)).getGlobalVisibleRect(rect2);
                        lineView.setDrawLineColor(0xFF8FC31F);
                        lineView.addLine(rect.right, rect.top - lineOffset(rect.height()), rect2.left, rect2.top - lineOffset(rect.height()));
                    }
                }
            } else {
                // In editing mode marks are hidden, and only links that already exist are drawn.
                wrongMarks.get(i).setVisibility(View.INVISIBLE);
                if (((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft) {
                    choiceLayouts.get(i).setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
                    if (((PracticeQuestionXML) getQuestionList().get(i)).iChooseLeft && ((PracticeQuestionXML) getQuestionList().get(i)).iLineItem >= 0) {
                        Rect rect = new Rect();
                        Rect rect2 = new Rect();
                        choiceLayouts.get(i).getGlobalVisibleRect(rect);
                        answerLayouts.get(((PracticeQuestionXML) getQuestionList().get(i)).iLineItem).getGlobalVisibleRect(rect2);
                        lineView.setDrawLineColor(0xFF24ADDE);
                        lineView.addLine(rect.right, rect.top - lineOffset(rect.height()), rect2.left, rect2.top - lineOffset(rect.height()));
                    }
                } else {
                    choiceLayouts.get(i).setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
                }
                if (((PracticeQuestionXML) getQuestionList().get(i)).iChooseRight) {
                    answerLayouts.get(i).setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
                } else {
                    answerLayouts.get(i).setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
                }
            }
        }
        lineView.setPaintLineShow(true);
        return true;
    }

    /**
     * Vertical correction for line ends: half the box height plus the page's title bar height,
     * with one extra box height for the wide layout. For example, h = 100 and a title bar of 40
     * gives 90, or 190 when layoutType is 3.
     */
    private int lineOffset(int h) {
        // Each case adds half the box height and the value of
        // answerCallback.getCurrentQuestionIndex(), and type 3 adds one more box height. Cases 1
        // and 2 match the default.
        int off = 0;
        switch (layoutType) {
            case 1:
                off = h / 2 + answerCallback.getCurrentQuestionIndex();
                break;
            case 2:
                off = h / 2 + answerCallback.getCurrentQuestionIndex();
                break;
            case 3:
                off = h / 2 + h + answerCallback.getCurrentQuestionIndex();
                break;
            default:
                off = h / 2 + answerCallback.getCurrentQuestionIndex();
        }
        return off;
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Passes the scroll view's current scrollY to lineView and ignores the callback arguments.
        lineView.setiScrollMove(this.scrollView.getScrollY());
    }

    @Override
    public void onClick(View v) {
        // In review mode the answer is locked, so taps on either column do nothing.
        if (PracticeModel.isMyAnswer >= 1 && !getQuestion().isRoDoStatus) {
            return;
        }
        // library module resource ids are not constant, so no switch here
        int id = v.getId();
        if (id == R.id.practice_imgline3_img_1) {
            selectLeft(0);
        } else if (id == R.id.practice_imgline3_img_2) {
            selectLeft(1);
        } else if (id == R.id.practice_imgline3_img_3) {
            selectLeft(2);
        } else if (id == R.id.practice_imgline3_img_4) {
            selectLeft(3);
        } else if (id == R.id.practice_imgline3_img_5) {
            selectLeft(4);
        } else if (id == R.id.practice_imgline3_img_6) {
            selectLeft(5);
        } else if (id == R.id.practice_imgline3_answer_1) {
            selectRight(0);
        } else if (id == R.id.practice_imgline3_answer_2) {
            selectRight(1);
        } else if (id == R.id.practice_imgline3_answer_3) {
            selectRight(2);
        } else if (id == R.id.practice_imgline3_answer_4) {
            selectRight(3);
        } else if (id == R.id.practice_imgline3_answer_5) {
            selectRight(4);
        } else if (id == R.id.practice_imgline3_answer_6) {
            selectRight(5);
        }
    }

    @Override
    public void onReset() {
        // 无需特殊重置
    }

    @Override
    public void onScoreReady() {
        // The first callback flag is true only in review mode, where it comes with the "我的答案"
        // label.
        if (PracticeModel.isMyAnswer >= 1 && !getQuestion().isRoDoStatus) {
            answerCallback.onAnswerSubmitted(true, 0, "我的答案");
        } else {
            answerCallback.onAnswerSubmitted(false, 0, "");
        }
        // The reference-answer and redo entries are reported the same way in every mode.
        answerCallback.onAnswerChecked(false, 0, "参考答案");
        answerCallback.onRecordingScored(true, 0, "");
        answerCallback.onSpeakingScored(false, 0, "");
        answerCallback.onReadingScored(false, 0, "");
        answerCallback.onSentenceScored(true, 0, "重做");
    }
}
