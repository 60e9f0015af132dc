/*
 * Shows the signed-in student's homework as a list with a pinned section header. The list comes
 * from the network when it is reachable and from the local store otherwise. Server entries are
 * flattened from their groups, merged with the locally stored per-task state, written back, and
 * bound to one adapter that is created on the first bind and refreshed after that. A banner that
 * asks the user to join or verify a class is driven by a per-user preference, which
 * checkJoinClassStatus rewrites from the server. Results from the join-class, homework, report and
 * book screens arrive in onActivityResult, which either patches one row or reloads the list.
 */
package com.nordaza.code.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.BaseUnitActivity;
import com.nordaza.code.activity.homework.adapter.HomeWorkListAdapter;
import com.nordaza.code.activity.homework.view.PinnedHeaderListView;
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

/**
 * 作业列表
 */
public class HomeWorkListAcitvity extends BaseUnitActivity implements View.OnClickListener {

	private PinnedHeaderListView listView = null;
	/**
	 * The list currently shown. It is replaced by loadLocalData, the network callback and
	 * bindList, and markAsRead and onActivityResult index into it with the clicked position.
	 */
	private List<HomeWorkListEntity> homeWorkList = null;
	private HomeWorkListEntity currentEntity = null;
	private LinearLayout noJoinClassLayout = null;
	private TextView joinClassTv = null;
	private PinnedHeaderListView.PinnedHeaderAdapter sectionHeader = null;
	private int loginType = 1;
	private HomeWorkListAdapter adapter = null;
	/**
	 * Snapshot of the locally stored entries, read in bindList so that local progress can be
	 * carried over to freshly downloaded entries.
	 */
	private List<HomeWorkListEntity> savedHomeWorkList = null;
	/**
	 * True while the list comes from the local store, which makes bindList skip the merge and
	 * save. Only a successful network parse clears it.
	 */
	private boolean loadingLocal = false;
	/**
	 * When true, onResume shows a one-time popup and then clears the flag.
	 */
	private boolean showJoinSuccess = false;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private View contentView = null;

	/**
	 * Static, so the clicked row outlives this activity instance. onActivityResult uses it for
	 * requests 1002 and 1004 to find the row to patch or the task to report.
	 */
	private static int selectedPosition = 0;
	private static String selectedTaskId = "";
	/**
	 * Grows a view vertically from zero to full height, pivoting on its centre.
	 */
	Animation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
	 * exits.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScaledContentViewOnly(R.layout.homework_list_activity);
		// Login type, defaulting to 1, which checkJoinClassStatus passes to the user-info request.
		loginType = (Integer) PreferencesUtil.getPreferences("USER_LOGIN", 1);
		messageHandler = new MessageHandler();
		Log.d("time" + System.currentTimeMillis());
		String userId = Token.getInstance().userMsgModel.id;
		// Must run after the layout is set, because it looks up views by id.
		initViews();
	}
	
	/**
	 * When true, back needs a double press and ends the process. When false, a single back press
	 * just finishes this screen.
	 */
	public boolean exitOnBack = true;

	@Override
	public void onResume() {
		super.onResume();
		if (showJoinSuccess) {
			showPopupAndDismissLater(HomeWorkListAcitvity.this, "成功加入班级", contentView);
			showJoinSuccess = false;
		}
		// Re-reads the stored join status on every resume, so a status saved while another screen
		// was in front is shown.
		updateJoinClassView();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		contentView = findViewById(R.id.homework_list_view);

		noJoinClassLayout = (LinearLayout) findViewById(R.id.homework_list_no_join_class_layout);
		// Hidden until updateJoinClassView decides from the stored status.
		noJoinClassLayout.setVisibility(View.GONE);
		joinClassTv = (TextView) findViewById(R.id.homework_list_join_class_tv);
		joinClassTv.setOnClickListener(this);
		listView = (PinnedHeaderListView) findViewById(R.id.homework_list_listview);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.homework_list_swiperefresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.score_blue);
		swipeRefreshLayout.setEnabled(true);
		// Listeners are installed before the first request, so the refresh gate is in place when
		// the list fills.
		initListeners();
		updateJoinClassView();
		// true lets the first load use a cached response.
		requestHomeWorkList(true);
	}

	/**
	 * 更新提示界面（提醒加入班级）
	 */
	private void updateJoinClassView() {
		// The key is the stored user id plus "is_join_class", so each user keeps a separate
		// status. A missing value reads as -1 and falls to default, which hides the banner.
		String key = (String) PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		int isJoinClass = (Integer) PreferencesUtil.getPreferences(key
				+ "is_join_class", -1);
		switch (isJoinClass) {
		case 0:// 0表示没有加入班级
			noJoinClassLayout.setVisibility(View.VISIBLE);
			joinClassTv.setText("还没有加入班级哦，点击加入");
			break;
		case 1:// 有学校，班级未认证
			noJoinClassLayout.setVisibility(View.VISIBLE);
			joinClassTv.setText("班级未认证，点击认证");
			break;
		case 2:// 有班级
			joinClassTv.setText("");
			noJoinClassLayout.setVisibility(View.GONE);
			break;
		default:
			noJoinClassLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Marks the data as local, so bindList shows the stored entries as they are, without
	 * re-stamping, merging or saving them.
	 */
	private void loadLocalData() {
		loadingLocal = true;
		homeWorkList = HomeWorkListEntity.getAllList();
		bindList(homeWorkList);
	}

	/**
	 * 请求作业列表
	 * 
	 * @param canUseCache
	 *            true时，如果发现有缓存会使用缓存
	 */
	public void requestHomeWorkList(boolean canUseCache) {
        Log.d("getHomeWorkData time" + System.currentTimeMillis());
		// Offline goes straight to the local store. A refresh spinner is then stopped by bindList.
		if (!isNetworkAvailable(this)) {
			loadingLocal = true;
			loadLocalData();
			
		} else {
			
			NetLoading.getInstance().getNewHomeWorkList(this, canUseCache,
					new RequestInfo.NetRequestCallback() {
						@Override
						public void requestSuccess(Exception e,
								int responseCode, String jsonResult,
								boolean isCache) {
                            Log.d("requestSuccess 0 time" + System.currentTimeMillis());
							// Any non-200 response, a failed check code or empty data falls back
							// to the local store.
							if (responseCode == 200) {
								HomeWorkListEntity entity = ModelParser.parseModel(
										jsonResult, HomeWorkListEntity.class);
								// The server returns groups, each with its own list, and these are
								// flattened in order. For example, groups of 2, 0 and 3 entries
								// give a list of 5, and the empty group is skipped.
								if (entity.CheckCode() && !CheckUtil.isEmpty(entity.data)) {
									homeWorkList = new ArrayList<HomeWorkListEntity>();
									for (int i = 0; i < entity.data.size(); i++) {
										if(!CheckUtil.isEmpty(entity.data.get(i).getList())) {
											for (int j = 0; j < entity.data.get(i).getList().size(); j++) {
												homeWorkList.add(entity.data.get(i).getList().get(j));
											}
										}
									}
									// Cleared before binding, so bindList runs the merge and save
									// for network data.
									loadingLocal = false;
									bindList(homeWorkList);
								} else {
									loadLocalData();
									
								}
							} else {
								loadLocalData();
							}
                            Log.d("requestSuccess1  time" + System.currentTimeMillis());
						}
					});
		}
	}

	private void initListeners() {
		// On down, up or move, refresh is allowed only when adapter position 0 is first and its
		// top is at 0. If the first row's top is -12 px, refresh is disabled. With no children,
		// the previous canRefresh is reused.
		listView.setOnTouchListener(new View.OnTouchListener() {
			boolean canRefresh = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					if (listView != null && listView.getChildCount() > 0) {
						boolean firstVisibleItem = listView
								.getFirstVisiblePosition() == 0;
						boolean fisrtVisibleItemOnTop = listView
								.getChildAt(0).getTop() == 0;
						canRefresh = firstVisibleItem && fisrtVisibleItemOnTop;
					}
					swipeRefreshLayout.setEnabled(canRefresh);
				}
				// Returning false leaves the event to the list, so scrolling still works.
				return false;
			}
		});

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						swipeRefreshLayout.setRefreshing(true);
						// Offline stops the spinner at once. Online, both branches of the request
						// callback end in bindList, which stops it.
						if (isNetworkAvailable(HomeWorkListAcitvity.this)) {
							checkJoinClassStatus();
							// false skips the cache so the pull gets fresh data.
							requestHomeWorkList(false);
							
						} else {
							swipeRefreshLayout.setRefreshing(false);
							
						}
					}
				});
	}

	/**
	 * 查询加入班级状态
	 */
	public void checkJoinClassStatus() {
		final String key = (String) PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		if (isNetworkAvailable(this)) {
			NetLoading.getInstance().getUserMsg(this, key, loginType,
					new RequestInfo.NetRequestCallback() {

						@Override
						public void requestSuccess(Exception e,
								int responseCode, String jsonResult,
								boolean isCache) {
							if (responseCode == 200) {
								StudentMsg reStudentMsg = ModelParser.parseModel(
										jsonResult, StudentMsg.class);

								// An empty response or data leaves both the stored status and the
								// banner unchanged.
								if (CheckUtil.isEmpty(reStudentMsg)
										|| CheckUtil.isEmpty(reStudentMsg.data)) {
									return;
								}
								// A classId of "0" means no class. The schoolId then picks status
								// 1 or 0. These values match the cases read by
								// updateJoinClassView.
								if (reStudentMsg.data.getClassId().compareTo("0") != 0) {
									PreferencesUtil.putPreferences(key + "is_join_class",2);
									noJoinClassLayout.setVisibility(View.GONE);
								} else {
									noJoinClassLayout.setVisibility(View.VISIBLE);
									if (reStudentMsg.data.getSchoolId().compareTo("0") != 0) {
										joinClassTv.setText("班级未认证，点击认证");
										PreferencesUtil.putPreferences(key + "is_join_class",1);
									} else {
										joinClassTv.setText("还没有加入班级哦，点击加入");
										PreferencesUtil.putPreferences(key + "is_join_class",0);
									}
								}
							}
						}
					});

		}
	}

	/**
	 * A null list does nothing except stop the refresh spinner.
	 */
	private void bindList(List<HomeWorkListEntity> homeWorkModelList) {
		if (homeWorkModelList != null) {
			if (!loadingLocal) {
				// 设置学生与教材信息
				for (int i = 0; i < homeWorkModelList.size(); i++) {
					// Each entry is stamped with the current student id and book id. Together with
					// the task id, these form the key used to match stored entries below.
					homeWorkModelList.get(i).setStudentId(Token.getInstance().userMsgModel.id);
					homeWorkModelList.get(i).setBookID(String.valueOf(HomeWorkBookModel.getBookId()));
				}

                savedHomeWorkList = HomeWorkListEntity.getAllList();
				if (!CheckUtil.isEmpty(savedHomeWorkList)) {
					for (int i = 0; i < savedHomeWorkList.size(); i++) {
						for (int j = 0; j < homeWorkModelList.size(); j++) {
							// Matching on student, book and task id copies the new flag, progress
							// counts and chosen item and sub-item from the stored entry. This is a
							// nested scan of stored times fresh entries.
							if ((savedHomeWorkList.get(i).getStudentId().compareTo(
									homeWorkModelList.get(j).getStudentId()) == 0) &&
									(savedHomeWorkList.get(i).getBookID().compareTo(
											homeWorkModelList.get(j).getBookID())==0)&&
									(savedHomeWorkList.get(i).getTaskid().compareTo(
											homeWorkModelList.get(j).getTaskid()) == 0)) {
								homeWorkModelList.get(j).setIsNew(savedHomeWorkList.get(i).getIsNew());
								homeWorkModelList.get(j).setCount_done(savedHomeWorkList.get(i).getCount_done());
								homeWorkModelList.get(j).setCount_all(savedHomeWorkList.get(i).getCount_all());
								homeWorkModelList.get(j).setChooseItem(savedHomeWorkList.get(i).getChooseItem());
								// When has_done differs between stored and fresh, the task's
								// locally stored questions for that student are deleted.
								if(savedHomeWorkList.get(i).getHas_done().compareTo(homeWorkModelList.get(j).getHas_done())
										!=0) {
									BigQuestion.deleteTask(savedHomeWorkList.get(i).getTaskid(),
											savedHomeWorkList.get(i).getStudentId());//删除本地缓存
								}
								homeWorkModelList.get(j).setChooseSubItem(savedHomeWorkList.get(i).getChooseSubItem());
							}
						}
					}
				}
                // The merged list becomes the shown list, and each entry is saved or updated
                // locally.
                this.homeWorkList = homeWorkModelList;

                for (HomeWorkListEntity homeWorkListEntity : homeWorkList) {
                    HomeWorkListEntity.saveOrUpdate(homeWorkListEntity);
                }
			}
            Log.d("setListAdapter  time" + System.currentTimeMillis());
			// The first bind creates the adapter, also uses it as the scroll listener, and
			// inflates the pinned header. Later binds hand the new list to that same adapter.
			if (CheckUtil.isEmpty(adapter)) {
                adapter = new HomeWorkListAdapter(HomeWorkListAcitvity.this,
                        homeWorkList, new HomeWorkListAdapter.OnHomeWorkClickListener() {
							@Override
							public void onItemClick(int position, HomeWorkListEntity homeWorkModel) {
								// Records the row in the static fields before opening it. Offline,
								// a task opens only if its questions are stored locally for the
								// current user; otherwise a toast is shown.
								selectedPosition = position;
								selectedTaskId = homeWorkModel.getTaskid();
								if (isNetworkAvailable(HomeWorkListAcitvity.this)) {
									markAsRead(homeWorkModel, position);
									openHomeWork(homeWorkModel);
								} else {
                                    if(!CheckUtil.isEmpty(BigQuestion.getAllList(homeWorkModel.getTaskid(),Token.getInstance().userMsgModel.id))
                                        ) {
                                        markAsRead(homeWorkModel, position);
                                        openHomeWork(homeWorkModel);
                                    }else{
									ToastUtil.toast("没有联网哦");
                                    }
								}
							}
						});
				listView.setAdapter(adapter);
				listView.setOnScrollListener(adapter);
				View pinnedView = getLayoutInflater().inflate(
						R.layout.homework_listview_header_item_layout,
						listView, false);
				listView.setPinnedHeader(pinnedView);
			} else {
				adapter.setHomeWorkList(homeWorkModelList);
				adapter.notifyDataSetChanged();
			}
		}
		// Ends a pull-to-refresh after any bind, including a bind from local data.
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
        Log.d("setListAdapter 1 time" + System.currentTimeMillis());
	}

	/**
	 * 将作业设为已读
	 * 
	 * @param homeWorkModel
	 *            作业数据
	 * @param position
	 *            点击的索引
	 */
	private void markAsRead(HomeWorkListEntity homeWorkModel, int position) {
		// Acts only on entries flagged 1. It also clears the flag on the entry at the same index
		// in homeWorkList, with a bounds check, and then persists the change.
		if (homeWorkModel.getIsNew() == 1) {
			homeWorkModel.setIsNew(0);
			if (!CheckUtil.isEmpty(homeWorkList)
					&& position < homeWorkList.size()) {
				homeWorkList.get(position).setIsNew(0);
			}
			HomeWorkListEntity.saveOrUpdate(homeWorkModel);
		}
	}

	/**
	 * 打开作业
	 * 
	 * @param homeWorkModel
	 *            作业数据
	 */
	private void openHomeWork(HomeWorkListEntity homeWorkModel) {
		Intent intent = null;
		// 已做过
		if (!CheckUtil.isEmpty(homeWorkModel)
				&& homeWorkModel.getIsDoWorkReDo()) {
			// Tasks reported as already done open the report screen without waiting for a result.
			intent = new Intent(HomeWorkListAcitvity.this,
                    HomeWorkReportActivity.class);
			intent.putExtra("homework_task_id", homeWorkModel.getTaskid());
			startActivity(intent);
		} else {
			// Other tasks open the homework screen with the task id and the whole entry. Request
			// code 1002 lets onActivityResult patch the row's progress on return.
			intent = new Intent(HomeWorkListAcitvity.this,
                    HomeWorkActivity.class);
			intent.putExtra("homework_task_id", homeWorkModel.getTaskid());
            intent.putExtra("HomeWorkActivity_put",homeWorkModel);
			startActivityForResult(intent, 1002);
			
		}
	}

	@Override
	protected void initTitleBar() {
		setCenterText("作业");
		// Book changes return under request code 1300, which reloads the list.
		setRightTextAndClick("更换教材", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeWorkListAcitvity.this,
                        ChooseHomeWorkBookActivity.class);
				startActivityForResult(intent,1300);
			}
		});
	}

	@Override
	public void onUnitDownloaded(String title) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homework_list_join_class_tv) {
			Intent intent = new Intent(HomeWorkListAcitvity.this,
					HomeWorkJoinClassActivity.class);
			// The join screen returns under request code 1000.
			startActivityForResult(intent, 1000);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			// Result 1001 with the back flag confirms the join. The banner is hidden and the list
			// reloaded, with the cache allowed.
			if (resultCode == 1001) {
				boolean isBack = data.getBooleanExtra(
						"INTENT_RESULT_BACK", false);
				if (isBack) {
					showJoinSuccess = false;

					ToastUtil.toast("成功加入班级");
					noJoinClassLayout.setVisibility(View.GONE);
					requestHomeWorkList(true);
				}
			}
		} else if (requestCode == 1002) {
			if (resultCode == 1002) {
				boolean isBack = data.getBooleanExtra(
						"INTENT_RESULT_BACK", false);
				if (isBack) {
                        // Re-reads the stored entry for the clicked task. Progress is copied into
                        // the row at selectedPosition only if that row still has the same task id,
                        // which guards against the list changing order while away.
                        List<HomeWorkListEntity> imgHomeWorkList = HomeWorkListEntity.selectOne(selectedTaskId);
                        if(!CheckUtil.isEmpty(adapter)&&!CheckUtil.isEmpty(imgHomeWorkList)) {
                            HomeWorkListEntity homeWorkListEntity = imgHomeWorkList.get(0);
                            if(!CheckUtil.isEmpty(homeWorkList)&&selectedPosition<homeWorkList.size()) {
                                if(homeWorkList.get(selectedPosition).getTaskid().compareTo(homeWorkListEntity.getTaskid())==0) {
                                    homeWorkList.get(selectedPosition).setCount_done(homeWorkListEntity.getCount_done());
                                    homeWorkList.get(selectedPosition).setCount_all(homeWorkListEntity.getCount_all());
                                    homeWorkList.get(selectedPosition).setChooseItem(homeWorkListEntity.getChooseItem());
                                    homeWorkList.get(selectedPosition).setChooseSubItem(homeWorkListEntity.getChooseSubItem());
                                }
                                if(!CheckUtil.isEmpty(adapter)) {
                                    adapter.setHomeWorkList(homeWorkList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                }
			}else if(resultCode == 1004) {
                boolean isBack = data.getBooleanExtra(
                        "INTENT_RESULT_BACK", false);
                if (isBack) {
                    Intent intent = new Intent(HomeWorkListAcitvity.this,
                            HomeWorkReportActivity.class);
                    intent.putExtra("homework_task_id", selectedTaskId);
                    startActivityForResult(intent,3001);
                }
            }
		}else if(requestCode == 3001) {
            // Any return from the report screen reloads the list.
            requestHomeWorkList(true);
        } else if(requestCode == 1300){//更换教材
            if (resultCode == 1300) {
                boolean isBack = data.getBooleanExtra(
                        "INTENT_RESULT_BACK", false);
                if (isBack) {
                    requestHomeWorkList(true);
                }
            }
        }
	}

	/**
	 * 是否退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 ignores auto-repeat from a held key. Presses at t=0 and t=1500 ms
		// exit; presses at t=0 and t=2500 ms show the hint again. The event is consumed either
		// way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (exitOnBack) { // 是否退出应用
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastUtil.toast(getResources().getString(R.string.exit_info));
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
