/*
 * A fragment that lists homework tasks for a teacher-made section: it shows rows stored on the
 * device first, then fetches the server list, merges saved progress into it, rewrites the store
 * and refreshes a pinned-header list. loadData starts the first load only once the view exists,
 * the inherited userVisible flag is set and no load has run yet. Tapping a row records its
 * position and task id, and onReturnRefresh later copies that task's stored progress back into the
 * row. A banner prompts the user to join or verify a class, driven by a per-user preference that
 * requestUserMsg writes.
 */
package com.nordaza.code.activity.ikbhomework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.HomeWorkJoinClassActivity;
import com.nordaza.code.activity.homework.adapter.HomeWorkListAdapter;
import com.nordaza.code.activity.homework.view.PinnedHeaderListView;
import com.nordaza.code.activity.newhomework.widget.BaseNewHomeWorkFragment;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class IkbHomeWorkTeacherMakeFragment extends BaseNewHomeWorkFragment {
    private LinearLayout noJoinClassLayout;
    private TextView joinClassText;
    private PinnedHeaderListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true and is cleared after the first local load, so loadData loads only once per
     * instance.
     */
    protected boolean pendingLoad = true;
    /**
     * Set only after the views are bound, so loadData never touches a null list or refresh layout.
     */
    protected boolean viewCreated = false;
    private IkbHomeWorkActivity activity;
    private List<HomeWorkListEntity> homeWorkList = new ArrayList<>();
    private HomeWorkListAdapter adapter = null;
    /**
     * Static, so every instance shares it. It is written on each row tap and read by
     * onReturnRefresh to find the row to update.
     */
    private static int selectedPosition = 0;
    /**
     * Read in onCreate from the USER_LOGIN preference (default 1) and sent with the user-info
     * request.
     */
    private int loginType = 1;
    /**
     * initViews already sets the banner on the first pass, so only later resumes re-read the
     * join-class flag.
     */
    private boolean firstResume = true;

    public IkbHomeWorkTeacherMakeFragment() {
    }

    /**
     * The no-argument constructor leaves activity null; onCreate fills it in from the host when
     * the host is an IkbHomeWorkActivity.
     */
    @SuppressLint("ValidFragment")
    public IkbHomeWorkTeacherMakeFragment(IkbHomeWorkActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null && getActivity() instanceof IkbHomeWorkActivity) {
            activity = (IkbHomeWorkActivity) getActivity();
        }
        loginType = PreferencesUtil.getPreferences("USER_LOGIN", 1).intValue();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            refreshJoinClassView();
        } else {
            firstResume = false;
        }

        // While the list is still empty (for example when the store had no rows), each resume asks
        // the server again without the refresh flag.
        if (CheckUtil.isEmpty(homeWorkList)) {
            requestHomeWorkList(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before viewCreated is set, so the loadData call below can go ahead.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_home_work_teacher_make_layout, null);
        initViews(view);
        viewCreated = true;
        loadData();
        return view;
    }

    private void initViews(View view) {
        noJoinClassLayout = (LinearLayout) view.findViewById(R.id.new_homework_list_no_join_class_layout);
        // Hidden until refreshJoinClassView reads the stored flag.
        noJoinClassLayout.setVisibility(View.GONE);
        joinClassText = (TextView) view.findViewById(R.id.new_homework_list_join_class_tv);
        joinClassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, HomeWorkJoinClassActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

        listView = (PinnedHeaderListView) view.findViewById(R.id.new_homework_teacher_list_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.new_homework_teacher_list_swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.score_blue);
        bindListeners();
        // The adapter is created here from the current, possibly empty, list, so later
        // updateAdapter calls only swap the data and notify.
        refreshJoinClassView();
        updateAdapter();
    }

    private void loadLocalData() {
        // The flag passed to the server call is true only when the store holds nothing to show.
        boolean needRefresh = true;
        homeWorkList = HomeWorkListEntity.getTeacherListIkb();
        if (!CheckUtil.isEmpty(homeWorkList)) {
            needRefresh = false;
            updateAdapter();
        }
        requestHomeWorkList(needRefresh);
    }

    /**
     * Each server item is first stamped with the current user id, the current book id and type 1,
     * so its keys can be compared with stored rows. For example, a stored row with the same user,
     * book and task id passes its isNew flag, counts and chosen items to the server item.
     */
    private void mergeHomeWorkList(List<HomeWorkListEntity> list) {
        if (!CheckUtil.isEmpty(list)) {
            for (int k = 0; k < list.size(); k++) {
                list.get(k).setStudentId(Token.getInstance().userMsgModel.id);
                list.get(k).setBookID("" + NetBookModel.getBookId());
                list.get(k).setType(1);
            }
            //将本地数据拿出来
            List<HomeWorkListEntity> localList = HomeWorkListEntity.getTeacherListIkb();
            if (!CheckUtil.isEmpty(localList)) {
                for (int j = 0; j < localList.size(); j++) {
                    for (int i = 0; i < list.size(); i++) {
                        // A server item counts as the same task only when student id, book id and
                        // task id all match. Every stored row is checked against every server
                        // item.
                        if (localList.get(j).getStudentId().compareTo(list.get(i).getStudentId()) == 0 &&
                                localList.get(j).getBookID().compareTo(list.get(i).getBookID()) == 0 &&
                                localList.get(j).getTaskid().compareTo(list.get(i).getTaskid()) == 0) {
                            list.get(i).setIsNew(localList.get(j).getIsNew());
                            list.get(i).setCount_done(localList.get(j).getCount_done());
                            list.get(i).setCount_all(localList.get(j).getCount_all());
                            list.get(i).setChooseItem(localList.get(j).getChooseItem());
                            int compare = localList.get(j).getHas_done().compareTo(list.get(i).getHas_done());
                            // When has_done differs from the stored value, the stored question
                            // data for that task and student is deleted. The other local fields
                            // have already been copied over anyway.
                            if (compare != 0) {
                                //被更新 需要删掉数据
                                BigQuestion.deleteTask(localList.get(j).getTaskid(), localList.get(j).getStudentId());
                            }
                            list.get(i).setChooseSubItem(localList.get(j).getChooseSubItem());
                        }
                    }
                }
            }
            // The fetched list replaces the stored teacher list completely: all rows are deleted
            // and then each item is saved again. An empty or null server list leaves both the
            // store and the screen unchanged.
            homeWorkList = list;
            HomeWorkListEntity.delUsersTeacherHomeworkIkb();
            for (HomeWorkListEntity entity : homeWorkList) {
                HomeWorkListEntity.saveOrUpdateTeacherData(entity);
            }
            updateAdapter();
        }
    }

    private void updateAdapter() {
        // Only the first call builds the adapter, attaches it as the scroll listener too, and sets
        // the pinned header. Later calls just hand it the current list.
        if (CheckUtil.isEmpty(adapter)) {
            adapter = new HomeWorkListAdapter(activity, homeWorkList, new HomeWorkListAdapter.OnHomeWorkClickListener() {
                @Override
                public void onItemClick(int position, HomeWorkListEntity entity) {
                    // Saved before opening, so onReturnRefresh can locate this row and task when
                    // the user comes back.
                    selectedPosition = position;
                    IkbHomeWorkActivity.teacherTaskId = entity.getTaskid();
                    // When online, the task always opens. When offline, it opens only if question
                    // data for this task and user is stored; otherwise a toast is shown.
                    if (BaseActivity.isNetworkAvailable(activity)) {
                        //查看作业
                        markEntityRead(entity, position);
                        activity.openHomeWork(entity);
                    } else {
                        if (!CheckUtil.isEmpty(BigQuestion.getAllList(entity.getTaskid(), Token.getInstance().userMsgModel.id))) {
                            markEntityRead(entity, position);
                            activity.openHomeWork(entity);
                        } else {
                            ToastUtil.toast("没有联网哦");
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
            View headerView = LayoutInflater.from(activity).inflate(R.layout.homework_listview_header_item_layout, listView, false);
            listView.setPinnedHeader(headerView);
        } else {
            adapter.setHomeWorkList(homeWorkList);
            adapter.notifyDataSetChanged();
        }
    }

    private void markEntityRead(HomeWorkListEntity entity, int position) {
        // Only rows still marked new are changed. Both the tapped entity and the list entry at the
        // same position are cleared, and then the entity is saved.
        if (entity.getIsNew() == 1) {
            entity.setIsNew(0);
            if (!CheckUtil.isEmpty(homeWorkList)) {
                if (position < homeWorkList.size()) {
                    homeWorkList.get(position).setIsNew(0);
                }
            }
            HomeWorkListEntity.saveOrUpdateTeacherData(entity);
        }
    }

    private void hideRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 获取作业列表
     */
    public void requestHomeWorkList(boolean needRefresh) {
        Log.d("getHomeWorkData time" + System.currentTimeMillis());
        // Without a network nothing is sent and the spinner is not hidden here; onRefresh deals
        // with the offline case itself.
        if (BaseActivity.isNetworkAvailable(activity)) {
            NetLoading.getInstance().getNewHomeWorkList(activity, needRefresh, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String strMsg, boolean url) {
                    if (statusCode == 200) {
                        HomeWorkListEntity entity = ModelParser.parseModel(strMsg, HomeWorkListEntity.class);
                        // The body is used only when it parses and passes CheckCode; otherwise the
                        // list is left as it is.
                        if (!CheckUtil.isEmpty(entity) && entity.CheckCode()) {
                            if (!CheckUtil.isEmpty(entity.data)) {
                                // The server items are collected into a new list, which is then
                                // passed to mergeHomeWorkList, which sets homeWorkList to it. The
                                // adapter keeps showing the previous list until updateAdapter runs.
                                List<HomeWorkListEntity> serverList = new ArrayList<>();
                                // The response holds groups, each with its own item list, and they
                                // are flattened in order. For example, groups of 3 and 2 items
                                // give a 5-item list.
                                for (int i = 0; i < entity.data.size(); i++) {
                                    if (!CheckUtil.isEmpty(entity.data.get(i).getList())) {
                                        for (int j = 0; j < entity.data.get(i).getList().size(); j++) {
                                            serverList.add(entity.data.get(i).getList().get(j));
                                        }
                                    }
                                }
                                mergeHomeWorkList(serverList);
                            }
                        }
                    }
                    // This runs for every response, including non-200 codes and parse failures, so
                    // a pull-to-refresh spinner always stops here.
                    hideRefresh();
                    Log.d("requestSuccess1  time" + System.currentTimeMillis());
                }
            });
        }
    }


    /**
     * 刷新加入班级界面
     */
    public void refreshJoinClassView() {
        // The flag key is the stored login user id followed by is_join_class. When no value is
        // stored, the default -1 hides the banner.
        int is_join_class = PreferencesUtil.getPreferences((String) PreferencesUtil.getPreferences("USER_ID_LOGIN", "") + "is_join_class", -1).intValue();
        // Values 0, 1 and 2 are the ones requestUserMsg writes: 0 when no school is set, 1 when a
        // school is set but the class id is "0", 2 when a class id is set.
        if (is_join_class == 0) {
            noJoinClassLayout.setVisibility(View.VISIBLE);
            joinClassText.setText("还没有加入班级哦，点击加入");
        } else if (is_join_class == 1) {
            noJoinClassLayout.setVisibility(View.VISIBLE);
            joinClassText.setText("班级未认证，点击认证");
        } else if (is_join_class == 2) {
            joinClassText.setText("");
            noJoinClassLayout.setVisibility(View.GONE);
        } else {
            noJoinClassLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取学生信息
     */
    public void requestUserMsg() {
        final String userId = (String) PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        if (BaseActivity.isNetworkAvailable(activity)) {
            NetLoading.getInstance().getUserMsg(activity, userId, loginType, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String strMsg, boolean url) {
                    if (statusCode == 200) {
                        StudentMsg studentMsg = ModelParser.parseModel(strMsg, StudentMsg.class);
                        if (!CheckUtil.isEmpty(studentMsg)) {
                            if (!CheckUtil.isEmpty(studentMsg.data)) {
                                // A class id other than "0" counts as having joined a class,
                                // whatever the school id is.
                                if (studentMsg.data.getClassId().compareTo("0") != 0) {
                                    //已加入班级
                                    PreferencesUtil.putPreferences(userId + "is_join_class", 2);
                                    noJoinClassLayout.setVisibility(View.GONE);
                                } else {
                                    noJoinClassLayout.setVisibility(View.VISIBLE);
                                    if (studentMsg.data.getSchoolId().compareTo("0") == 0) {
                                        //未加入班级
                                        joinClassText.setText("还没有加入班级哦，点击加入");
                                        PreferencesUtil.putPreferences(userId + "is_join_class", 0);
                                    } else {
                                        //未认证
                                        joinClassText.setText("班级未认证，点击认证");
                                        PreferencesUtil.putPreferences(userId + "is_join_class", 1);
                                    }
                                }
                            }
                        }
                        // This runs only for a 200 response. It re-reads the flag that was just
                        // stored, so the banner ends up matching the preference even if the
                        // response had no data.
                        refreshJoinClassView();
                    }
                }
            });
        }
    }

    private void bindListeners() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Kept across touch events by this listener instance, and starts false.
            boolean enable = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The list counts as scrolled to the top only when position 0 is the first
                    // visible row and its top edge sits at 0. With no child views, the previous
                    // value is kept.
                    if (listView != null && listView.getChildCount() > 0) {
                        // 检查listview第一个item的状态
                        boolean firstItem = listView.getFirstVisiblePosition() == 0;
                        // listview第一项项完全可见
                        boolean firstItemVisible = listView.getChildAt(0).getTop() == 0;
                        enable = firstItem && firstItemVisible;
                    }
                    // The refresh gesture is switched on or off only while rows exist. With an
                    // empty list it stays in whatever state it already had.
                    if (!CheckUtil.isEmpty(homeWorkList)) {
                        swipeRefreshLayout.setEnabled(enable);
                    }
                }
                // Returning false leaves the event to the list, so scrolling and clicks still
                // work.
                return false;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                if (BaseActivity.isNetworkAvailable(activity)) {
                    // Both the banner state and the list are refetched. The spinner is stopped by
                    // the list callback's hideRefresh.
                    requestUserMsg();
                    requestHomeWorkList(false);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 根据本地记录更新当前选中作业的进度
     */
    public void onReturnRefresh() {
        // This looks up the task opened through IkbHomeWorkActivity.teacherTaskId and uses the
        // last matching stored row.
        List<HomeWorkListEntity> list = HomeWorkListEntity.selectOne(IkbHomeWorkActivity.teacherTaskId);
        if (!CheckUtil.isEmpty(adapter) && !CheckUtil.isEmpty(list)) {
            // The row that was looked up is used only when the adapter exists and the store
            // returned at least one match.
            HomeWorkListEntity homeWorkListEntity = list.get(list.size() - 1);
            if (!CheckUtil.isEmpty(homeWorkList)) {
                if (selectedPosition < homeWorkList.size()) {
                    // Progress is copied only if the row at selectedPosition still holds the same
                    // task, so a list that was reordered in the meantime is left alone. The
                    // adapter is notified either way.
                    if (homeWorkList.get(selectedPosition).getTaskid().compareTo(homeWorkListEntity.getTaskid()) == 0) {
                        homeWorkList.get(selectedPosition).setCount_done(homeWorkListEntity.getCount_done());
                        homeWorkList.get(selectedPosition).setCount_all(homeWorkListEntity.getCount_all());
                        homeWorkList.get(selectedPosition).setChooseItem(homeWorkListEntity.getChooseItem());
                        homeWorkList.get(selectedPosition).setChooseSubItem(homeWorkListEntity.getChooseSubItem());
                    }
                    if (!CheckUtil.isEmpty(adapter)) {
                        adapter.setHomeWorkList(homeWorkList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // All three conditions must hold. This runs from onCreateView and from wherever the base
        // class calls loadData, so whichever call comes last triggers the single load.
        if(viewCreated && userVisible && pendingLoad ) {
            loadLocalData();
            pendingLoad = false;
        }
    }
}
