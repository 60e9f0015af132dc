/*
 * A line-matching exercise view: the user links items in a left column to items in a right column
 * by tapping one item on each side, and the links are drawn as lines over a two-column
 * RecyclerView. Building the view loads both columns and the correct answers from the hosting
 * activity and restores any saved answer into per-item selection states. After the first layout
 * pass, those states become line endpoints measured from the on-screen item views. Taps drive a
 * per-item state machine (0 free, 1 picked, 2 linked, 3 linked and picked for unlinking) that adds
 * or removes lines in the overlay draw view and writes the answer back to the activity's question
 * model. When the columns differ in length the view works one-to-many, keeping index lists on the
 * shorter column's items, and in read-only mode lines are coloured by correctness with the correct
 * links added in green.
 */
package com.nordaza.code.activity.homework.widget.imgline;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.activity.homework.adapter.HomeWorkQuestionAdapter;
import com.nordaza.code.activity.homework.widget.HomeWorkAudioLayout;
import com.nordaza.code.model.homework.LineEntity;
import com.nordaza.code.model.homework.SmallAnswerType4;
import com.nordaza.code.model.homework.SmallQuestionType4;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文连线-入口类
 */

public class ImgLineWordView extends HomeWorkAudioLayout {
    /**
     * Two spans per row, so without a header left item i sits at adapter position 2i and right
     * item i at 2i+1. A full-width header shifts both by one: for example, left 2 and right 1 land
     * at 5 and 4 instead of 4 and 3.
     */
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Question adapter that renders both columns and reports taps; it is separate from the
     * inherited answer listener stored by the constructor. It is created in onPlayStopped after
     * getData, so it receives the final isMoreSelect and readOnly values.
     */
    private HomeWorkQuestionAdapter adapter2 = null;
    /**
     * True while a left item is picked and waiting for a right item; the scroll listener uses it
     * to keep parentLineY moving with the content.
     */
    private boolean parentSelected = false;
    private boolean sonSelected = false;
    /**
     * End of the pending left pick, measured in updateLinePoint as the item's right edge plus 6 at
     * its vertical middle; the right-side pair below uses the left edge minus 6.
     */
    private int parentLineX = 0;
    private int parentLineY = 0;
    private int sonLineX = 0;
    private int sonLineY = 0;
    /**
     * Replaced wholesale in getData. Each bean carries its own isSelect state (0 free, 1 picked, 2
     * linked, 3 linked and picked for unlinking), an isTrue mark and its link indices.
     */
    private List<SmallQuestionType4.ParentBean.ZBean> parentList = new ArrayList<SmallQuestionType4.ParentBean.ZBean>();
    private List<SmallQuestionType4.SonBean.Bean> sonList = new ArrayList<SmallQuestionType4.SonBean.Bean>();
    /**
     * Index into parentList of the current left pick, or -1; the branches that end a pick reset
     * it.
     */
    private int selectedParentIndex = -1;
    private int selectedSonIndex = -1;
    /**
     * Copied from the activity in checkReadOnly. When true, lines are rebuilt with correctness
     * colours instead of from the editable state.
     */
    private boolean readOnly = false;
    /**
     * True once a non-empty saved answer was parsed; it gates applySavedAnswers, buildDisplayLines
     * and updateLineYs.
     */
    private boolean hasUserAnswer = false;
    /**
     * Seeded by initUserAnswer from the right answers, filled by key from savedAnswers, and
     * rewritten by every link and unlink before saveAnswers serializes it.
     */
    private List<SmallAnswerType4.UserAnswer> userAnswers = new ArrayList<SmallAnswerType4.UserAnswer>();
    /**
     * Correct pairs formatted from the question's answer data; compared with userAnswers on
     * restore and in saveAnswers, and drawn as green lines when read-only.
     */
    private List<SmallAnswerType4.UserAnswer> rightAnswers = new ArrayList<SmallAnswerType4.UserAnswer>();
    /**
     * Parsed from the question's stored user answer with the same formatter as the right answers,
     * so keys compare directly; it is read only by restoreUserAnswers.
     */
    private List<SmallAnswerType4.UserAnswer> savedAnswers = new ArrayList<SmallAnswerType4.UserAnswer>();

    /**
     * Local copy of the drawn lines. After each add or remove it is re-read from drawView with
     * getXyList, and on scroll its off-screen ends are re-measured.
     */
    private List<LineEntity> lineEntities = new ArrayList<>();
    /**
     * Overlay inside the inflated layout that draws the lines over the grid; lines are added with
     * setPaintLineList, dropped with removeLine and moved with shiftLinesY.
     */
    private ImgLineWordDrawView drawView;
    /**
     * Set by the activity constructor so the first global layout builds the lines once, after item
     * views exist and can be measured.
     */
    private boolean needInitLines = false;
    /**
     * True when the marked question text given to the adapter as its header is non-empty; it adds
     * one to every adapter position computed from a list index.
     */
    private boolean hasPrefix = false;//是否有前缀

    //多选：左右两边数量不同时为多选，答案用竖线|分割并用()包起来
    private boolean isMoreSelect = false;

    //多选时左边数量是否多于右边
    private boolean parentMoreThanSon = true;

    private List<SmallAnswerType4.UserAnswer> pendingAnswers = new ArrayList<SmallAnswerType4.UserAnswer>();
    private List<SmallAnswerType4.UserAnswer> pendingAnswers2 = new ArrayList<SmallAnswerType4.UserAnswer>();
    /**
     * List indices of the items put into state 3 for unlinking. A link is removed only when both
     * are set and refer to a linked pair; -1 means none.
     */
    private int pendingParentIndex = -1;
    private int pendingSonIndex = -1;
    //待解除连线的父、子在列表中的位置
    private int pendingParentPosition = -1;
    private int pendingSonPosition = -1;

    //选中的父的点击位置
    private int parentLinePosition = -1;
    /**
     * Adapter position of the pending right pick. It is stored on the new line so that
     * connectItems can later remove that line with a probe carrying the same positions.
     */
    private int sonLinePosition = -1;

    /**
     * Sets up only the base view. No activity, indices or content are stored, so the members that
     * read activity need the four-argument constructor.
     */
    public ImgLineWordView(Context context) {
        super(context);
    }

    /**
     * Stores the hosting activity, the question's group and item indices and the answer listener,
     * then calls onPlayStopped to inflate and fill the content. needInitLines is set before that
     * call so the first layout pass draws saved links.
     */
    public ImgLineWordView(HomeWorkActivity activity, int groupIndex, int page, AnswerActionListener adapter) {
        super(activity);
        this.activity = activity;
        this.groupIndex = groupIndex;
        this.itemIndex = page;
        this.adapter = adapter;
        this.needInitLines = true;
        this.hasUserAnswer = false;
        this.onPlayStopped();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onPlayStarted() {
    }

    /**
     * Inflates a fresh layout, wires the grid, overlay and scroll listener, loads the data,
     * creates the adapter and adds the layout to this view; each call inflates and adds another
     * root layout.
     */
    @Override
    public void onPlayStopped() {
        // Inflated without a parent; it is attached by addView at the end of this method.
        rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.img_line_word_layout, null);
        // Runs on every global layout but does work only while needInitLines is set. By then item
        // views are measured, so the endpoint lookups find real child views.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (needInitLines) {
                    // buildDisplayLines acts only for editable views with a saved answer and
                    // rebuildLines only for read-only views, so at most one of them fills
                    // lineEntities.
                    buildDisplayLines();
                    rebuildLines();

                    needInitLines = false;
                }
            }
        });
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.img_line_word_recyclerview);
        layoutManager = new GridLayoutManager(activity, 2);
        // Positions that the adapter reports as special take both spans; every other item takes
        // one, so left and right items alternate. adapter2 is assigned further down, and the
        // lookup is consulted when items are laid out.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter2.isSpecialPosition(position)) {
                    return layoutManager.getSpanCount();//header
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        drawView = (ImgLineWordDrawView) rootLayout.findViewById(R.id.img_line_work_drawview);
        drawView.setEnabled(false);
        // Must run before the adapter is created, because isMoreSelect and readOnly are passed to
        // its constructor by value.
        getData();
        setScrollListener();

        // The question text after markUnanswered becomes the adapter's header; an empty result
        // means no header and no position shift.
        String leftStr = markUnanswered(activity.getBigQuestion(groupIndex).getText());
        if (CheckUtil.isEmpty(leftStr)) {
            hasPrefix = false;
        } else {
            hasPrefix = true;
        }
        adapter2 = new HomeWorkQuestionAdapter(activity, isMoreSelect, readOnly, leftStr, new HomeWorkQuestionAdapter.OnQuestionClickListener() {
            // position is the adapter position and p the index in parentList. A tap cycles the
            // item: 0 to 1 (pick), 1 to 0 (undo), 2 to 3 (request unlink), 3 to 2 (cancel the
            // request).
            @Override
            public void onLeftClick(int position, int p) {
                selectedParentIndex = p;
                if (CheckUtil.isEmpty(parentList) || p >= parentList.size()) {
                    //异常处理
                } else {
                    if (parentList.get(p).getIsSelect() == 0) {
                        // Clears other left picks (1 to 0) and returns any left item in state 3 to
                        // 2, so only one left pick exists at a time.
                        resetSelectState(true);
                        //还没有选中
                        parentList.get(p).setIsSelect(1);
                        parentSelected = true;
                        // A fresh pick cancels any pending left unlink.
                        resetPending(true, false);
                    } else if (parentList.get(p).getIsSelect() == 1) {
                        //已经选中自己了，取消点击
                        parentList.get(p).setIsSelect(0);
                        parentSelected = false;
                        selectedParentIndex = -1;
                    } else if (parentList.get(p).getIsSelect() == 2) {
                        //已经连接了 选中我 尝试解除连线
                        resetSelectState(true);
                        parentList.get(p).setIsSelect(3);
                        // connectItems unlinks only when a right item is already in state 3 and
                        // linked to this one; otherwise it just remembers this side as pending.
                        connectItems(position, p, true);
                        //多选时仍保持选中
                        if (isMoreSelect) {
                            parentSelected = true;
                        } else {
                            parentSelected = false;
                            selectedParentIndex = -1;
                        }
                    } else if (parentList.get(p).getIsSelect() == 3) {
                        //再次点击 恢复为已连接状态
                        parentList.get(p).setIsSelect(2);
                        // Cancelling the unlink request also drops this side's pending unlink
                        // data.
                        resetPending(true, false);
                        //不选中
                        parentSelected = false;
                        selectedParentIndex = -1;
                    }
                }
                // Only a live pick measures its endpoint; updateLinePoint then draws a line if the
                // other side is also picked.
                if (parentSelected) {
                    updateLinePoint(position, true);
                }
                notifyAdapterChanged(position);
            }

            // Mirror of onLeftClick for the right column, with the same state cycle; before
            // indexing by p it checks only that sonList is not empty.
            @Override
            public void onRightClick(int position, int p) {
                selectedSonIndex = p;
                if (CheckUtil.isEmpty(sonList)) {
                    //异常处理
                } else {
                    if (sonList.get(p).getIsSelect() == 0) {
                        resetSelectState(false);
                        //还没有选中
                        sonList.get(p).setIsSelect(1);
                        sonSelected = true;
                        resetPending(false, true);
                    } else if (sonList.get(p).getIsSelect() == 1) {
                        //已经选中自己了，取消点击
                        sonList.get(p).setIsSelect(0);
                        sonSelected = false;
                        selectedSonIndex = -1;
                    } else if (sonList.get(p).getIsSelect() == 2) {
                        //已经连接了 选中我 尝试解除连线
                        resetSelectState(false);
                        sonList.get(p).setIsSelect(3);
                        // Same unlink request as on the left; a left item already in state 3
                        // completes it.
                        connectItems(position, p, false);
                        //多选时仍保持选中
                        if (isMoreSelect) {
                            sonSelected = true;
                        } else {
                            sonSelected = false;
                            selectedSonIndex = -1;
                        }
                    } else if (sonList.get(p).getIsSelect() == 3) {
                        //再次点击 恢复为已连接状态
                        sonList.get(p).setIsSelect(2);
                        resetPending(false, true);
                        //不选中
                        sonSelected = false;
                        selectedSonIndex = -1;
                    }
                }
                if (sonSelected) {
                    updateLinePoint(position, false);
                }
                notifyAdapterChanged(position);
            }
        });
        // If either column is empty no adapter is attached, so the grid stays empty and no lines
        // can be measured.
        if (!CheckUtil.isEmpty(parentList) && !CheckUtil.isEmpty(sonList)) {
            adapter2.setItems(parentList, sonList);
            recyclerView.setAdapter(adapter2);
        }
        addView(rootLayout);
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onPlayStateChanged(int playState) {

    }

    private void getData() {
        // The list indices of these two columns are what formatZ and formatABC results are checked
        // against throughout this class.
        parentList = SmallAnswerType4.formatParentData(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType4());
        sonList = SmallAnswerType4.formatSonData(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType4());
        rightAnswers.addAll(SmallAnswerType4.formatRightAnswer(activity.getSmallQuestion(groupIndex, itemIndex).getSmallAnswerType4()));
        // userAnswers is seeded from the right answers before saved values are copied into it by
        // key.
        userAnswers.addAll(SmallAnswerType4.initUserAnswer(rightAnswers));
        // Needs both columns loaded; its result decides how saved answers are applied and how
        // later links are stored.
        checkMoreSelectMode();
        if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getUseranswer())) {
            savedAnswers = SmallAnswerType4.formatRightAnswer(
                    SmallAnswerType4.getGsonData(activity.getSmallQuestion(groupIndex, itemIndex).getUseranswer()));
            hasUserAnswer = restoreUserAnswers();
        }

        // Runs even without a saved answer, but then leaves every item as formatted.
        applySavedAnswers();

        // readOnly is settled last, still before onPlayStopped creates the adapter.
        checkReadOnly();
    }

    //检查是否是多选
    private void checkMoreSelectMode() {
        // An empty column or equal lengths keep one-to-one mode. For example, 4 left and 3 right
        // gives isMoreSelect true with parentMoreThanSon true, while 2 left and 5 right gives
        // parentMoreThanSon false.
        if (CheckUtil.isEmpty(parentList) || CheckUtil.isEmpty(sonList)) {
        } else if (parentList.size() == sonList.size()) {
        } else {
            isMoreSelect = true;
            if (parentList.size() > sonList.size()) {
                parentMoreThanSon = true;
            } else {
                parentMoreThanSon = false;
            }
        }
    }

    private boolean restoreUserAnswers() {
        // Returns true for any non-empty savedAnswers, even if no key matches. Each saved value is
        // copied into every userAnswers entry with an equal key, so a later saved entry wins over
        // an earlier one with the same key.
        boolean hasUserAnswer = false;
        if (!CheckUtil.isEmpty(savedAnswers)) {
            hasUserAnswer = true;
            for (int i = 0; i < savedAnswers.size(); i++) {
                for (int j = 0; j < userAnswers.size(); j++) {
                    if (savedAnswers.get(i).getKey().compareTo(userAnswers.get(j).getKey()) == 0) {
                        userAnswers.get(j).setValue(savedAnswers.get(i).getValue());
                    }
                }
            }
        }
        return hasUserAnswer;
    }

    //根据已保存的答案设置选项状态
    private void applySavedAnswers() {
        if (!hasUserAnswer) {
        } else {
            if (isMoreSelect) {
                // A longer left column gives each left item a single right item, so the one-to-one
                // matcher applies; setAnswerState then appends to the right item's parent list.
                if (parentMoreThanSon) {

                    matchSingleAnswers();
                } else {
                    //多选
                    matchMoreSelectAnswers();
                }
            } else {

                matchSingleAnswers();
            }
        }
    }

    //单选
    private void matchSingleAnswers() {
        // For each right-answer key, this finds user entries with the same key and a non-empty
        // value and marks that pair linked, with isTrue set by exact value equality. Entries left
        // empty create no link.
        if (CheckUtil.isEmpty(rightAnswers) || CheckUtil.isEmpty(userAnswers)) {

        } else {

            for (int i = 0; i < rightAnswers.size(); i++) {
                String curKey = rightAnswers.get(i).getKey();
                String curValue = rightAnswers.get(i).getValue();

                for (int j = 0; j < userAnswers.size(); j++) {
                    String curUserKey = userAnswers.get(j).getKey();
                    String curUserValue = userAnswers.get(j).getValue();

                    if (curKey.compareTo(curUserKey) == 0 && curUserValue.compareTo("") != 0) {
                        // The left index comes from the key and the right index from the value; an
                        // out-of-range result is skipped for its side only in setAnswerState.
                        int parentIndex = SmallAnswerType4.formatZ(curUserKey);
                        int sonsIndex = SmallAnswerType4.formatABC(curUserValue);
                        if (curValue.compareTo(curUserValue) == 0) {
                            //对
                            setAnswerState(true, parentIndex, sonsIndex);
                        } else {
                            //错
                            setAnswerState(false, parentIndex, sonsIndex);
                        }
                    }
                }

            }
        }
    }

    /**
     * Marks both ends linked (state 2) with isTrue 1 or 0. The left item records its right index,
     * while the right item either appends the left index (one-to-many) or stores it as its single
     * parent; each side is skipped alone when its index is out of range.
     */
    private void setAnswerState(boolean trueFalse, int parentIndex, int sonsIndex) {
        if (trueFalse) {
            if (parentIndex >= 0 && parentIndex < parentList.size()) {
                parentList.get(parentIndex).setIsTrue(1);
                parentList.get(parentIndex).setIsSelect(2);
                parentList.get(parentIndex).setSonIndex(sonsIndex);
            }
            if (sonsIndex >= 0 && sonsIndex < sonList.size()) {
                sonList.get(sonsIndex).setIsTrue(1);
                sonList.get(sonsIndex).setIsSelect(2);
                if (isMoreSelect) {
                    sonList.get(sonsIndex).getParentsIndexList().add(parentIndex);
                } else {
                    sonList.get(sonsIndex).setParentIndex(parentIndex);
                }
            }

        } else {
            if (parentIndex >= 0 && parentIndex < parentList.size()) {
                parentList.get(parentIndex).setIsTrue(0);
                parentList.get(parentIndex).setIsSelect(2);
                parentList.get(parentIndex).setSonIndex(sonsIndex);
            }
            if (sonsIndex >= 0 && sonsIndex < sonList.size()) {
                sonList.get(sonsIndex).setIsTrue(0);
                sonList.get(sonsIndex).setIsSelect(2);
                if (isMoreSelect) {
                    sonList.get(sonsIndex).getParentsIndexList().add(parentIndex);
                } else {
                    sonList.get(sonsIndex).setParentIndex(parentIndex);
                }
            }
        }
    }

    //多选
    private void matchMoreSelectAnswers() {
        // Works on split pairs. Each right pair is looked up by value among the user pairs, and
        // the first user pair with that value decides: an equal key marks both items correct,
        // another key marks them wrong, and then the inner loop stops.
        List<SmallAnswerType4.UserAnswer> curRightAnswers = new ArrayList<SmallAnswerType4.UserAnswer>();
        List<SmallAnswerType4.UserAnswer> curUserAnswers = new ArrayList<SmallAnswerType4.UserAnswer>();


        // Splitting turns each multi-value answer into one pair per value; for example, key k with
        // "(x|y)" becomes (k, x) and (k, y).
        curRightAnswers.addAll(splitMultiAnswers(rightAnswers));
        curUserAnswers.addAll(splitMultiAnswers(userAnswers));

        if (CheckUtil.isEmpty(curRightAnswers) || CheckUtil.isEmpty(curUserAnswers)) {


        } else {
            for (int i = 0; i < curRightAnswers.size(); i++) {
                String curKey = curRightAnswers.get(i).getKey();
                String curValue = curRightAnswers.get(i).getValue();
                for (int j = 0; j < curUserAnswers.size(); j++) {
                    String curUserKey = curUserAnswers.get(j).getKey();
                    String curUserValue = curUserAnswers.get(j).getValue();
                    // Pairs with an empty key or value on either side are skipped.
                    if (CheckUtil.isEmpty(curKey)
                            || CheckUtil.isEmpty(curUserKey)
                            || CheckUtil.isEmpty(curValue)
                            || CheckUtil.isEmpty(curUserValue)) {

                    } else {
                        // Example: a right pair (k1, v) with user pairs [(k2, v), (k1, v)] meets
                        // (k2, v) first, so it marks the left item of k2 and the right item of v
                        // as wrong.
                        if (curValue.compareTo(curUserValue) == 0) {
                            int sonsIndex = SmallAnswerType4.formatABC(curUserValue);
                            int parentIndex = SmallAnswerType4.formatZ(curUserKey);
                            if (curUserKey.compareTo(curKey) == 0) {

                                //对
                                if (sonsIndex >= 0 && sonsIndex < sonList.size()) {
                                    sonList.get(sonsIndex).setIsTrue(1);
                                    sonList.get(sonsIndex).setIsSelect(2);
                                    // In this mode each right item has a single left item, so it
                                    // stores one parent index, while the left item appends the
                                    // right index to its list.
                                    sonList.get(sonsIndex).setParentIndex(parentIndex);
                                }
                                if (parentIndex >= 0 && parentIndex < parentList.size()) {
                                    parentList.get(parentIndex).setIsTrue(1);
                                    parentList.get(parentIndex).setIsSelect(2);
                                    parentList.get(parentIndex).getSonsIndexList().add(sonsIndex);
                                }
                                break;
                            } else {
                                //错
                                if (sonsIndex >= 0 && sonsIndex < sonList.size()) {
                                    sonList.get(sonsIndex).setIsTrue(0);
                                    sonList.get(sonsIndex).setIsSelect(2);
                                    sonList.get(sonsIndex).setParentIndex(parentIndex);
                                }
                                if (parentIndex >= 0 && parentIndex < parentList.size()) {
                                    parentList.get(parentIndex).setIsTrue(0);
                                    parentList.get(parentIndex).setIsSelect(2);
                                    parentList.get(parentIndex).getSonsIndexList().add(sonsIndex);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    private List<SmallAnswerType4.UserAnswer> splitMultiAnswers(List<SmallAnswerType4.UserAnswer> answers) {
        // All parentheses are removed before splitting on "|". A value without "|" yields one
        // pair, including an empty value, and the key is copied onto every piece.
        List<SmallAnswerType4.UserAnswer> result = new ArrayList<SmallAnswerType4.UserAnswer>();
        for (int i = 0; i < answers.size(); i++) {
            String curKey = answers.get(i).getKey();
            String curValue = answers.get(i).getValue();
            String goodStr = curValue.replaceAll("\\(", "").replaceAll("\\)", "");
            if (goodStr.indexOf("|") >= 0) {
                String[] curArr = goodStr.split("\\|");
                for (int j = 0; j < curArr.length; j++) {
                    SmallAnswerType4.UserAnswer curAnswer = new SmallAnswerType4.UserAnswer();
                    curAnswer.setKey(curKey);
                    curAnswer.setValue(curArr[j]);
                    result.add(curAnswer);
                }
            } else {
                SmallAnswerType4.UserAnswer curAnswer = new SmallAnswerType4.UserAnswer();
                curAnswer.setKey(curKey);
                curAnswer.setValue(goodStr);
                result.add(curAnswer);
            }
        }
        return result;
    }

    private void checkReadOnly() {
        // readOnly simply mirrors activity.isDoWorkReDo() at load time.
        if (activity.isDoWorkReDo()) {
            readOnly = true;
        } else {
            readOnly = false;
        }
    }

    /**
     * 根据用户答案生成原来的连线
     */
    private void buildDisplayLines() {
        // Only editable views with a saved answer draw restored lines here; the list is rebuilt
        // and handed to drawView with setPainXYList.
        if (hasUserAnswer && !readOnly) {
            //根据用户原来答案生成
            lineEntities.clear();
            if (CheckUtil.isEmpty(parentList) || CheckUtil.isEmpty(sonList)) {

            } else {
                if (isMoreSelect) {
                    // A longer left column gives each left item one right index, so lines are
                    // built per left item; otherwise they are built per right item from its single
                    // parent index.
                    if (parentMoreThanSon) {
                        buildParentLines();
                    } else {
                        for (int i = 0; i < sonList.size(); i++) {
                            if (sonList.get(i).getParentIndex() >= 0) {
                                LineEntity lineEntity = null;
                                if (hasPrefix) {
                                    // With a header, left index a and right index b map to adapter
                                    // positions 2a+1 and 2b+2; without one, they map to 2a and
                                    // 2b+1. For example, right 3 linked to left 0 gives positions
                                    // 1 and 8 with a header, and 0 and 7 without.
                                    lineEntity = createLine(sonList.get(i).getParentIndex() * 2 + 1, i * 2 + 1 + 1);
                                } else {
                                    lineEntity = createLine(sonList.get(i).getParentIndex() * 2, i * 2 + 1);
                                }
                                if (!CheckUtil.isEmpty(lineEntity)) {
                                    lineEntities.add(lineEntity);
                                }
                            }
                        }
                    }

                } else {
                    buildParentLines();
                }

            }
            drawView.setPainXYList(lineEntities);
        }
    }

    private void buildParentLines() {
        // One line per left item whose right index is 0 or more; the indices are mapped to adapter
        // positions and measured by createLine.
        for (int i = 0; i < parentList.size(); i++) {
            if (parentList.get(i).getSonIndex() >= 0) {
                LineEntity lineEntity = null;
                if (hasPrefix) {
                    lineEntity = createLine(i * 2 + 1, parentList.get(i).getSonIndex() * 2 + 1 + 1);
                } else {
                    lineEntity = createLine(i * 2, parentList.get(i).getSonIndex() * 2 + 1);
                }
                if (!CheckUtil.isEmpty(lineEntity)) {

                    lineEntities.add(lineEntity);
                }
            }
        }
    }

    private void updateLineYs() {
        // Only editable views with a saved answer re-measure here; read-only views are handled by
        // updateLineYsReadOnly, and both are called from the scroll listener.
        if (CheckUtil.isEmpty(lineEntities) || !hasUserAnswer || readOnly) {

        } else {
            LineEntity tempEntity;
            // A flag of 0 means the line's left end was off screen, 1 the right end, and 2 both;
            // lines flagged -1 were measured on screen and are not touched here. Each flagged end
            // is measured again and the flag is taken from the new measurement.
            for (int i = 0; i < lineEntities.size(); i++) {
                tempEntity = lineEntities.get(i);
                //用parentPosition
                if (lineEntities.get(i).getIsResetXY() == 0) {
                    LineEntity tempParent = getParentLinePoint(tempEntity.getParentPosition());
                    tempEntity.setLeftY(tempParent.getLeftY());
                    tempEntity.setIsResetXY(tempParent.getIsResetXY());
                    lineEntities.set(i, tempEntity);
                } else if (lineEntities.get(i).getIsResetXY() == 1) {
                    LineEntity tempSon = getSonLinePoint(tempEntity.getSonPosition());
                    tempEntity.setRightY(tempSon.getRightY());
                    tempEntity.setIsResetXY(tempSon.getIsResetXY());
                    lineEntities.set(i, tempEntity);
                } else if (lineEntities.get(i).getIsResetXY() == 2) {
                    LineEntity tempSon = getSonLinePoint(tempEntity.getSonPosition());
                    LineEntity tempParent = getParentLinePoint(tempEntity.getParentPosition());
                    tempEntity.setRightY(tempSon.getRightY());
                    tempEntity.setLeftY(tempParent.getLeftY());
                    if (tempSon.getIsResetXY() == 1 && tempParent.getIsResetXY() == 0) {
                        tempEntity.setIsResetXY(2);
                    } else {
                        // When at most one end is still off screen, the flag becomes 0 if the left
                        // end is off screen and 1 otherwise, so in that case the right end is
                        // re-measured on the next scroll.
                        tempEntity.setIsResetXY(tempParent.getIsResetXY() == 0 ? 0 : 1);
                    }
                    lineEntities.set(i, tempEntity);
                }
            }
            // replaceLines hands the updated list back to the overlay.
            drawView.replaceLines(lineEntities);
        }
    }

    private LineEntity createLine(int parentPosition, int sonPosition) {
        // Combines a measured left end and a measured right end into one line carrying both
        // adapter positions. If either lookup comes back empty, as for a negative position, the
        // entity is returned without coordinates or positions.
        LineEntity lineEntity = new LineEntity();
        LineEntity tempParent = getParentLinePoint(parentPosition);
        LineEntity tempSon = getSonLinePoint(sonPosition);
        if (CheckUtil.isEmpty(tempParent) || CheckUtil.isEmpty(tempSon)) {

        } else {
            lineEntity.setLeftX(tempParent.getLeftX());
            lineEntity.setLeftY(tempParent.getLeftY());
            lineEntity.setRightY(tempSon.getRightY());
            lineEntity.setRightX(tempSon.getRightX());
            lineEntity.setParentPosition(parentPosition);
            lineEntity.setSonPosition(sonPosition);
            // The flag is 2 when both ends were off screen, 0 when only the left end was, 1 when
            // only the right end was, and -1 when both were measured on screen; updateLineYs uses
            // it to know which end to re-measure.
            if (tempParent.getIsResetXY() == 0 && tempSon.getIsResetXY() == 1) {
                lineEntity.setIsResetXY(2);
            } else {
                lineEntity.setIsResetXY((tempParent.getIsResetXY() == 0 && tempSon.getIsResetXY() == 1) ? 2
                        : ((tempParent.getIsResetXY() == 0 && tempSon.getIsResetXY() != 1) ? 0
                        : ((tempParent.getIsResetXY() != 0 && tempSon.getIsResetXY() == 1) ? 1 : -1)));
            }
        }
        return lineEntity;
    }

    //只读时按对错颜色重新生成连线
    private void rebuildLines() {
        // Read-only views rebuild every line with correctness colours: equal columns or a longer
        // left column build per left item, and a longer right column builds per right item.
        if (readOnly) {
            lineEntities.clear();
            if (isMoreSelect) {
                if (readOnly) {
                    lineEntities.clear();
                    if (parentMoreThanSon) {
                        buildSingleSelectLines();
                    } else {
                        buildMoreSelectLines();
                    }
                }
            } else {
                if (readOnly) {
                    //重置画线
                    buildSingleSelectLines();
                }
            }
        }
    }

    /**
     * 按右边选项生成用户连线，并用绿线画出正确答案
     */
    private void buildMoreSelectLines() {
        int i, j;
        LineEntity lineEntity;
        // Each right item with a parent index and an isTrue of 0 or more gets a line from its
        // parent, red when isTrue is 0 and green otherwise, at positions from the hasPrefix
        // mapping.
        for (i = 0; i < sonList.size(); i++) {
            SmallQuestionType4.SonBean.Bean tempBean = sonList.get(i);
            if (tempBean.getParentIndex() >= 0 &&
                    tempBean.getIsTrue() >= 0) {
                int color = (tempBean.getIsTrue() == 0 ?

                        getLineColor(2) : getLineColor(1));
                if (hasPrefix) {
                    lineEntity = createLine(tempBean.getParentIndex() * 2 + 1, i * 2 + 1 + 1);
                } else {
                    lineEntity = createLine(tempBean.getParentIndex() * 2, i * 2 + 1);
                }
                lineEntity.setLineColor(color);
                if (!CheckUtil.isEmpty(lineEntity)) {
                    lineEntities.add(lineEntity);
                }
            }
        }
        //正确答案用绿线画出

        List<SmallAnswerType4.UserAnswer> curRightAnswers = new ArrayList<SmallAnswerType4.UserAnswer>();
        List<SmallAnswerType4.UserAnswer> curUserAnswers = new ArrayList<SmallAnswerType4.UserAnswer>();

        // The correct links are added as green lines, one per split right pair. Their positions
        // use adapter2.getAnswerIndex() as an offset, so left a and right b map to 2a+offset+1 and
        // 2b+offset+2; an offset of 0 gives the header mapping. Pairs outside either column are
        // skipped.
        if (!CheckUtil.isEmpty(adapter2)) {
            int color = activity.getResources().getColor(R.color.green);
            curRightAnswers.addAll(splitMultiAnswers(rightAnswers));
            curUserAnswers.addAll(splitMultiAnswers(userAnswers));
            for (j = 0; j < curRightAnswers.size(); j++) {
                int parentIndex = SmallAnswerType4.formatZ(curRightAnswers.get(j).getKey());
                int sonIndex = SmallAnswerType4.formatABC(curRightAnswers.get(j).getValue());
                if (parentIndex >= 0 && sonIndex >= 0
                        && parentIndex < parentList.size()
                        && sonIndex < sonList.size()
                        ) {
                    lineEntity = createLine(parentIndex * 2 + adapter2.getAnswerIndex() + 1, sonIndex * 2 + adapter2.getAnswerIndex() + 2);
                    if (!CheckUtil.isEmpty(lineEntity)) {
                        lineEntity.setLineColor(color);
                        lineEntities.add(lineEntity);
                    }
                }
            }
        }

        // The full list, user lines plus correct lines, goes to the overlay in one call.
        drawView.setPainXYList(lineEntities);
    }

    /**
     * 考虑选对与否
     */
    private void buildSingleSelectLines() {
        int i, j;
        LineEntity lineEntity;
        // Same as buildMoreSelectLines, but driven by each left item's single right index, and the
        // green correct lines come from the unsplit right answers.
        for (i = 0; i < parentList.size(); i++) {
            SmallQuestionType4.ParentBean.ZBean tempBean = parentList.get(i);
            if (tempBean.getSonIndex() >= 0 &&
                    tempBean.getIsTrue() >= 0) {
                int color = (tempBean.getIsTrue() == 0 ?

                        getLineColor(2) : getLineColor(1));
                if (hasPrefix) {
                    lineEntity = createLine(i * 2 + 1, parentList.get(i).getSonIndex() * 2 + 1 + 1);
                } else {
                    lineEntity = createLine(i * 2, parentList.get(i).getSonIndex() * 2 + 1);
                }
                lineEntity.setLineColor(color);
                if (!CheckUtil.isEmpty(lineEntity)) {
                    lineEntities.add(lineEntity);
                }
            }
        }
        if (!CheckUtil.isEmpty(adapter2)) {
            int color = activity.getResources().getColor(R.color.green);
            for (j = 0; j < rightAnswers.size(); j++) {
                int parentIndex = SmallAnswerType4.formatZ(rightAnswers.get(j).getKey());
                int sonIndex = SmallAnswerType4.formatABC(rightAnswers.get(j).getValue());
                if (parentIndex >= 0 && sonIndex >= 0
                        && parentIndex < parentList.size()
                        && sonIndex < sonList.size()
                        ) {
                    lineEntity = createLine(parentIndex * 2 + adapter2.getAnswerIndex() + 1, sonIndex * 2 + adapter2.getAnswerIndex() + 2);
                    if (!CheckUtil.isEmpty(lineEntity)) {
                        lineEntity.setLineColor(color);
                        lineEntities.add(lineEntity);
                    }
                }
            }
        }

        drawView.setPainXYList(lineEntities);
    }


    private void updateLineYsReadOnly() {
        // Same re-measurement as updateLineYs, but it runs only in read-only mode and regardless
        // of hasUserAnswer.
        if (CheckUtil.isEmpty(lineEntities) || !readOnly) {

        } else {
            LineEntity tempEntity;
            for (int i = 0; i < lineEntities.size(); i++) {
                tempEntity = lineEntities.get(i);
                //用parentPosition
                if (lineEntities.get(i).getIsResetXY() == 0) {
                    LineEntity tempParent = getParentLinePoint(tempEntity.getParentPosition());
                    tempEntity.setLeftY(tempParent.getLeftY());
                    tempEntity.setIsResetXY(tempParent.getIsResetXY());
                    lineEntities.set(i, tempEntity);
                } else if (lineEntities.get(i).getIsResetXY() == 1) {
                    LineEntity tempSon = getSonLinePoint(tempEntity.getSonPosition());
                    tempEntity.setRightY(tempSon.getRightY());
                    tempEntity.setIsResetXY(tempSon.getIsResetXY());
                    lineEntities.set(i, tempEntity);
                } else if (lineEntities.get(i).getIsResetXY() == 2) {
                    LineEntity tempSon = getSonLinePoint(tempEntity.getSonPosition());
                    LineEntity tempParent = getParentLinePoint(tempEntity.getParentPosition());
                    tempEntity.setRightY(tempSon.getRightY());
                    tempEntity.setLeftY(tempParent.getLeftY());
                    if (tempSon.getIsResetXY() == 1 && tempParent.getIsResetXY() == 0) {
                        tempEntity.setIsResetXY(2);
                    } else {
                        tempEntity.setIsResetXY(tempParent.getIsResetXY() == 0 ? 0 : 1);
                    }
                    lineEntities.set(i, tempEntity);
                }
            }
            drawView.replaceLines(lineEntities);
        }
    }

    /**
     * 线的颜色
     *
     * @param type 0 蓝线 1 绿线 2 红线 其他 蓝线
     * @return
     */
    private int getLineColor(int type) {
        int lineColor = 0;
        // Each call resolves the colour from the activity's resources.
        lineColor = (type == 0 ? activity.getResources().getColor(R.color.light_blue) : (type == 1 ? activity.getResources().getColor(R.color.green) : (type == 2 ? activity.getResources().getColor(R.color.score_very_red) : activity.getResources().getColor(R.color.light_blue))));
        return lineColor;
    }

    /**
     * 重置界面
     */
    private void notifyAdapterChanged(int position) {
        // position is not used; both lists are pushed back into adapter2 and every row is redrawn.
        if (!CheckUtil.isEmpty(adapter2)) {
            adapter2.replaceItems(parentList, sonList);
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * 解除连线逻辑
     * pendingParentIndex
     * pendingSonIndex
     */
    private void connectItems(int adapterPoistion, int position, boolean isParent) {
        // Records the tapped side's list index and adapter position as pending, then unlinks only
        // when both sides are pending and both items are in state 3. A single pending side waits
        // for the other side's tap, and resetPending clears it when that side is re-picked or
        // cancelled.
        int linedAdapterPosition = layoutManager.findFirstVisibleItemPosition();
        if (isParent) {
            pendingParentIndex = position;

            pendingParentPosition = adapterPoistion;
        } else {
            pendingSonIndex = position;

            pendingSonPosition = adapterPoistion;
        }
        if (pendingParentIndex >= 0 && pendingSonIndex >= 0) {
            if (CheckUtil.isEmpty(parentList)
                    || pendingParentIndex >= parentList.size()
                    || CheckUtil.isEmpty(sonList)
                    || pendingSonIndex >= sonList.size()) {
                //
            } else {
                if (isMoreSelect) {
                    if (parentList.get(pendingParentIndex).getIsSelect() != 3 || sonList.get(pendingSonIndex).getIsSelect() != 3) {
                        //未同时选中
                    } else {

                        boolean iSSame = false;
                        int parentPos, sonPos;
                        // Link test: with a longer left column, the left item's single right index
                        // must equal the pending right index; otherwise the right item's single
                        // parent index must equal the pending left index.
                        if (parentMoreThanSon) {
                            parentPos = parentList.get(pendingParentIndex).getSonIndex();
                            sonPos = pendingSonIndex;
                        } else {
                            parentPos = pendingParentIndex;
                            sonPos = sonList.get(pendingSonIndex).getParentIndex();
                        }
                        if (parentPos == sonPos) {
                            iSSame = true;
                        } else {
                            iSSame = false;
                        }
                        if (iSSame) {
                            // The drawn line is removed through a probe carrying only the two
                            // adapter positions recorded at the taps.
                            LineEntity tempTrue = new LineEntity();
                            tempTrue.setParentPosition(pendingParentPosition);
                            tempTrue.setSonPosition(pendingSonPosition);
                            drawView.removeLine(tempTrue);

                            // With a longer left column, the left item drops to 0 and the right
                            // item loses that parent index. The right item stays linked while
                            // other parents remain; for example, parents [0, 3] minus 3 leaves [0]
                            // and state 2.
                            if (parentMoreThanSon) {
                                //父取消选择，子删去这个父的Index，再根据剩余的父重置子的状态
                                parentList.get(pendingParentIndex).setIsSelect(0);
                                if (!CheckUtil.isEmpty(sonList.get(pendingSonIndex).getParentsIndexList())) {
                                    for (int p = 0; p < sonList.get(pendingSonIndex).getParentsIndexList().size(); p++) {
                                        // The loop finds the entry's position first because remove
                                        // with an int argument removes by position; only the first
                                        // equal entry goes.
                                        if (sonList.get(pendingSonIndex).getParentsIndexList().get(p) == pendingParentIndex) {
                                            sonList.get(pendingSonIndex).getParentsIndexList().remove(p);
                                            break;
                                        }
                                    }
                                }
                                if (!CheckUtil.isEmpty(sonList.get(pendingSonIndex).getParentsIndexList())) {
                                    //集合没有空，表示仍有连线，还是2
                                    sonList.get(pendingSonIndex).setIsSelect(2);
                                } else {
                                    sonList.get(pendingSonIndex).setIsSelect(0);
                                }
                            } else {

                                //子取消选择，父删去这个子的Index，再根据剩余的子重置父的状态
                                sonList.get(pendingSonIndex).setIsSelect(0);
                                if (!CheckUtil.isEmpty(parentList.get(pendingParentIndex).getSonsIndexList())) {
                                    for (int s = 0; s < parentList.get(pendingParentIndex).getSonsIndexList().size(); s++) {
                                        if (parentList.get(pendingParentIndex).getSonsIndexList().get(s) == pendingSonIndex) {
                                            parentList.get(pendingParentIndex).getSonsIndexList().remove(s);
                                            break;
                                        }
                                    }
                                }
                                if (!CheckUtil.isEmpty(parentList.get(pendingParentIndex).getSonsIndexList())) {
                                    //集合没有空，表示仍有连线，还是2
                                    parentList.get(pendingParentIndex).setIsSelect(2);
                                } else {
                                    parentList.get(pendingParentIndex).setIsSelect(0);
                                }
                            }

                            //然后修改答案集里面的
                            userAnswers = SmallAnswerType4.removeUserAnswerMoreSelect(parentMoreThanSon, SmallAnswerType4.formatKey(pendingParentIndex), SmallAnswerType4.formatValue(pendingSonIndex), userAnswers);

                            saveAnswers();
                            resetPending(true, true);


                            // lineEntities is re-read from the overlay so that later scroll
                            // updates no longer see the removed line.
                            lineEntities = drawView.getXyList();
                        }
                    }
                } else {
                    // A one-to-one unlink needs both items in state 3 and pointing at each other;
                    // otherwise nothing changes and the pending data stays.
                    if (parentList.get(pendingParentIndex).getIsSelect() != 3 || sonList.get(pendingSonIndex).getIsSelect() != 3) {
                        //未同时选中
                    } else if (parentList.get(pendingParentIndex).getSonIndex() != pendingSonIndex || sonList.get(pendingSonIndex).getParentIndex() != pendingParentIndex) {
                        //两者之间没有连线
                    } else {
                        LineEntity tempTrue = new LineEntity();
                        tempTrue.setParentPosition(pendingParentPosition);
                        tempTrue.setSonPosition(pendingSonPosition);
                        drawView.removeLine(tempTrue);

                        parentList.get(pendingParentIndex).setIsSelect(0);
                        sonList.get(pendingSonIndex).setIsSelect(0);
                        //重置index
                        parentList.get(pendingParentIndex).setSonIndex(-1);
                        sonList.get(pendingSonIndex).setParentIndex(-1);
                        // The left key is saved with an empty value, which matchSingleAnswers
                        // treats as no link when the answer is restored.
                        userAnswers = SmallAnswerType4.saveUserAnswer(SmallAnswerType4.formatKey(pendingParentIndex), "", userAnswers);
                        saveAnswers();
                        resetPending(true, true);

                        //修改当前的
                        lineEntities = drawView.getXyList();
                    }
                }

            }
        }
    }

    /**
     * 选中的已经解除 或者 是未选中状态
     */
    private void resetPending(boolean isParent, boolean isSon) {
        if (isParent) {
            // Clears the pending unlink data for the chosen sides; -1 means nothing is pending.
            pendingParentIndex = -1;
            pendingParentPosition = -1;
        }
        if (isSon) {
            pendingSonIndex = -1;
            pendingSonPosition = -1;
        }
    }

    private LineEntity createLineBetween(int parentPosition, int sonPosition) {
        // Returns null when either adapter position is at or beyond the current child count. The
        // left position is shifted by the first visible position when that is above 0, and the
        // right position whenever the first visible position is smaller than it; an end whose view
        // is missing keeps 0 coordinates.
        int childCount = layoutManager.getChildCount();
        int firstPos = 0;
        int leftX = 0, leftY = 0, rightX = 0, rightY = 0;
        LineEntity lineEntity = null;
        if (parentPosition >= childCount || sonPosition >= childCount) {

        } else {
            firstPos = layoutManager.findFirstVisibleItemPosition();//最上面的位置
            //找到在屏幕中的位置
            if (firstPos > 0) {
                parentPosition = parentPosition - firstPos;


            }
            View view = layoutManager.getChildAt(parentPosition);

            if (!CheckUtil.isEmpty(view)) {
                View innerView = view.findViewById(R.id.img_line_layout);
                View itemView = view.findViewById(R.id.img_line_word_item_parent_layout);
                int nowViewWidth = itemView.getWidth();
                int nowHeight = itemView.getHeight();
                int nowTopPadding = innerView.getTop();
                int nowLeftPadding = innerView.getLeft();
                int nowTop = itemView.getTop();
                int nowLeft = itemView.getLeft();
                // The left end's x is the item's right edge plus the inner view's left offset plus
                // 6, and its y is the item top plus the inner top plus half the height. For
                // example, left 0, width 300, inner left 10, top 200, inner top 8 and height 100
                // give (316, 258).
                leftX = nowLeft + nowViewWidth + nowLeftPadding + 6;

                leftY = nowTopPadding + nowTop + nowHeight / 2;
            }
            //找到在屏幕中的位置
            if (firstPos < sonPosition) {

                sonPosition = sonPosition - firstPos;

            }
            view = layoutManager.getChildAt(sonPosition);
            if (!CheckUtil.isEmpty(view)) {
                View innerView = view.findViewById(R.id.img_line_layout);
                View itemView = view.findViewById(R.id.img_line_word_item_parent_layout);
                int nowViewWidth = itemView.getWidth();
                int nowHeight = itemView.getHeight();
                int nowTopPadding = innerView.getTop();
                int nowLeftPadding = innerView.getLeft();
                int nowTop = itemView.getTop();
                int nowLeft = itemView.getLeft();

                // The right end's x is the item's left edge plus the inner left offset minus 6, at
                // the same vertical middle as the left end.
                rightX = nowLeft + nowLeftPadding - 6;

                rightY = nowTopPadding + nowTop + nowHeight / 2;
            }
            lineEntity = new LineEntity(leftX, leftY, rightX, rightY, getLineColor(0));
        }
        return lineEntity;
    }

    /**
     * Maps an adapter position to a child index by subtracting the first visible position, then
     * measures the right edge of that item. Returns null for a negative position.
     */
    private LineEntity getParentLinePoint(int parentPosition) {
        int childCount = layoutManager.getChildCount();
        int firstPos = 0;
        int nowHeight = 0;
        int leftX = 0, leftY = 0;
        LineEntity lineEntity = null;
        if (parentPosition < 0) {

        } else {
            firstPos = layoutManager.findFirstVisibleItemPosition();//最上面的位置
            if (firstPos > 0) {
                //找到在屏幕中的位置
                parentPosition = parentPosition - firstPos;
            }
            // A position that falls outside the attached children after shifting is treated as off
            // screen.
            View view = (parentPosition >= 0 && parentPosition < childCount) ? layoutManager.getChildAt(parentPosition) : null;
            if (!CheckUtil.isEmpty(view)) {
                View innerView = view.findViewById(R.id.img_line_layout);
                View itemView = view.findViewById(R.id.img_line_word_item_parent_layout);
                int nowViewWidth = itemView.getWidth();
                nowHeight = itemView.getHeight();
                int nowTopPadding = innerView.getTop();
                int nowLeftPadding = innerView.getLeft();
                int nowTop = itemView.getTop();
                int nowLeft = itemView.getLeft();
                leftX = nowLeft + nowViewWidth + nowLeftPadding + 6;

                leftY = nowTopPadding + nowTop + nowHeight / 2;
                lineEntity = new LineEntity(leftX, leftY, 0, 0, getLineColor(0));
                // -1 marks an end measured from a visible item, so updateLineYs leaves it alone.
                lineEntity.setIsResetXY(-1);
            } else {
                //不在屏幕中，纵坐标取屏幕高度
                WindowManager windowseesrd = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                View headerView = null;
                if (!CheckUtil.isEmpty(lineEntities)) {
                    // For an off-screen end, x reuses the first drawn line's left x plus 2. With
                    // no lines it is taken from the right edge of child 1 (with a header) or child
                    // 0 (without) plus 2, and stays 0 if that child is missing.
                    leftX = lineEntities.get(0).getLeftX() + 2;
                } else {
                    if (hasPrefix) {
                        headerView = layoutManager.getChildAt(1);
                    } else {
                        headerView = layoutManager.getChildAt(0);
                    }
                    if (!CheckUtil.isEmpty(headerView)) {
                        View headerinnerView = headerView.findViewById(R.id.img_line_layout);
                        View headeritemView = headerView.findViewById(R.id.img_line_word_item_parent_layout);
                        int headerNowViewWidth = headeritemView.getWidth();
                        int headerNowLeftPadding = headerinnerView.getLeft();
                        int headerNowLeft = headeritemView.getLeft();
                        leftX = headerNowLeft + headerNowViewWidth + headerNowLeftPadding + 2;
                    }

                }
                leftY = windowseesrd.getDefaultDisplay().getHeight();
                lineEntity = new LineEntity(leftX, leftY, 0, 0, getLineColor(0));
                // Flag 0 tells updateLineYs to re-measure this left end on later scrolls.
                lineEntity.setIsResetXY(0);
            }
        }
        return lineEntity;
    }

    private LineEntity getSonLinePoint(int sonPosition) {
        // Mirror of getParentLinePoint for the right end. On screen, x is the item's left edge
        // plus the inner offset minus 6, with flag -1; off screen, y is the display height and x
        // comes from the first line's right x minus 4, or from child 2 or 1 minus 4, with flag 1.
        int childCount = layoutManager.getChildCount();
        int firstPos = 0;
        int nowHeight = 0;
        int rightX = 0, rightY = 0;
        LineEntity lineEntity = null;
        if (sonPosition < 0) {

        } else {
            firstPos = layoutManager.findFirstVisibleItemPosition();//最上面的位置
            if (firstPos > 0) {
                //找到在屏幕中的位置
                sonPosition = sonPosition - firstPos;
            }
            View view = (sonPosition >= 0 && sonPosition < childCount) ? layoutManager.getChildAt(sonPosition) : null;
            if (!CheckUtil.isEmpty(view)) {
                View innerView = view.findViewById(R.id.img_line_layout);
                View itemView = view.findViewById(R.id.img_line_word_item_parent_layout);
                nowHeight = itemView.getHeight();
                int nowTopPadding = innerView.getTop();
                int nowLeftPadding = innerView.getLeft();
                int nowTop = itemView.getTop();
                int nowLeft = itemView.getLeft();
                rightX = nowLeft + nowLeftPadding - 6;

                rightY = nowTopPadding + nowTop + nowHeight / 2;
                lineEntity = new LineEntity(0, 0, rightX, rightY, getLineColor(0));
                lineEntity.setIsResetXY(-1);
            } else {
                //不在屏幕中，纵坐标取屏幕高度
                WindowManager windowseesrd = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                View headerView = null;
                if (!CheckUtil.isEmpty(lineEntities)) {

                    rightX = lineEntities.get(0).getRightX() - 4;
                } else {
                    if (hasPrefix) {
                        headerView = layoutManager.getChildAt(2);
                    } else {
                        headerView = layoutManager.getChildAt(1);
                    }

                    if (!CheckUtil.isEmpty(headerView)) {
                        View headerinnerView = headerView.findViewById(R.id.img_line_layout);
                        View headeritemView = headerView.findViewById(R.id.img_line_word_item_parent_layout);
                        int headerNowLeftPadding = headerinnerView.getLeft();
                        int headerNowLeft = headeritemView.getLeft();
                        rightX = headerNowLeft + headerNowLeftPadding - 4;
                    }

                }
                rightY = windowseesrd.getDefaultDisplay().getHeight();
                lineEntity = new LineEntity(0, 0, rightX, rightY, getLineColor(0));
                lineEntity.setIsResetXY(1);
            }
        }
        return lineEntity;
    }


    private void setScrollListener() {
        // Each scroll first passes dy to the overlay to move the drawn lines, then re-measures the
        // ends flagged off screen so that ends scrolling into view get coordinates from their
        // items.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                drawView.shiftLinesY(dy);
                updateLineYs();
                updateLineYsReadOnly();
                // A one-sided pick keeps its stored y in step with the content, so a line drawn
                // after scrolling starts at the item's current place; when both sides or neither
                // are picked, nothing is adjusted.
                if (parentSelected && !sonSelected) {
                    parentLineY = parentLineY - dy;
                } else if (!parentSelected && sonSelected) {
                    sonLineY = sonLineY - dy;
                }
            }
        });
    }

    private void resetSelectState(boolean isParentList) {
        // Clears picks on one column only: 1 becomes 0, 3 returns to 2, and linked items (2) are
        // left as they are.
        if (isParentList) {
            for (int i = 0; i < parentList.size(); i++) {
                parentList.get(i).getIsSelect();
                if (parentList.get(i).getIsSelect() != 2) {
                    if (parentList.get(i).getIsSelect() == 3) {
                        parentList.get(i).setIsSelect(2);
                    } else {
                        parentList.get(i).setIsSelect(0);
                    }
                }
            }
        } else {
            for (int i = 0; i < sonList.size(); i++) {
                if (sonList.get(i).getIsSelect() != 2) {
                    if (sonList.get(i).getIsSelect() == 3) {
                        sonList.get(i).setIsSelect(2);
                    } else {
                        sonList.get(i).setIsSelect(0);
                    }
                }
            }
        }
    }


    /**
     * 记录点击项的连线端点，父和子都选中时画线并保存答案
     */
    private void updateLinePoint(int adapterPosition, boolean isParent) {
        // Converts the adapter position to a child index the same way as getParentLinePoint; if
        // that child view is missing, nothing is measured or drawn.
        int firstPos = layoutManager.findFirstVisibleItemPosition();//最上面的位置
        int linePos = adapterPosition;
        if (firstPos > 0) {
            linePos = adapterPosition - firstPos;

        }
        View view = layoutManager.getChildAt(linePos);
        if (!CheckUtil.isEmpty(view)) {
            View innerView = view.findViewById(R.id.img_line_layout);
            View itemView = view.findViewById(R.id.img_line_word_item_parent_layout);
            int nowViewWidth = itemView.getWidth();
            int nowHeight = itemView.getHeight();
            int nowTopPadding = innerView.getTop();
            int nowLeftPadding = innerView.getLeft();
            int nowTop = itemView.getTop();
            int nowLeft = itemView.getLeft();
            if (isParent) {
                parentLineX = nowLeft + nowViewWidth + nowLeftPadding + 6;

                parentLineY = nowTopPadding + nowTop + nowHeight / 2;
                parentLinePosition = adapterPosition;
            } else {
                sonLineX = nowLeft + nowLeftPadding - 6;

                sonLineY = nowTopPadding + nowTop + nowHeight / 2;
                sonLinePosition = adapterPosition;
            }
            //两个都是1 就画
            if (selectedParentIndex >= 0 && selectedSonIndex >= 0
                    && !CheckUtil.isEmpty(parentList) && selectedParentIndex < parentList.size()
                    && !CheckUtil.isEmpty(sonList) && selectedSonIndex < sonList.size()
                    && parentList.get(selectedParentIndex).getIsSelect() == 1
                    && sonList.get(selectedSonIndex).getIsSelect() == 1

                    ) {

                // A fresh pair with both picks in state 1 is drawn as a light blue line and both
                // items become linked. With a longer left column, the left item stores one right
                // index and the right item appends the left one; otherwise it is the reverse.
                LineEntity lineEntity = new LineEntity(parentLineX, parentLineY, sonLineX, sonLineY, getLineColor(0));
                lineEntity.setParentPosition(parentLinePosition);
                lineEntity.setSonPosition(sonLinePosition);
                drawView.setPaintLineList(lineEntity);
                parentList.get(selectedParentIndex).setIsSelect(2);
                String key = SmallAnswerType4.formatKey(selectedParentIndex);
                sonList.get(selectedSonIndex).setIsSelect(2);
                String value = SmallAnswerType4.formatValue(selectedSonIndex);
                if (isMoreSelect) {
                    if (parentMoreThanSon) {
                        parentList.get(selectedParentIndex).setSonIndex(selectedSonIndex);
                        sonList.get(selectedSonIndex).getParentsIndexList().add(selectedParentIndex);
                    } else {
                        parentList.get(selectedParentIndex).getSonsIndexList().add(selectedSonIndex);
                        sonList.get(selectedSonIndex).setParentIndex(selectedParentIndex);
                    }
                    // One-to-many answers go through saveUserAnswerMoreSelect and one-to-one
                    // answers through saveUserAnswer; either result replaces userAnswers before it
                    // is saved.
                    userAnswers = SmallAnswerType4.saveUserAnswerMoreSelect(parentMoreThanSon, key, value, userAnswers);
                } else {
                    parentList.get(selectedParentIndex).setSonIndex(selectedSonIndex);
                    sonList.get(selectedSonIndex).setParentIndex(selectedParentIndex);
                    userAnswers = SmallAnswerType4.saveUserAnswer(key, value, userAnswers);
                }
                saveAnswers();
                lineEntities = drawView.getXyList();
                // Clearing the picks here also stops the one-to-many block below from linking the
                // same pair again, because its index checks now fail.
                selectedParentIndex = -1;
                selectedSonIndex = -1;
                parentSelected = false;
                sonSelected = false;
                parentLinePosition = -1;
                sonLinePosition = -1;
            }
            if (isMoreSelect) {

                // One-to-many extension: a free pick (state 1) joins an already-linked item picked
                // for unlinking (state 3) on the column that holds index lists. That is the right
                // column when the left is longer and the left column otherwise; the result is an
                // extra link, not an unlink.
                if (selectedParentIndex >= 0 && selectedSonIndex >= 0
                        && !CheckUtil.isEmpty(parentList) && selectedParentIndex < parentList.size()
                        && !CheckUtil.isEmpty(sonList) && selectedSonIndex < sonList.size()
                        ) {
                    boolean isSelect = false;
                    if (parentMoreThanSon) {

                        if (parentList.get(selectedParentIndex).getIsSelect() == 1
                                && sonList.get(selectedSonIndex).getIsSelect() == 3) {
                            isSelect = true;
                        } else {
                            isSelect = false;
                        }
                    } else {

                        if (parentList.get(selectedParentIndex).getIsSelect() == 3
                                && sonList.get(selectedSonIndex).getIsSelect() == 1) {
                            isSelect = true;
                        } else {
                            isSelect = false;
                        }
                    }
                    if (isSelect) {
                        LineEntity lineEntity = new LineEntity(parentLineX, parentLineY, sonLineX, sonLineY, getLineColor(0));
                        lineEntity.setParentPosition(parentLinePosition);
                        lineEntity.setSonPosition(sonLinePosition);
                        drawView.setPaintLineList(lineEntity);
                        parentList.get(selectedParentIndex).setIsSelect(2);
                        String key = SmallAnswerType4.formatKey(selectedParentIndex);
                        sonList.get(selectedSonIndex).setIsSelect(2);
                        String value = SmallAnswerType4.formatValue(selectedSonIndex);
                        if (parentMoreThanSon) {
                            parentList.get(selectedParentIndex).setSonIndex(selectedSonIndex);
                            sonList.get(selectedSonIndex).getParentsIndexList().add(selectedParentIndex);
                        } else {
                            parentList.get(selectedParentIndex).getSonsIndexList().add(selectedSonIndex);
                            sonList.get(selectedSonIndex).setParentIndex(selectedParentIndex);
                        }
                        selectedParentIndex = -1;
                        selectedSonIndex = -1;
                        parentSelected = false;
                        sonSelected = false;

                        parentLinePosition = -1;
                        sonLinePosition = -1;
                        userAnswers = SmallAnswerType4.saveUserAnswerMoreSelect(parentMoreThanSon, key, value, userAnswers);
                        saveAnswers();
                        lineEntities = drawView.getXyList();
                    }
                }
            }
        }
    }

    private void saveAnswers() {
        // Writes three fields of the activity's question model: the JSON of userAnswers, the isdo
        // flag and the istrue result, using the one-to-many comparison when isMoreSelect is set.
        // It is called after each link and each unlink.
        String curAnswers = SmallAnswerType4.formatUserAnswerToJson(userAnswers);
        activity.getSmallQuestion(groupIndex, itemIndex).setUseranswer(curAnswers);
        activity.getSmallQuestion(groupIndex, itemIndex).setIsdo(SmallAnswerType4.isDo(userAnswers));
        if (isMoreSelect) {
            String istrue = SmallAnswerType4.isTrueMoreSelect(userAnswers, rightAnswers);
            activity.getSmallQuestion(groupIndex, itemIndex).setIstrue(istrue);
        } else {
            String isTrue = SmallAnswerType4.isTrue(userAnswers, rightAnswers);
            activity.getSmallQuestion(groupIndex, itemIndex).setIstrue(isTrue);
        }
    }

    //按测量模式取宽度：AT_MOST 或 EXACTLY 时用测量值，否则用默认值
    private int resolveWidth(int defaultSize, int measureSpec) {
        // For example, an AT_MOST or EXACTLY spec of 480 returns 480, while an UNSPECIFIED spec
        // returns defaultSize.
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        return mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY ? size : defaultSize;
    }

    //按测量模式取高度：AT_MOST 或 EXACTLY 时用测量值，否则用默认值
    private int resolveHeight(int defaultSize, int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        return mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY ? size : defaultSize;
    }
}
