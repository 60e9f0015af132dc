/*
 * Shows the teacher-assigned homework list for the current user, keeps it in the local database
 * and syncs it with the server. Once the view exists and the fragment is visible, loadData reads
 * the stored teacher list, shows it through setupAdapter and then calls requestHomeWorkList. A
 * successful reply is flattened, merged with stored progress in saveHomeWorkList, written back and
 * shown again. Tapping a row records its position and task id in static fields, which
 * refreshSelectedItem later reads to copy that task's stored progress into the shown row. A
 * banner, driven by the per-user is_join_class preference that requestUserMsg refreshes from the
 * server, asks the user to join or verify a class.
 */
package com.nordaza.code.activity.newhomework;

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
import com.nordaza.code.activity.newhomework.base.LibraryNewHomeWorkFragmentActivity;
import com.nordaza.code.activity.newhomework.widget.BaseNewHomeWorkFragment;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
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

public class NewHomeWorkTeacherMakeFragment extends BaseNewHomeWorkFragment {
    /**
     * Cleared by the first pass through loadData that loads, so the stored list is read only once
     * from there. Later reloads come from onResume or pull-to-refresh.
     */
    protected  boolean needsLoad = true;
    /**
     * Set in onCreateView only after initViews, so loadData never reaches views that have not been
     * found yet.
     */
    protected  boolean viewCreated = false;

    private LinearLayout noJoinClassLayout;
    private TextView joinClassText;
    private PinnedHeaderListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows shown by the adapter. loadTeacherData and saveHomeWorkList replace the whole list,
     * while markAsRead and refreshSelectedItem edit single rows in place.
     */
    private List<HomeWorkListEntity> homeWorkList = new ArrayList<>();
    /**
     * Static, so the last tapped row is shared by every instance of this fragment.
     * refreshSelectedItem uses it as an index into homeWorkList.
     */
    private static int selectedPosition = 0;
    private HomeWorkListAdapter adapter = null;
    /**
     * Read from the USER_LOGIN preference in onCreate, default 1, and passed to the user info
     * request.
     */
    private int userLoginType = 1;
    /**
     * Lets onResume skip the banner update on the first resume, because initViews has just done
     * it.
     */
    private boolean isFirstResume = true;
    private NewHomeWorkActivity activity;
    private LibraryNewHomeWorkFragmentActivity.HomeWorkActivityCallback callback;

    public NewHomeWorkTeacherMakeFragment() {

    }

    /**
     * Keeps the host activity and callback. With the no-arg constructor, activity stays null until
     * onCreate takes it from getActivity.
     */
    @SuppressLint("ValidFragment")
    public  NewHomeWorkTeacherMakeFragment(NewHomeWorkActivity activity, LibraryNewHomeWorkFragmentActivity.HomeWorkActivityCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a host that really is a NewHomeWorkActivity is taken; otherwise activity stays
        // null.
        if (activity == null && getActivity() instanceof NewHomeWorkActivity) {
            activity = (NewHomeWorkActivity) getActivity();
        }
        userLoginType = PreferencesUtil.getPreferences("USER_LOGIN", 1).intValue();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes the stored join status may have changed, for example after returning
        // from HomeWorkJoinClassActivity, so the banner is drawn again.
        if(!isFirstResume){
            updateJoinClassHint();
        }else {
            isFirstResume = false;
        }
        // An empty list, such as when nothing was stored and no reply has arrived yet, starts a
        // request with flag false on every resume.
        if(CheckUtil.isEmpty(homeWorkList)){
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
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_home_work_teacher_make_layout, null);
        // initViews must come first and viewCreated must be set before loadData, or the gate in
        // loadData would refuse to load.
        initViews(view);
        viewCreated = true;
        loadData();
        return view;
    }

    private void initViews(View view) {
        noJoinClassLayout = (LinearLayout) view.findViewById(R.id.new_homework_list_no_join_class_layout);
        // Hidden until updateJoinClassHint reads the stored join status a few lines below.
        noJoinClassLayout.setVisibility(View.GONE);

        joinClassText = (TextView) view.findViewById(R.id.new_homework_list_join_class_tv);
        joinClassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HomeWorkJoinClassActivity.class);
                // Request code 1000. On return, onResume redraws the banner from the stored
                // status.
                startActivityForResult(intent, 1000);
            }
        });

        listView = (PinnedHeaderListView) view.findViewById(R.id.new_homework_teacher_list_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.new_homework_teacher_list_swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.score_blue);

        initListeners();
        updateJoinClassHint();
        // Builds the adapter around whatever homeWorkList holds now, often still empty, so later
        // loads only swap the list in.
        setupAdapter();
    }

    private void loadTeacherData(){
        // hasCache ends up true only when no stored list exists. A stored list is shown at once,
        // and the server request runs in both cases. With three stored rows the flag passed is
        // false; with none it is true.
        boolean hasCache = true;
        homeWorkList = HomeWorkListEntity.getTeacherList();
        if(!CheckUtil.isEmpty(homeWorkList)){
            hasCache = false;
            setupAdapter();
        }
        requestHomeWorkList(hasCache);
    }

    //合并本地保存的完成进度，has_done有变化时删除本地题目，再同步到sqlite
    private void saveHomeWorkList(List<HomeWorkListEntity> list){
        // An empty or null reply does nothing, so the stored rows and the shown list stay as they
        // were.
        if(!CheckUtil.isEmpty(list)){
            for(int i = 0; i < list.size(); i++){
                // Each fetched row is stamped with the current user id, book id and type 1 first,
                // so the match below compares like with like against rows saved by this method.
                list.get(i).setStudentId(Token.getInstance().userMsgModel.id);
                list.get(i).setBookID(HomeWorkBookModel.getBookId() + "");
                list.get(i).setType(1);
            }
            List<HomeWorkListEntity> entityList = HomeWorkListEntity.getTeacherList();
            if(!CheckUtil.isEmpty(entityList)){
                // Each stored row is checked against each fetched row, and a match needs equal
                // student id, book id and task id. Example: stored task T has isNew 0, count_done
                // 3 and a has_done unlike the server's. The fetched row for T then gets isNew 0
                // and count_done 3, and BigQuestion.deleteTask drops the stored questions of T for
                // that student.
                for(int i = 0; i <entityList.size(); i++){
                    for(int j = 0; j < list.size(); j++){
                        if(entityList.get(i).getStudentId().compareTo(list.get(j).getStudentId()) ==0 &&
                                entityList.get(i).getBookID().compareTo(list.get(j).getBookID()) ==0 &&
                                entityList.get(i).getTaskid().compareTo(list.get(j).getTaskid()) ==0 ) {
                            list.get(j).setIsNew(entityList.get(i).getIsNew());
                            list.get(j).setCount_done(entityList.get(i).getCount_done());
                            list.get(j).setCount_all(entityList.get(i).getCount_all());
                            list.get(j).setChooseItem(entityList.get(i).getChooseItem());
                            if(entityList.get(i).getHas_done().compareTo(list.get(j).getHas_done()) !=0){
                                BigQuestion.deleteTask(entityList.get(i).getTaskid(),entityList.get(i).getStudentId());
                            }
                            list.get(j).setChooseSubItem(entityList.get(i).getChooseSubItem());
                        }
                    }
                }
            }
            // The stored rows were read before this point, so delTeacherHomeworkDataWYYZY runs
            // after the merge and before the merged rows are saved one by one.
            homeWorkList = list;
            HomeWorkListEntity.delTeacherHomeworkDataWYYZY();
            for(HomeWorkListEntity entity: homeWorkList){
                HomeWorkListEntity.saveOrUpdateTeacherData(entity);
            }
            setupAdapter();
        }
    }

    private void setupAdapter(){
        // The first call builds the adapter and wires it to the list. Every later call hands it
        // the current homeWorkList, which is needed because loadTeacherData and saveHomeWorkList
        // replace that list object.
        if(CheckUtil.isEmpty(adapter)){
            adapter = new HomeWorkListAdapter(activity, homeWorkList, new HomeWorkListAdapter.OnHomeWorkClickListener() {
                @Override
                public void onItemClick(int position, HomeWorkListEntity entity) {
                    // Both values are static and are read back by refreshSelectedItem to find the
                    // row to update.
                    selectedPosition = position;
                    NewHomeWorkActivity.teacherTaskId = entity.getTaskid();
                    if (BaseActivity.isNetworkAvailable(activity)){
                        markAsRead(entity, position);
                        activity.openHomeWork(entity);
                    }else {
                        // Offline, a row opens only if its questions for this user are already
                        // stored locally; otherwise a toast says there is no network.
                        if(!CheckUtil.isEmpty(BigQuestion.getAllList(entity.getTaskid(), Token.getInstance().userMsgModel.id))){
                            markAsRead(entity, position);
                            activity.openHomeWork(entity);
                        }else {
                            ToastUtil.toast("没有联网哦");
                        }

                    }

                }
            });
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
            View pinnedHeader = LayoutInflater.from(activity).inflate(R.layout.homework_listview_header_item_layout, listView, false);
            // The pinned header is inflated against the list without attaching it, and is set only
            // once, together with the adapter.
            listView.setPinnedHeader(pinnedHeader);
        }else {
            adapter.setHomeWorkList(homeWorkList);
            adapter.notifyDataSetChanged();
        }
    }

    private void markAsRead(HomeWorkListEntity entity, int position){
        // Only rows flagged new (isNew 1) are changed and saved. Both the passed entity and the
        // row at position are cleared, in case they are different objects.
        if(entity.getIsNew() ==1){
            entity.setIsNew(0);
            if(!CheckUtil.isEmpty(homeWorkList)  && position < homeWorkList.size()){
                homeWorkList.get(position).setIsNew(0);
            }
            HomeWorkListEntity.saveOrUpdateTeacherData(entity);
        }
    }

    private void stopRefreshing(){
        if (swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void requestHomeWorkList(final boolean b){
        Log.d("getHomeWorkData time" + System.currentTimeMillis());
        // Without a network nothing is sent, so an empty list stays empty until a later resume or
        // refresh.
        if (BaseActivity.isNetworkAvailable(activity)) {
            NetLoading.getInstance().getNewHomeWorkList(activity, b, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception error, int statusCode, String msg, boolean b) {
                    // A non-200 status, a model failing CheckCode or empty data leaves the list
                    // and the database untouched.
                    if (statusCode == 200) {
                        HomeWorkListEntity model = ModelParser.parseModel(msg, HomeWorkListEntity.class);
                        if (!CheckUtil.isEmpty(model) && model.CheckCode()) {
                            if(!CheckUtil.isEmpty(model.data)){
                                // The fetched groups are flattened into a new list, which
                                // saveHomeWorkList sets as homeWorkList. The shown list is left
                                // as it is, so a reply with no items keeps the current list.
                                List<HomeWorkListEntity> serverList = new ArrayList<>();
                                for (int i = 0; i < model.data.size(); i++) {
                                    if (!CheckUtil.isEmpty(model.data.get(i).getList())) {
                                        for (int j = 0; j < model.data.get(i).getList().size(); j++) {
                                            serverList.add(model.data.get(i).getList().get(j));
                                        }
                                    }
                                }
                                //数据更新，同步作业信息到sqlite
                                saveHomeWorkList(serverList);
                            }
                        }
                    }
                    // Runs for every reply, whatever its status, so a pull-to-refresh spinner
                    // always stops once this request answers.
                    stopRefreshing();
                    Log.d("requestSuccess1" + "  time" + System.currentTimeMillis());
                }
            });
        }
    }

    public void updateJoinClassHint(){
        // The key is the stored USER_ID_LOGIN value plus is_join_class, with default -1.
        // requestUserMsg writes 0 for no class and no school, 1 for a school without a class, and
        // 2 for a class. 0 and 1 show the banner with matching text; 2, -1 and any other value
        // hide it.
        int isJoinClass = PreferencesUtil.getPreferences((String)PreferencesUtil.getPreferences("USER_ID_LOGIN", "") + "is_join_class", -1).intValue();
        if(isJoinClass == 0){
            noJoinClassLayout.setVisibility(View.VISIBLE);
            joinClassText.setText("还没有加入班级哦，点击加入");
        }else if(isJoinClass == 1){
            noJoinClassLayout.setVisibility(View.VISIBLE);
            joinClassText.setText("班级未认证，点击认证");
        }else if(isJoinClass == 2){
            joinClassText.setText("");
            noJoinClassLayout.setVisibility(View.GONE);

        }else {
            noJoinClassLayout.setVisibility(View.GONE);
        }
    }

    public void requestUserMsg(){
        final String userId = (String) PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        if (BaseActivity.isNetworkAvailable(activity)){
            NetLoading.getInstance().getUserMsg(activity, userId, userLoginType, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int i, String s, boolean b) {
                    // Only a 200 reply changes anything. A class id of "0" shows the banner and
                    // picks status 0 or 1 by school id; any other class id stores 2 and hides it.
                    if(i == 200){
                        StudentMsg msg = ModelParser.parseModel(s, StudentMsg.class);
                        if(!CheckUtil.isEmpty(msg)){
                            if(!CheckUtil.isEmpty(msg.data)){
                                if(msg.data.getClassId().compareTo("0") ==0){
                                    noJoinClassLayout.setVisibility(View.VISIBLE);
                                    if(msg.data.getSchoolId().compareTo("0") ==0){
                                        joinClassText.setText("还没有加入班级哦，点击加入");
                                        PreferencesUtil.putPreferences(userId + "is_join_class", 0);
                                    }else {
                                        joinClassText.setText("班级未认证，点击认证");
                                        PreferencesUtil.putPreferences(userId + "is_join_class", 1);
                                    }
                                }else {
                                    PreferencesUtil.putPreferences(userId + "is_join_class", 2);
                                    noJoinClassLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Redraws the banner from the stored status. If the reply could not be
                        // parsed, the previously stored status is shown again.
                        updateJoinClassHint();
                    }
                }
            });
        }
    }

    private void initListeners(){
            listView.setOnTouchListener(new View.OnTouchListener() {
                // Keeps its last value while the list has no children.
                private boolean canRefresh = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 只有在ListView的滚动位置处于最顶端时下拉刷新才生效
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE:{
                            // Refresh is allowed only when row 0 is the first visible row and its
                            // top is exactly at the list's top, so the list is scrolled fully up.
                            if (listView != null && listView.getChildCount() > 0) {
                                boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                                boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                                canRefresh = firstItemVisible && topOfFirstItemVisible ? true : false;
                            }
                            // With an empty list the enabled state is left as it is, so a pull can
                            // still start a load.
                            if(!CheckUtil.isEmpty(homeWorkList)) {
                                swipeRefreshLayout.setEnabled(canRefresh);
                            }
                            break;
                        }
                    }
                    // Returning false leaves the touch to the list, so scrolling works as usual.
                    return false;
                }
            });
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    // Both the join status and the list are requested. The list request's callback
                    // stops the spinner; offline, it is stopped right here.
                    if (BaseActivity.isNetworkAvailable(activity)){
                            requestUserMsg();
                            requestHomeWorkList(false);
                    }else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }

    //从数据库刷新当前选中条目的完成状态，并更新adapter的列表
    public void refreshSelectedItem(){
        // selectOne can return several rows; the last one is used.
        List<HomeWorkListEntity> entityList = HomeWorkListEntity.selectOne(NewHomeWorkActivity.teacherTaskId);
        if(!CheckUtil.isEmpty(adapter) && !CheckUtil.isEmpty(entityList)){
            HomeWorkListEntity homeWorkListEntity = entityList.get(entityList.size()-1);
            // Progress is copied only if the row at selectedPosition still carries the same task
            // id, so a replaced or reordered list is not written to the wrong row. The adapter is
            // refreshed either way.
            if(!CheckUtil.isEmpty(homeWorkList)  && selectedPosition < homeWorkList.size()){
                if(homeWorkList.get(selectedPosition).getTaskid().compareTo(homeWorkListEntity.getTaskid()) ==0){
                    homeWorkList.get(selectedPosition).setCount_done(homeWorkListEntity.getCount_done());
                    homeWorkList.get(selectedPosition).setCount_all(homeWorkListEntity.getCount_all());
                    homeWorkList.get(selectedPosition).setChooseItem(homeWorkListEntity.getChooseItem());
                    homeWorkList.get(selectedPosition).setChooseSubItem(homeWorkListEntity.getChooseSubItem());
                }
                if(!CheckUtil.isEmpty(adapter)){
                    adapter.setHomeWorkList(homeWorkList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // All three must hold; userVisible comes from the base fragment. After one load, needsLoad
        // stops any further call from doing anything.
        if(viewCreated && userVisible && needsLoad){
            loadTeacherData();
            needsLoad = false;
        }
    }


}
