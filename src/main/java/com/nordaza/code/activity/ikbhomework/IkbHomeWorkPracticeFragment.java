/*
 * Shows the practice tasks for the current book as an expandable list of unit groups with task
 * children, and opens a chosen task in the homework screen. loadData calls loadLocalPractice,
 * which fills the list from local storage and then asks the network, passing true only when
 * nothing was stored locally. requestHomeWorkList replaces the list, and syncPracticeProgress
 * merges saved progress into it and stores the result before refreshAdapter pushes it to the
 * adapter. Purchase state is cached in preferences and mirrored into the static isBookBought,
 * which the adapter receives on every refresh. After a task is opened, refreshCurrentItem copies
 * stored counts and selections back into the child remembered from the click.
 */
package com.nordaza.code.activity.ikbhomework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.newhomework.adapter.PracticeExpandableAdapter;
import com.nordaza.code.activity.newhomework.widget.BaseNewHomeWorkFragment;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.NewPayEntity;
import com.nordaza.code.model.homework.BookWorkModel;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IkbHomeWorkPracticeFragment extends BaseNewHomeWorkFragment {

    /**
     * Preference key prefix for the purchase flag; the full key appends book id then user id with
     * no separator, so book 12 and user 34 give "BOOK_IS_BUY_HOMEWORK1234". A stored 0 means not
     * bought and any other value means bought.
     */
    private static final String bookBuyKeyPrefix = "BOOK_IS_BUY_HOMEWORK";

    /**
     * Static, so every instance shares it; it is set from the cached preference in onCreateView
     * and again from the server answer in refreshPayStatus.
     */
    public static boolean isBookBought = false;
    public static String debugText = "";

    private PracticeExpandableAdapter adapter;
    private ExpandableListView practiceListView;
    /**
     * viewCreated and needsLoad, together with the base class's userVisible, gate loadData;
     * needsLoad starts true so the first visible load runs.
     */
    private boolean viewCreated = false;
    private boolean needsLoad = true;
    private List<BookWorkModel> bookWorkList = new ArrayList();
    private LinearLayout changeBookLayout = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Newline-joined names of groups whose checkIsFree is false, rebuilt from scratch by
     * updateNotFreeBookNames.
     */
    private String notFreeBookNames = "";
    /**
     * Task id, unit id and list position of the last clicked child, used later by markCurrentDone
     * and refreshCurrentItem.
     */
    private String currentTaskId = "";
    private String currentMunitId = "";
    private int currentGroupIndex = 0;
    private int currentChildIndex = 0;

    private IkbHomeWorkActivity activity;

    public IkbHomeWorkPracticeFragment() {}

    /**
     * Takes the host activity directly; onAttach also sets it whenever the context is an
     * IkbHomeWorkActivity.
     */
    @SuppressLint({"ValidFragment"})
    public IkbHomeWorkPracticeFragment(IkbHomeWorkActivity param) {
        activity = param;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.new_home_work_practice_layout, null);
        // The pay request is asynchronous and its callback skips the adapter while it is still
        // null, so calling it before initViews is harmless.
        refreshPayStatus();
        // Reads the cached flag first so the adapter built in initViews starts with the last known
        // purchase state before the server answers.
        isBookBought = PreferencesUtil.getPreferences(bookBuyKeyPrefix + NetBookModel.getBookId() + Token.getInstance().userMsgModel.getId(), 0) != 0;
        initViews(root);
        viewCreated = true;
        ServerConfig.getInstance();
        debugText = ServerConfig.applicationId;
        // Runs after viewCreated is set, otherwise the gate in loadData would refuse the first
        // load.
        loadData();
        return root;
    }

    private void initViews(View root) {
        practiceListView = (ExpandableListView) root.findViewById(R.id.new_home_work_practice_expandview);
        // Pull-to-refresh is only enabled while the list is scrolled to its very top.
        practiceListView.setOnTouchListener(new View.OnTouchListener() {
            boolean enable = false;

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Actions 0, 1 and 2 are MotionEvent down, up and move.
                if (ev.getAction() == 0 || ev.getAction() == 1 || ev.getAction() == 2) {
                    if (practiceListView != null && practiceListView.getChildCount() > 0) {
                        boolean atFirstItem = practiceListView.getFirstVisiblePosition() == 0;
                        // A first child whose top is 0 means the list is scrolled fully to its
                        // start; if the list has no children, enable keeps its previous value.
                        boolean atTopOfFirstItem = practiceListView.getChildAt(0).getTop() == 0;
                        enable = atFirstItem && atTopOfFirstItem;
                    }

                    // While the list is empty the refresh layout's enabled state is left
                    // unchanged.
                    if (!CheckUtil.isEmpty(bookWorkList)) {
                        swipeRefreshLayout.setEnabled(enable);
                    }
                }

                // Returning false leaves the event to the list, so scrolling still works.
                return false;
            }
        });

        changeBookLayout = (LinearLayout) root.findViewById(R.id.ll_changebook);
        changeBookLayout.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.bookwork_list_swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.score_blue);
        // A pull reloads the study books, the pay status and the task list; the spinner is turned
        // off by stopRefreshing inside requestHomeWorkList, including when there is no network.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                activity.loadStudyBooks(1);
                refreshPayStatus();
                requestHomeWorkList(false);
            }
        });
        refreshAdapter();
    }

    /**
     * Does nothing offline. On code 200 with a valid entity, has_buy "0" stores 0 and any other
     * value stores 1, keyed by the id returned in the response. The flag is then read back into
     * isBookBought, and the adapter, if it exists, is told the new state.
     */
    public void refreshPayStatus() {
        if (BaseActivity.isNetworkAvailable(activity)) {
            NetLoading.getInstance().getPayData(activity, "" + NetBookModel.getBookId(), 1, false, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int errcode, String dataString, boolean isFromCache) {
                    if (errcode == 200) {
                        NewPayEntity newPayEntity = (NewPayEntity) ModelParser.parseModel(dataString, NewPayEntity.class);
                        if (!CheckUtil.isEmpty(newPayEntity) && newPayEntity.CheckCode() && !CheckUtil.isEmpty(newPayEntity.getData())) {
                            NetBookModel.getBookId();
                            if (newPayEntity.getData().getHas_buy().compareTo("0") == 0) {
                                PreferencesUtil.putPreferences(bookBuyKeyPrefix + newPayEntity.getData().getId() + Token.getInstance().userMsgModel.getId(), 0);
                            } else {
                                PreferencesUtil.putPreferences(bookBuyKeyPrefix + newPayEntity.getData().getId() + Token.getInstance().userMsgModel.getId(), 1);
                            }

                            isBookBought = PreferencesUtil.getPreferences(bookBuyKeyPrefix + newPayEntity.getData().getId() + Token.getInstance().userMsgModel.getId(), 0) != 0;
                            updateNotFreeBookNames();
                            if (!CheckUtil.isEmpty(adapter)) {
                                adapter.setPurchaseInfo(isBookBought, "");
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
            });
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IkbHomeWorkActivity) {
            activity = (IkbHomeWorkActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only clears the spinner when it is showing, so it can be called after every response.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Shows stored practice data at once when there is any; the network request always follows,
     * and receives true only when the stored list was empty.
     */
    private void loadLocalPractice() {
        boolean needNetLoad = true;
        List<BookWorkModel> temp = BookWorkModel.getPracticeListIkb();
        if (!CheckUtil.isEmpty(temp)) {
            bookWorkList.clear();
            bookWorkList.addAll(temp);
            refreshAdapter();
            needNetLoad = false;
        }

        requestHomeWorkList(needNetLoad);
    }

    /**
     * Precondition: a child was clicked and the list still holds that position; no bounds check is
     * made, so a shrunk list throws here.
     */
    public void markCurrentDone() {
        HomeWorkListEntity entity = (HomeWorkListEntity) bookWorkList.get(currentGroupIndex).getList().get(currentChildIndex);
        entity.setHas_done("1");
    }

    /**
     * Code 200 with data replaces the list; 200 without data clears it and shows a message. Any
     * other code only shows a retry message and keeps the current list. Every answer ends with
     * stopRefreshing, and when offline it stops at once without a request.
     */
    public void requestHomeWorkList(boolean localReload) {
        if (BaseActivity.isNetworkAvailable(activity)) {
            NetLoading.getInstance().getBookHomeWorkList(getActivity(), localReload, Token.getInstance().userMsgModel.getId(), new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int errcode, String dataString, boolean isFromCache) {
                    if (errcode == 200) {
                        BookWorkModel bookWorkModel = ModelParser.parseModel(dataString, BookWorkModel.class);
                        if (!CheckUtil.isEmpty(bookWorkModel) && !CheckUtil.isEmpty(bookWorkModel.getData())) {
                            bookWorkList.clear();
                            bookWorkList.addAll(bookWorkModel.getData());
                            syncPracticeProgress();
                            refreshAdapter();
                        } else {
                            bookWorkList.clear();
                            refreshAdapter();
                            ToastUtil.toast("当前课本无试题信息!");
                        }
                    } else {
                        ToastUtil.toast("请稍候重试!");
                    }

                    stopRefreshing();
                }
            });
        } else {
            stopRefreshing();
        }

    }

    /**
     * Stamps the student id on each group, then loads the stored rows for that group's book, unit
     * and student. For each child it copies count_done and both selections from every matching
     * row, so if several rows match, the last one wins. A group with 3 children and 2 stored rows
     * makes 6 comparisons. Finally the whole list is saved with saveOrUpdateListIkb(..., 0).
     */
    private void syncPracticeProgress() {
        if (!CheckUtil.isEmpty(bookWorkList)) {
            List<HomeWorkListEntity> localPracticeList = new ArrayList();

            for (int i = 0; i < bookWorkList.size(); ++i) {
                bookWorkList.get(i).setStudentId(Token.getInstance().userMsgModel.id);
                if (!CheckUtil.isEmpty(bookWorkList.get(i).getList())) {
                    localPracticeList.clear();
                    localPracticeList = HomeWorkListEntity.getPracticeListIkb(bookWorkList.get(i).getBookId(), bookWorkList.get(i).getMunit_id(), Token.getInstance().userMsgModel.id);
                    if (!CheckUtil.isEmpty(localPracticeList)) {
                        for (int j = 0; j < bookWorkList.get(i).getList().size(); ++j) {
                            for (int k = 0; k < localPracticeList.size(); ++k) {
                                // A local row matches only when student, book, unit and task id
                                // all agree, so each child gets its own count and selection.
                                if (localPracticeList.get(k).getStudentId().compareTo(Token.getInstance().userMsgModel.id) == 0 && localPracticeList.get(k).getBookID().compareTo(bookWorkList.get(i).getBookId()) == 0 && localPracticeList.get(k).getMunit_id().compareTo(bookWorkList.get(i).getMunit_id()) == 0 && localPracticeList.get(k).getTaskid().compareTo(((HomeWorkListEntity) bookWorkList.get(i).getList().get(j)).getTaskid()) == 0) {
                                    ((HomeWorkListEntity) bookWorkList.get(i).getList().get(j)).setCount_done(localPracticeList.get(k).getCount_done());
                                    ((HomeWorkListEntity) bookWorkList.get(i).getList().get(j)).setChooseSubItem(localPracticeList.get(k).getChooseSubItem());
                                    ((HomeWorkListEntity) bookWorkList.get(i).getList().get(j)).setChooseItem(localPracticeList.get(k).getChooseItem());
                                }
                            }
                        }
                    }
                }
            }

            BookWorkModel.saveOrUpdateListIkb(bookWorkList, 0);
        }

    }

    /**
     * Builds and attaches the adapter on the first call only; later calls hand it the current
     * groups and purchase flag and notify it. The not-free names are recomputed first on every
     * call.
     */
    private void refreshAdapter() {
        updateNotFreeBookNames();
        if (CheckUtil.isEmpty(adapter)) {
            adapter = new PracticeExpandableAdapter(activity, new PracticeExpandableAdapter.OnPracticeClickListener() {
                @Override
                public void onChildClick(int groupIndex, int childIndex) {
                    // Rejects positions outside the current list, which may have been replaced
                    // since the adapter last drew.
                    if (!CheckUtil.isEmpty(bookWorkList) && groupIndex >= 0 && groupIndex < bookWorkList.size() && !CheckUtil.isEmpty(bookWorkList.get(groupIndex).getList()) && childIndex >= 0 && childIndex < bookWorkList.get(groupIndex).getList().size()) {
                        needsLoad = true;
                        // currentTaskId must be set before prepareAndOpen, which builds its
                        // preference key from it.
                        currentTaskId = ((HomeWorkListEntity) bookWorkList.get(groupIndex).getList().get(childIndex)).getTaskid();
                        currentMunitId = bookWorkList.get(groupIndex).getMunit_id();
                        currentGroupIndex = groupIndex;
                        currentChildIndex = childIndex;
                        prepareAndOpen(groupIndex, childIndex);
                    }

                }

                @Override
                public void onPayClick() {
                    if (BaseActivity.isNetworkAvailable(activity)) {
                        needsLoad = true;
                        Intent intent = new Intent(activity, PayActivity.class);
                        // Uses the first group's book id, so this needs a non-empty list.
                        intent.putExtra("pay_book_id", bookWorkList.get(0).getBookId());
                        intent.putExtra("is_from", 2);
                        startActivity(intent);
                    } else {
                        // Offline, a hint dialog is shown whose button listeners do nothing.
                        DialogManager.getInstance().showNoContentHint(activity, true, null, "无网络提醒", "没有网络哦,\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener() {
                            @Override
                            public void clickOk(String param) {
                            }

                            @Override
                            public void clickCancel() {
                            }
                        });
                    }

                }
            });
            adapter.setGroups(bookWorkList);
            adapter.setPurchaseInfo(isBookBought, "");
            practiceListView.setAdapter(adapter);
        } else {
            adapter.setGroups(bookWorkList);
            adapter.setPurchaseInfo(isBookBought, "");
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * A task marked done ("1") is reset to "0" before opening. If the per-user, per-task
     * IS_CLEAR_USER_ANSWER preference is 1, which is also the default when it is absent, the
     * selections and count_done are cleared too. For example, a done task with no stored flag
     * reopens with both selections at 0 and count "0". The change is saved before the task opens.
     */
    private void prepareAndOpen(int groupIndex, int childIndex) {
        int isClear = PreferencesUtil.getPreferences("IS_CLEAR_USER_ANSWER" + Token.getInstance().userMsgModel.getId() + currentTaskId, 1);
        if (((HomeWorkListEntity) bookWorkList.get(groupIndex).getList().get(childIndex)).getHas_done().compareTo("1") == 0) {
            HomeWorkListEntity entity = (HomeWorkListEntity) bookWorkList.get(groupIndex).getList().get(childIndex);
            if (!CheckUtil.isEmpty(entity)) {
                entity.setHas_done("0");
                if (isClear == 1) {
                    entity.setChooseItem(0);
                    entity.setChooseSubItem(0);
                    entity.setCount_done("0");
                }

                bookWorkList.get(groupIndex).getList().set(childIndex, entity);
                HomeWorkListEntity.saveOrUpdatePracticeDataIkb(entity);
            }
        }

        openHomeWork((HomeWorkListEntity) bookWorkList.get(groupIndex).getList().get(childIndex));
    }

    /**
     * Records the task id in the activity's static practiceTaskId and starts the homework screen
     * for a result with request code 1002, marking it as book practice.
     */
    public void openHomeWork(HomeWorkListEntity item) {
        IkbHomeWorkActivity.practiceTaskId = item.getTaskid();
        Intent intent = new Intent(activity, HomeWorkActivity.class);
        intent.putExtra("homework_task_id", item.getTaskid());
        intent.putExtra("homework_task_isunit_id", item.getMunit_id());
        intent.putExtra("HomeWorkActivity_put", item);
        intent.putExtra("HOMEWORK_IS_BOOK_PRACTICE", true);
        intent.putExtra("is_from_homework_practice", true);
        startActivityForResult(intent, 1002);
    }

    /**
     * Resets the names first so repeated calls do not append duplicates.
     */
    private void updateNotFreeBookNames() {
        notFreeBookNames = "";
        if (!CheckUtil.isEmpty(bookWorkList)) {
            Iterator iterator = bookWorkList.iterator();

            while (iterator.hasNext()) {
                BookWorkModel model = (BookWorkModel) iterator.next();
                if (!model.checkIsFree()) {
                    notFreeBookNames = notFreeBookNames + model.getName() + "\n";
                }
            }
        }

    }

    /**
     * Reads the stored row for the remembered task and unit and uses only the first result. Values
     * are copied only if the child at the remembered position still has that task id; the adapter
     * is refreshed whenever the positions are in range.
     */
    public void refreshCurrentItem() {
        List<HomeWorkListEntity> list = HomeWorkListEntity.selectOne(currentTaskId, currentMunitId);
        if (!CheckUtil.isEmpty(adapter) && !CheckUtil.isEmpty(list)) {
            HomeWorkListEntity db_homeWorkListEntity = list.get(0);
            // Only upper bounds are checked; the indices come from a bounds-checked click or start
            // at 0.
            if (!CheckUtil.isEmpty(bookWorkList) && currentGroupIndex < bookWorkList.size() && currentChildIndex < bookWorkList.get(currentGroupIndex).getList().size()) {
                if (((HomeWorkListEntity) bookWorkList.get(currentGroupIndex).getList().get(currentChildIndex)).getTaskid().compareTo(db_homeWorkListEntity.getTaskid()) == 0) {
                    ((HomeWorkListEntity) bookWorkList.get(currentGroupIndex).getList().get(currentChildIndex)).setCount_done(db_homeWorkListEntity.getCount_done());
                    ((HomeWorkListEntity) bookWorkList.get(currentGroupIndex).getList().get(currentChildIndex)).setCount_all(db_homeWorkListEntity.getCount_all());
                    ((HomeWorkListEntity) bookWorkList.get(currentGroupIndex).getList().get(currentChildIndex)).setChooseItem(db_homeWorkListEntity.getChooseItem());
                    ((HomeWorkListEntity) bookWorkList.get(currentGroupIndex).getList().get(currentChildIndex)).setChooseSubItem(db_homeWorkListEntity.getChooseSubItem());
                }

                if (!CheckUtil.isEmpty(adapter)) {
                    adapter.setGroups(bookWorkList);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    // Loads once the view exists and the page is visible; a click on an item or the pay entry re-arms it.
    @Override
    protected void loadData() {
        if (viewCreated && userVisible && needsLoad) {
            loadLocalPractice();
            needsLoad = false;
        }
    }

}
