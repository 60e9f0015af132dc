/*
 * Shows the user's report list with pull-to-refresh and an empty-state view. Loading starts from
 * onResume whenever the selected book id differs from the one last loaded, and from the refresh
 * gesture. Both paths go through loadReports, which either warns that there is no network or calls
 * fetchReports. A good response is flattened into one list and handed to an adapter created on
 * first use, while failed or empty responses switch back to the empty view. The back key needs a
 * second press within two seconds before it exits the whole process.
 */
package com.nordaza.code.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.report.adapter.ReportListAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbz1l.R;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
	public static final String ACTION_CHANGE_PAGE_REPORT = "action_change_page_report";
	private XListView reportList = null;
	private ReportListAdapter reportAdapter = null;
	private LinearLayout noScoreLayout = null;
	private List<ReportList> reportItems = new ArrayList<>();
	private ReportList reportData = null;
	private ImageView noScoreImage = null;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	/**
	 * Stays 1 unless the login preference says otherwise; the value 2 turns off loading and
	 * refresh.
	 */
	private int userType = 1;
	private TextView noScoreMessage;
	/**
	 * Time of the back press that showed the exit toast; 0 means no press yet.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Static, so it outlives a single instance; onCreate clears it so a new instance always loads
	 * on its first resume.
	 */
	private static String lastBookId = "";
	/**
	 * 是否启用点击后退按钮退出应用.
	 */
	public boolean exitConfirmEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScaledContentViewOnly(R.layout.report_layout);

		userType = PreferencesUtil.getPreferences("USER_LOGIN", 1);
		lastBookId = "";
		initViews();
	}

	// Collects the items of every sub-list into one flat list.
	private List<ReportList> flattenReports(List<ReportList> listEntities) {
		List<ReportList> resultListEntity = new ArrayList<ReportList>();
		for (int i = 0; i < listEntities.size(); i++) {
			if (!CheckUtil.isEmpty(listEntities.get(i).getList())) {
				for (ReportList info : listEntities.get(i).getList()) {
					resultListEntity.add(info);
				}
			}
		}
		return resultListEntity;
	}

	private void initViews() {
		noScoreMessage = (TextView) findViewById(R.id.report_noscore_msg_tv);
		noScoreLayout = (LinearLayout) findViewById(R.id.report_noscore_layout);
		reportList = (XListView) findViewById(R.id.report_listview);
		noScoreImage = (ImageView) findViewById(R.id.report_noscore_layout_img);

		noScoreImage.setImageResource(R.mipmap.icon_noreport);
		reportList.setPullLoadEnable(false);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.report_swiperefersh);
		swipeRefreshLayout
				.setColorSchemeResources(R.color.score_blue);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Type 2 stops the spinner at once and never loads; other types refresh without
				// force.
				if (!CheckUtil.isEmpty(userType)
						&& userType == 2) {
					swipeRefreshLayout.setRefreshing(false);
				} else {
					swipeRefreshLayout.setRefreshing(true);
					loadReports(false);
				}
			}
		});
		// The empty view stays until the first non-empty result arrives.
		noScoreLayout.setVisibility(View.VISIBLE);
		reportList.setVisibility(View.GONE);
	}

	/**
	 * 加载报告数据, 无网络时给出提示
	 */
	public void loadReports(boolean force) {
		// When offline, rows already loaded stay on screen and only an empty list falls back to
		// the empty view. The spinner is stopped either way, because no request callback will
		// come.
		if (BaseActivity.isNetworkAvailable(this)) {
			fetchReports(force);
		} else {
			if (CheckUtil.isEmpty(reportItems)) { // show the empty view if nothing has been loaded
				noScoreLayout.setVisibility(View.VISIBLE);
				reportList.setVisibility(View.GONE);
			}
			DialogManager.getInstance().showNoContentHint(
					this,
					true,
					null,
					"无网络题型",
					"没有网络哦,\n请打开网络吧!",
					"知道了",
					new DialogManager.OkCancelListener() {

						@Override
						public void clickOk(String feedBackContent) {
						}

						@Override
						public void clickCancel() {
						}
					});
			stopRefresh();
		}
	}

	private void showReports(List<ReportList> listEntities) {
		// The first successful load builds the adapter through setupAdapter. Later loads reuse it
		// and only swap its rows, falling back to the empty view when flattening leaves nothing.
		reportItems = flattenReports(listEntities);
		if (!CheckUtil.isEmpty(reportAdapter)) {
			if (!CheckUtil.isEmpty(reportItems)){
				reportList.setVisibility(View.VISIBLE);
				noScoreLayout.setVisibility(View.GONE);
				reportAdapter.setReports(reportItems);
				reportAdapter.notifyDataSetChanged();
			} else {
				reportList.setVisibility(View.GONE);
				noScoreLayout.setVisibility(View.VISIBLE);
			}
		} else {
			setupAdapter(reportItems);
		}
	}

	public void setupAdapter(List<ReportList> reportEntities) {
		reportAdapter = new ReportListAdapter(this,
				new ReportListAdapter.ReportItemListener() {

					@Override
					public void onItemAction(int actionCode) {
					}

					@Override
					public void onItemSecondaryAction(int actionCode) {

					}
				});

		if (!CheckUtil.isEmpty(reportEntities)) {
			reportList.setVisibility(View.VISIBLE);
			noScoreLayout.setVisibility(View.GONE);
			reportAdapter.setReports(reportEntities);
			reportList.setAdapter(reportAdapter);
		} else {
			// attached empty, so the rows of a later load show
			reportList.setAdapter(reportAdapter);
			reportList.setVisibility(View.GONE);
			noScoreLayout.setVisibility(View.VISIBLE);
		}
	}

	private void stopRefresh() {
		// Checks that the layout exists and is refreshing before touching it, so every result path
		// can call it.
		if (!CheckUtil.isEmpty(swipeRefreshLayout)) {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	private void fetchReports(boolean force) {
		// force is passed on unchanged: onResume sends true after a book change, and the refresh
		// gesture sends false.
		NetLoading.getInstance().getNewReportData(ReportActivity.this, force,
				new RequestInfo.NetRequestCallback() {
					@Override
					public void requestSuccess(Exception e, int statusCode,
							String data, boolean fromCache) {
						try {
							// Only a 200 status with a parsable body whose code check passes and
							// whose data is non-empty reaches showReports; any other status or
							// body shows the empty view. An exception anywhere here is logged and
							// only stops the spinner, leaving the views as they were.
							if (statusCode == 200) {
								reportData = ModelParser.parseModel(data,
										ReportList.class);
								if (!CheckUtil.isEmpty(reportData)
										&& reportData.CheckCode()
										&& !CheckUtil.isEmpty(reportData.data)) {
									showReports(reportData.data);
								} else {
									reportList.setVisibility(View.GONE);
									noScoreLayout.setVisibility(View.VISIBLE);
								}
								stopRefresh();
							} else {
								stopRefresh();
								reportList.setVisibility(View.GONE);
								noScoreLayout.setVisibility(View.VISIBLE);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							stopRefresh();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!CheckUtil.isEmpty(userType)) {
			if (userType == 2) {
				// Type 2 only gets a fixed message and never loads reports.
				noScoreMessage.setText("教师用户暂时没有听说报告哦");
			} else {
				// Example: if the last loaded id was "12" and the current one is "15", lastBookId
				// becomes "15" and a forced load runs; resuming again with "15" loads nothing.
				String thisBookId = "" + NetBookModel.getBookId();
				noScoreMessage
						.setText("听或读完整活动内容（如Listen, point and say.）才有报告哦");
				if (!CheckUtil.isEmpty(thisBookId)
						&& thisBookId.compareTo(lastBookId) != 0) {
					lastBookId = thisBookId;
					loadReports(true);
				}
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initTitleBar() {
		setCenterText(getString(R.string.group_report));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back event is handled here; held-key repeats and all other
		// keys go to the default handling.
		boolean resultCode = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (exitConfirmEnabled) {
				// Example: a press at 10000 ms shows the toast and stores 10000. Another press at
				// 11500 is within 2000 ms, so the activity finishes and System.exit ends the
				// process. A press at 12500 instead shows the toast again and restarts the window.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastUtil.toast(
							getResources().getString(R.string.exit_info));
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
			} else {
				// With confirmation off, one press finishes only this activity.
				finish();
			}
		} else {
			resultCode = super.onKeyDown(keyCode, event);
		}

		return resultCode;
	}
}
