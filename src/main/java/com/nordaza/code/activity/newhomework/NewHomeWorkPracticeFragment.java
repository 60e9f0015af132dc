/*
 * Shows a book's practice tasks as groups in an expandable list, with swipe-to-refresh and a
 * button that opens a book chooser. Tasks are shown from the local store first and then from the
 * network, and saved progress is merged back into the network copy before it is stored. The
 * current book's purchase state is fetched, cached in preferences under the book id and user id,
 * and passed to the adapter together with the names of the groups that are not free. Tapping a
 * task records its positions and ids, resets its done flag, and opens HomeWorkActivity for a
 * result; refreshCurrentItem later copies that task's stored progress back into the list. Loading
 * needs the view to exist, the fragment to be user-visible and needsReload to be set; leaving for
 * the chooser or payment screen sets needsReload, so onResume reloads when the book name has
 * changed.
 */
package com.nordaza.code.activity.newhomework;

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
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.newhomework.adapter.PracticeExpandableAdapter;
import com.nordaza.code.activity.newhomework.base.LibraryNewHomeWorkFragmentActivity;
import com.nordaza.code.activity.newhomework.widget.BaseNewHomeWorkFragment;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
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
import java.util.List;

public class NewHomeWorkPracticeFragment extends BaseNewHomeWorkFragment {
    private ExpandableListView expandListView;
    private PracticeExpandableAdapter practiceAdapter;
    /**
     * Set in onCreateView only after the views are bound; loadData checks it, so a load asked for
     * before the view exists does nothing.
     */
    private boolean isInitialized = false;
    /**
     * Starts true so the first loadData runs. It is cleared after a load or an onResume check, and
     * set again when the chooser or payment screen is opened.
     */
    private boolean needsReload = true;
    private List<BookWorkModel> bookWorkList = new ArrayList<>();
    /**
     * Static, so all instances share it. It is re-read from preferences in onCreateView and after
     * each pay-data response.
     */
    public static boolean isBookBought = false;
    private static final String BUY_HOMEWORK_KEY_PREFIX = "BOOK_IS_BUY_HOMEWORK";
    /**
     * Static, so it outlives a recreated fragment; onResume reloads only when the current book
     * name differs from this value.
     */
    private static String lastBookName = "";
    private TextView bookNameView = null;
    private LinearLayout changeBookLayout = null;
    private NewHomeWorkActivity activity;
    private SwipeRefreshLayout refreshLayout = null;
    /**
     * Rebuilt by buildFreeBookNames as the names of all groups whose checkIsFree is false, each
     * followed by a newline.
     */
    private String freeBookNames = "";//要提示付费的书本名称
    /**
     * Compared against "2048" in bindViews to choose whether the change-book row is shown.
     */
    public static String bookCode = "";
    /**
     * Set on a child click before clearUserAnswer runs, because its preference key includes this
     * id; refreshCurrentItem uses it with munitId to look up the stored entity.
     */
    private String taskId = "";
    private String munitId = "";
    // 保存当前要刷新的ID
    private int groupPosition = 0;
    /**
     * Together with groupPosition, this indexes the task opened last; markHomeworkDone and
     * refreshCurrentItem write into that slot.
     */
    private int childPosition = 0;
    private LibraryNewHomeWorkFragmentActivity.HomeWorkActivityCallback listener;

    /**
     * Used when the system recreates the fragment; activity is then filled in by onAttach and
     * listener stays null.
     */
    public NewHomeWorkPracticeFragment() {
    }

    /**
     * Lint is suppressed because this constructor's arguments are lost if the system recreates the
     * fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public NewHomeWorkPracticeFragment(NewHomeWorkActivity activity, LibraryNewHomeWorkFragmentActivity.HomeWorkActivityCallback listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills activity only when the constructor did not supply it, which covers recreation.
        if (activity == null && context instanceof NewHomeWorkActivity) {
            activity = (NewHomeWorkActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.new_home_work_practice_layout, null);
        // The purchase request is asynchronous, so the next lines read the cached flag to give the
        // adapter a value at once.
        loadBuyState();
        lastBookName = NetBookModel.getBookName();
        // The key is the prefix plus book id plus user id, e.g. book 12 and user "34" give
        // "BOOK_IS_BUY_HOMEWORK1234"; a missing value reads as 0, meaning not bought.
        isBookBought = (PreferencesUtil.getPreferences(BUY_HOMEWORK_KEY_PREFIX + NetBookModel.getBookId() + Token.getInstance().userMsgModel.getId(), 0) != 0);
        bindViews(rootView);
        // Must be set before loadData, or its guard would skip the first load.
        isInitialized = true;
        bookCode = ServerConfig.getInstance().applicationId;
        loadData();
        return rootView;
    }

    private void bindViews(View view) {
        expandListView = (ExpandableListView) view.findViewById(R.id.new_home_work_practice_expandview);
        // On down, move and up events, the swipe flag is recomputed from whether the first row is
        // shown and its top sits at 0. Pulling down mid-list then scrolls the list instead of
        // refreshing. The flag keeps its last value while the list has no children. Returning
        // false lets the list handle the touch as usual.
        expandListView.setOnTouchListener(new View.OnTouchListener() {
            boolean swipeEnabled = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (expandListView != null && expandListView.getChildCount() > 0) {
                        boolean firstItemVisible = (expandListView.getFirstVisiblePosition() == 0);
                        boolean topOfFirstItemVisible = (expandListView.getChildAt(0).getTop() == 0);
                        swipeEnabled = firstItemVisible && topOfFirstItemVisible;
                    }
                    // With an empty task list the refresh layout is left as it is, so it stays
                    // enabled as set in bindViews.
                    if (!CheckUtil.isEmpty(bookWorkList)) {
                        refreshLayout.setEnabled(swipeEnabled);
                    }
                }
                return false;
            }
        });

        bookNameView = (TextView) view.findViewById(R.id.homework_choosebook_name);
        changeBookLayout = (LinearLayout) view.findViewById(R.id.ll_changebook);
        // With bookCode "2048" the change-book row is hidden; any other value shows it.
        if (bookCode.compareTo("2048") == 0) {
            changeBookLayout.setVisibility(View.GONE);
        } else {
            changeBookLayout.setVisibility(View.VISIBLE);
        }
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.bookwork_list_swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.score_blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped by stopRefreshing once the list request answers, or
                // straight away when there is no network.
                refreshLayout.setRefreshing(true);
                activity.isInitBook();
                loadBuyState();
                refreshHomeworkList(false);
            }
        });
        refreshLayout.setEnabled(true);

        view.findViewById(R.id.homework_choosebook_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent itent = new Intent(activity,
                                ChooseHomeWorkBookActivity.class);
                        itent.putExtra(
                                "CHOOSE_HOMEWORKBOOK_ISFROM_GETBOOK",
                                true);
                        // needsReload is set so that, on return, onResume compares the book name
                        // and reloads if it changed.
                        startActivityForResult(itent, 1300);
                        needsReload = true;
                    }
                });
        if (!CheckUtil.isEmpty(bookNameView)) {
            bookNameView.setText("当前教材:" + NetBookModel.getBookName());
        }
        // Creates and attaches the adapter with the list as it is now, often empty, before any
        // data arrives.
        refreshAdapter();
        fetchBookInfo();
    }

    private void fetchBookInfo() {
        // Without a network the book info is not refreshed and the label keeps the locally stored
        // name.
        if (!BaseActivity.isNetworkAvailable(getActivity())) {
            return;
        }
        NetLoading.getInstance().studyBook(getActivity(), HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int state, String results, boolean isCache) {
                if (state == 200) {
                    NetBookModel.SNetBookModel sNetBookModel = ModelParser.parseModel(results, NetBookModel.SNetBookModel.class);
                    // Any failure, whether a non-200 state, a bad code or an empty id, is ignored
                    // and leaves the saved book unchanged.
                    if (!CheckUtil.isEmpty(sNetBookModel) && sNetBookModel.CheckCode()) {
                        if (!CheckUtil.isEmpty(sNetBookModel.data) && !CheckUtil.isEmpty(sNetBookModel.data.id)) {
                            NetBookModel.saveChooseBookMsg(sNetBookModel.data);
                            NetBookModel.getUnitList(sNetBookModel.data.id);
                            // The name is stored per user under "homework_book_name" plus the user
                            // id, and then the label is updated.
                            PreferencesUtil.putPreferences("homework_book_name" + Token.getInstance().userMsgModel.getId(), sNetBookModel.data.getName());
                            refreshBookName();
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs bookNameView to be bound, so call it only after onCreateView.
     */
    public void refreshBookName() {
        bookNameView.setText("当前教材:" + NetBookModel.getBookName());
    }

    /**
     * Uses the positions saved by the last child click without bounds checks and does not redraw
     * the adapter; call it only while the list still has that slot.
     */
    public void markHomeworkDone() {
        bookWorkList.get(groupPosition).getList().get(childPosition).setHas_done("1");
    }

    public void loadBuyState() {
        if (BaseActivity.isNetworkAvailable(activity)) {
            NetLoading.getInstance().getPayData(activity, NetBookModel.getBookId() + "", 1, false, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception error, int state, String results, boolean isCache) {
                    if (state == 200) {
                        NewPayEntity newPayEntity = ModelParser.parseModel(results, NewPayEntity.class);
                        if (!CheckUtil.isEmpty(newPayEntity) && newPayEntity.CheckCode() && !CheckUtil.isEmpty(newPayEntity.getData())) {
                            NetBookModel.getBookId();
                            // has_buy "0" is stored as 0 (not bought); any other string, e.g. "1",
                            // is stored as 1, so isBookBought becomes true.
                            if (newPayEntity.getData().getHas_buy().compareTo("0") == 0) {
                                // The key uses the book id returned by the server, not
                                // NetBookModel's, and the flag is then read back from that same
                                // key.
                                PreferencesUtil.putPreferences(BUY_HOMEWORK_KEY_PREFIX + newPayEntity.getData().getId() + Token.getInstance().userMsgModel.getId(), 0);
                            } else {
                                PreferencesUtil.putPreferences(BUY_HOMEWORK_KEY_PREFIX + newPayEntity.getData().getId() + Token.getInstance().userMsgModel.getId(), 1);
                            }
                            //从本地读取书本是否购买
                            isBookBought = (PreferencesUtil.getPreferences(BUY_HOMEWORK_KEY_PREFIX + newPayEntity.getData().getId() + Token.getInstance().userMsgModel.getId(), 0) != 0);
                            buildFreeBookNames();
                            // The adapter may not exist yet; refreshAdapter passes the same values
                            // when it creates the adapter.
                            if (!CheckUtil.isEmpty(practiceAdapter)) {
                                practiceAdapter.setPurchaseInfo(isBookBought, freeBookNames);
                                practiceAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsReload is cleared even when nothing reloads, so coming back with the same book
        // keeps the current list.
        if (needsReload && userVisible) {
            if (!CheckUtil.isEmpty(bookNameView)) {
                bookNameView.setText("当前教材:" + NetBookModel.getBookName());
            }
            if (!CheckUtil.isEmpty(NetBookModel.getBookName())) {
                // Only a change of book name triggers a reload; an empty name skips it.
                if (NetBookModel.getBookName().compareTo(lastBookName) != 0) {
                    lastBookName = NetBookModel.getBookName();
                    loadBuyState();
                    refreshHomeworkList(false);
                }
            }
            needsReload = false;
        }
    }

    private void stopRefreshing() {
        // Only stops the spinner when it is running, so calling this after a non-refresh load does
        // nothing visible.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadPracticeList() {
        // The cached list shows at once; the flag passed to the request is true only when the
        // cache is empty.
        List<BookWorkModel> bookWorkList1 = BookWorkModel.getPracticeList();
        boolean needRequest = false;
        if (CheckUtil.isEmpty(bookWorkList1)) {
            needRequest = true;
        } else {
            needRequest = false;
            this.bookWorkList.clear();
            this.bookWorkList.addAll(bookWorkList1);
            refreshAdapter();
        }
        refreshHomeworkList(needRequest);
    }

    //刷新题本列表
    public void refreshHomeworkList(boolean isRefresh) {
        // Without a network only the spinner is stopped and the list is left unchanged. On a 200
        // response with data, the list is replaced, merged with saved progress and redrawn. A 200
        // with no data empties the list and shows a toast; any other state shows a retry toast and
        // leaves the list as it was.
        if (BaseActivity.isNetworkAvailable(activity)) {
            NetLoading.getInstance().getBookHomeWorkList(getActivity(),isRefresh, Token.getInstance().userMsgModel.getId(), new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception error, int state, String results, boolean isCache) {
                    if (state == 200) {
                        BookWorkModel sBookWorkModel = ModelParser.parseModel(results, BookWorkModel.class);
                        if (!CheckUtil.isEmpty(sBookWorkModel) && !CheckUtil.isEmpty(sBookWorkModel.getData())) {
                            bookWorkList.clear();
                            bookWorkList.addAll(sBookWorkModel.getData());
                            // Runs before refreshAdapter so the adapter shows the merged progress,
                            // not the server's counts.
                            saveProgress();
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
     * For each group, the student id is stamped and the stored practice entities for the same
     * book, unit and student are loaded. count_done and both choice indexes are copied onto each
     * task whose student, book, unit and task id all match. Groups with no tasks or no stored
     * entities keep the server values.
     */
    private void saveProgress() {
        if (!CheckUtil.isEmpty(bookWorkList)) {
            List<HomeWorkListEntity> practiceList = new ArrayList<>();
            for (int i = 0; i < bookWorkList.size(); i++) {
                bookWorkList.get(i).setStudentId(Token.getInstance().userMsgModel.id);
                if (!CheckUtil.isEmpty(bookWorkList.get(i).getList())) {
                    practiceList.clear();
                    practiceList = HomeWorkListEntity.getPracticeList(bookWorkList.get(i).getBookId(), bookWorkList.get(i).getMunit_id(), Token.getInstance().userMsgModel.id);
                    if (!CheckUtil.isEmpty(practiceList)) {
                        for (int j = 0; j < bookWorkList.get(i).getList().size(); j++) {
                            for (int k = 0; k < practiceList.size(); k++) {
                                if (practiceList.get(k).getStudentId().compareTo(Token.getInstance().userMsgModel.id) == 0
                                        && practiceList.get(k).getBookID().compareTo(bookWorkList.get(i).getBookId()) == 0
                                        && practiceList.get(k).getMunit_id().compareTo(bookWorkList.get(i).getMunit_id()) == 0
                                        && practiceList.get(k).getTaskid().compareTo(bookWorkList.get(i).getList().get(j).getTaskid()) == 0) {
                                    bookWorkList.get(i).getList().get(j).setCount_done(practiceList.get(k).getCount_done());
                                    bookWorkList.get(i).getList().get(j).setChooseSubItem(practiceList.get(k).getChooseSubItem());
                                    bookWorkList.get(i).getList().get(j).setChooseItem(practiceList.get(k).getChooseItem());
                                }
                            }
                        }
                    }
                }
            }
            // Stores the whole merged list, so the next loadPracticeList cache read shows the
            // server data with local progress.
            BookWorkModel.saveOrUpdate(bookWorkList);
        }
    }

    private void refreshAdapter() {
        // Rebuilt first so the adapter gets names that match the current list.
        buildFreeBookNames();
        // The adapter is created and attached to the list only once; later calls pass the list
        // again and notify it.
        if (CheckUtil.isEmpty(practiceAdapter)) {
            practiceAdapter = new PracticeExpandableAdapter(activity, new PracticeExpandableAdapter.OnPracticeClickListener() {
                @Override
                public void onChildClick(int groupPosition, int childPosition) {
                    // Positions are checked against the current list, so a click on a row that no
                    // longer exists is ignored.
                    if (!CheckUtil.isEmpty(bookWorkList) && groupPosition >= 0 && groupPosition < bookWorkList.size() && !CheckUtil.isEmpty(bookWorkList.get(groupPosition).getList()) && childPosition >= 0 && childPosition < bookWorkList.get(groupPosition).getList().size()) {
                        taskId = bookWorkList.get(groupPosition).getList().get(childPosition).getTaskid();
                        munitId = bookWorkList.get(groupPosition).getMunit_id();
                        NewHomeWorkPracticeFragment.this.groupPosition = groupPosition;
                        NewHomeWorkPracticeFragment.this.childPosition = childPosition;
                        // Runs before openHomework so the opened screen gets the entity after its
                        // done flag and answers were reset.
                        clearUserAnswer(groupPosition, childPosition);
                        openHomework(bookWorkList.get(groupPosition).getList().get(childPosition));
                    }
                }

                //去点击支付
                @Override
                public void onPayClick() {
                    if (BaseActivity.isNetworkAvailable(activity)) {
                        needsReload = true;
                        Intent intent = new Intent(activity,
                                PayActivity.class);
                        // Uses the first group's book id, so this expects a non-empty list.
                        intent.putExtra("pay_book_id", bookWorkList.get(0).getBookId());
                        intent.putExtra("is_from", 2);
                        startActivity(intent);
                    } else {
                        // Both dialog buttons do nothing; the dialog only tells the user there is
                        // no network.
                        DialogManager.getInstance().showNoContentHint(activity,
                                true, null, "无网络提醒", "没有网络哦,\n快把网络打开吧!",
                                "知道了", new DialogManager.OkCancelListener() {
                                    @Override
                                    public void clickOk(String edt_text) {
                                    }

                                    @Override
                                    public void clickCancel() {
                                    }
                                });
                    }
                }
            });
            practiceAdapter.setGroups(bookWorkList);
            practiceAdapter.setPurchaseInfo(isBookBought, this.freeBookNames);
            expandListView.setAdapter(practiceAdapter);
        } else {
            practiceAdapter.setGroups(bookWorkList);
            practiceAdapter.setPurchaseInfo(isBookBought, this.freeBookNames);
            practiceAdapter.notifyDataSetChanged();
        }
    }

    //清空用户答案
    private void clearUserAnswer(int groupPosition, int childPosition) {
        //默认为清空用户答案
        int isClear = PreferencesUtil.getPreferences("IS_CLEAR_USER_ANSWER" + Token.getInstance().userMsgModel.getId() + taskId, 1);
        //如果用户做过该题
        if (bookWorkList.get(groupPosition).getList().get(childPosition).getHas_done().compareTo("1") == 0) {
            // Only a task marked done ("1") is touched: its flag goes back to "0". Answers and
            // count are cleared only when the per-user, per-task preference is 1, which is the
            // default when it was never set. With that preference at 0, the flag resets but
            // chooseItem and count_done stay.
            HomeWorkListEntity entity = bookWorkList.get(groupPosition).getList().get(childPosition);
            if (!CheckUtil.isEmpty(entity)) {
                entity.setHas_done("0");
                if (isClear == 1) {
                    entity.setChooseItem(0);
                    entity.setChooseSubItem(0);
                    entity.setCount_done("0");
                }
                bookWorkList.get(groupPosition).getList().set(childPosition, entity);
                // Persisted right away so later reads from the store see the reset state.
                HomeWorkListEntity.saveOrUpdatePracticeData(entity);
            }
        }
    }

    public void openHomework(HomeWorkListEntity homeWorkListEntity) {
        // The static practiceTaskId exposes the task id on NewHomeWorkActivity as well as in the
        // intent.
        NewHomeWorkActivity.practiceTaskId = homeWorkListEntity.getTaskid();
        Intent intent = new Intent(activity, HomeWorkActivity.class);
        intent.putExtra("homework_task_id", homeWorkListEntity.getTaskid());
        intent.putExtra("homework_task_isunit_id", homeWorkListEntity.getMunit_id());
        intent.putExtra("HomeWorkActivity_put",
                homeWorkListEntity);
        intent.putExtra("HOMEWORK_IS_BOOK_PRACTICE", true);
        intent.putExtra("is_from_homework_practice", true);
        // Opened for result with request code 1002, passing the task id, unit id, full entity and
        // two practice flags.
        startActivityForResult(intent, 1002);
    }

    /**
     * Collects the groups that are not free, despite the name. Example: groups A (free), B and C
     * (both not free) give "B\nC\n"; an empty list gives "".
     */
    private void buildFreeBookNames() {
        freeBookNames = "";
        if (!CheckUtil.isEmpty(bookWorkList)) {
            for (BookWorkModel bookModel : bookWorkList) {
                if (!bookModel.checkIsFree()) {
                    freeBookNames += bookModel.getName() + "\n";
                }
            }
        }
    }

    public void refreshCurrentItem() {
        // Takes the first stored row for the saved taskId and munitId; nothing changes if none is
        // found or the adapter does not exist.
        List<HomeWorkListEntity> homeWorkDataModel = HomeWorkListEntity.selectOne(taskId, munitId);
        if (!CheckUtil.isEmpty(practiceAdapter) && !CheckUtil.isEmpty(homeWorkDataModel)) {
            HomeWorkListEntity entity = homeWorkDataModel.get(0);
            if (!CheckUtil.isEmpty(bookWorkList) && groupPosition < bookWorkList.size() && childPosition < bookWorkList.get(groupPosition).getList().size()) {
                // Copies only when the slot still holds the same task, so a list replaced
                // meanwhile is not overwritten; the adapter is redrawn either way.
                if (bookWorkList.get(groupPosition).getList().get(childPosition).getTaskid().compareTo(entity.getTaskid()) == 0) {
                    bookWorkList.get(groupPosition).getList().get(childPosition).setCount_done(entity.getCount_done());
                    bookWorkList.get(groupPosition).getList().get(childPosition).setCount_all(entity.getCount_all());
                    bookWorkList.get(groupPosition).getList().get(childPosition).setChooseItem(entity.getChooseItem());
                    bookWorkList.get(groupPosition).getList().get(childPosition).setChooseSubItem(entity.getChooseSubItem());
                }
                if (!CheckUtil.isEmpty(practiceAdapter)) {
                    practiceAdapter.setGroups(bookWorkList);
                    practiceAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // needsReload is cleared after the load, so later calls do nothing until something sets it
        // again.
        if (isInitialized && userVisible && needsReload) {
            loadPracticeList();
            needsReload = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
