/*
 * Lists the practice units of the current book as an expandable list. Each unit's children come
 * from a map.xml that exists once the unit's zip has been downloaded. onCreate loads the stored
 * unit list by book id, fills children from local files, then asks the server for a fresh list,
 * saves it and reloads the local files. Clicks go through unitClickListener, which records
 * selectedUnit before a download starts. The download callback later reads selectedUnit in
 * onUnitDownloaded to decide which group gets the parsed children. Tapping a child loads that
 * section's data into practiceModel and opens PracticeSentenceActivity with the model as an extra.
 */
package com.nordaza.code.activity.practice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.BaseUnitActivity;
import com.nordaza.code.activity.practice.adapter.PracticeUnitAdapter;
import com.nordaza.code.activity.study.adapter.ListActionCallback;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Constants;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.PracticeUnitModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XExpandableListView;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习的课程列表页面
 */
public class PracticeUnitActivity extends BaseUnitActivity implements
		View.OnClickListener {
	private XExpandableListView expandableList = null;//页面中的课程列表
	private PracticeUnitAdapter unitAdapter = null;//配置课程列表适配器
	/**
	 * Shared between the click callbacks and onUnitDownloaded; only the most recent click is
	 * remembered, so a finished download is applied to whichever group was clicked last.
	 */
	private int selectedUnit = 0;// 最近点击课程的下标
	public PracticeModel practiceModel = new PracticeModel();//配置练习的数据源
    //单元点击监听
	private ListActionCallback unitClickListener = new ListActionCallback() {
		@Override
		//单元点击下载事件
		public void select(int groupPosition) {
			// selectedUnit tells onUnitDownloaded which group a finished download belongs to, so it
			// has to be set before the download starts.
			selectedUnit = groupPosition;
			// isDownload is 0 until loadLocalUnits or onUnitDownloaded finds a map.xml for the unit.
			if (practiceModel.practiceUnitModels.get(groupPosition)
					.getIsDownload() == 0) {
                // 未下载时先下载
				FileLoadInfo.downLoadUtilZip(
						PracticeUnitActivity.this,
						downloadCallback,
						1,
						groupPosition,
						practiceModel.practiceUnitModels.get(groupPosition).id,
						practiceModel.bookId,
						practiceModel.practiceUnitModels.get(groupPosition).name);
			} else {
				if (!CheckUtil.isEmpty(practiceModel.practiceUnitModels.get(
						groupPosition).getUnitXMLs())) {// 如果已下载展开或折叠列表
					// An already-downloaded unit toggles its own group and then closes any other
					// open group, so at most one group with children stays open.
					if (expandableList.isGroupExpanded(groupPosition)) {
						expandableList.collapseGroup(groupPosition);
					} else {
						expandableList.expandGroup(groupPosition);
					}
					collapseOtherGroups(groupPosition);
				}
			}
		}

		@Override
		public void move(int groupPosition, int childPosition) {
			selectedUnit = groupPosition;
		}

		// Starts a download regardless of isDownload, so an already-downloaded unit is fetched
		// again.
		@Override
		public void remove(int groupPosition) {// 课程单元下载
			selectedUnit = groupPosition;
			FileLoadInfo.downLoadUtilZip(
					PracticeUnitActivity.this,
					downloadCallback,
					1,
					groupPosition,
					practiceModel.practiceUnitModels.get(groupPosition).id,
					practiceModel.bookId,
					practiceModel.practiceUnitModels.get(groupPosition).name);
		}

		@Override
		public void swap(int groupPosition, int childPosition) {// 下级章节点击事件
			selectedUnit = groupPosition;
			Intent intent = new Intent(PracticeUnitActivity.this,
					PracticeSentenceActivity.class);
			// Builds the unit's folder name, for example book "12" and unit id 3 give
			// "curriculum_<applicationId>_book_12_exercise_unit_3/". loadLocalUnits uses the same
			// name without the trailing slash.
			practiceModel.PATH_DIR = "curriculum_"
					+ ServerConfig.getInstance().applicationId + "_book_"
					+ practiceModel.bookId + "_exercise_unit_"
					+ practiceModel.practiceUnitModels.get(groupPosition).getId() + "/";
			int practiceId = practiceModel.practiceUnitModels.get(groupPosition)
					.getUnitXMLs().get(childPosition).unitId;

			int sentenceId = practiceModel.practiceUnitModels
					.get(groupPosition).getUnitXMLs().get(childPosition).id;
            //将章节id保存到全局
			PreferencesUtil.putPreferences(Constants.PRACTICE_ID, practiceId); // 章节ID
			PreferencesUtil.putPreferences(Constants.PRACTICE_SENTENCE_ID, sentenceId); // 小节ID
            //加载指定小节的练习数据
			practiceModel.loadPracticeData(practiceModel.practiceUnitModels
					.get(groupPosition).getUnitXMLs().get(childPosition)
					.getId()
					+ "", practiceModel.practiceUnitModels.get(groupPosition)
					.getUnitXMLs().get(childPosition).getUrl());
			intent.putExtra(Constants.PRACTICE_MO_READING_UNIT, practiceModel);
			intent.putExtra(Constants.LOOKANDSAY_READING_UNIT_ITEM_SUB, childPosition);
            //小节的名称
			intent.putExtra(Constants.LOOKANDSAY_READING_UNITNAME,
					practiceModel.practiceUnitModels.get(groupPosition)
							.getUnitXMLs().get(childPosition).name);
			intent.putExtra(Constants.LOOKANDSAY_READING_UNIT_BOOKID,
					practiceModel.bookId);
			// 1108 is the request code, and onActivityResult checks the same number.
			startActivityForResult(intent, 1108);
		}

		@Override
		public void reset() {
			showBuyDialog();
		}

	};

	/**
	 * 切换列表数据源并刷新
	 */
	private void loadLocalUnits() {
		String pathDir = practiceModel.PATH_DIR;
		if (!CheckUtil.isEmpty(practiceModel)
				&& !CheckUtil.isEmpty(practiceModel.practiceUnitModels)) {
			// Only units whose map.xml parses into a non-empty list are changed. Their children
			// are replaced rather than appended, and they are marked downloaded. Units without a
			// local file keep what they had.
			for (int i = 0; i < practiceModel.practiceUnitModels.size(); i++) {
				String unitDir = "curriculum_"
						+ ServerConfig.getInstance().applicationId
						+ "_book_" + practiceModel.bookId + "_exercise_unit_"
						+ practiceModel.practiceUnitModels.get(i).getId();
				List<UnitXML> xmlDatas = UnitXML
						.getPracticeXMLData(unitDir + "/" + "map" + ".xml");
				if (!CheckUtil.isEmpty(xmlDatas)) {
					if (!CheckUtil.isEmpty(practiceModel.practiceUnitModels
							.get(i).unitXMLs)) {
						// 先清空子数据数组
						practiceModel.practiceUnitModels.get(i).unitXMLs
								.clear();
					}
					practiceModel.practiceUnitModels.get(i).unitXMLs
							.addAll(xmlDatas); // 加载指定课程的xml数据
					practiceModel.practiceUnitModels.get(i).isDownload = 1; // 章节已下载
				}
			}

			// Refreshes the existing adapter, or attaches the adapter field to the list if it is
			// not set.
			if (!CheckUtil.isEmpty(unitAdapter)) {
				unitAdapter.refresh();
			} else {
				expandableList.setAdapter(unitAdapter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		startBackgroundService();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pointread_titlebar_left_img) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_unit_activity);
		expandableList = (XExpandableListView) findViewById(R.id.choose_practice_exlist);
         // The stored list is read first so the screen has content before the network reply
         // arrives; fetchUnitList replaces it later.
         practiceModel.practiceUnitModels = PracticeUnitModel.getAllList(NetBookModel.getBookId() + "");
		unitAdapter = new PracticeUnitAdapter(this, unitClickListener);
		expandableList.setGroupIndicator(null);
		expandableList.setAdapter(unitAdapter);
		expandableList.setPullRefreshEnable(false);
		// 设置列表的折叠或展开监听事件
		ExpandableListView.OnGroupCollapseListener groupCollapse = new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				practiceModel.practiceUnitModels.get(groupPosition).isOpen = false;
			}
		};
		ExpandableListView.OnGroupExpandListener groupExpand = new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				practiceModel.practiceUnitModels.get(groupPosition).isOpen = true;
			}

		};
		expandableList.setOnGroupCollapseListener(groupCollapse);
		expandableList.setOnGroupExpandListener(groupExpand);

		// bookId must be set before loadLocalUnits and before any click, because both the folder
		// names and the download call use it.
		practiceModel.bookId=NetBookModel.getBookId()+"";   
		if (!CheckUtil.isEmpty(practiceModel.practiceUnitModels)) {
			loadLocalUnits();
		}

		// 请求接口
		fetchUnitList();

		// Assigned after fetchUnitList is called but still within onCreate, so it is set before
		// any user click can start a download.
		downloadCallback = new FileLoadInfo.DownLoadFileInterface() {

			@Override
			public void getUnitSencentdataMsg(String mapPath) {
				onUnitDownloaded(mapPath);
			}

			@Override
			public void dialogNetStatusDialog(Context mContext, String msg) {
				BaseActivity.showOkDialog(mContext, msg);
			}

			@Override
			public void fragmengSendBroadcast(ReadBook newerbook) {
			}
		};

	}

	@Override
	public void onUnitDownloaded(String mapPath) { // 请求数据完成后加载数据
		try {
			// mapPath is the unit folder passed by the download callback; the children are read
			// from map.xml inside it.
			List<UnitXML> xmlDatas = UnitXML.getPracticeXMLData(mapPath
					+ "/map.xml");
			if (!CheckUtil.isEmpty(xmlDatas)) {
				// Like loadLocalUnits, the children are cleared first, so a re-downloaded unit
				// does not get its children twice.
				practiceModel.practiceUnitModels.get(selectedUnit).unitXMLs.clear();
				practiceModel.practiceUnitModels.get(selectedUnit).unitXMLs
						.addAll(xmlDatas); // 加载指定课程的xml数据
				practiceModel.practiceUnitModels.get(selectedUnit).isDownload = 1; // 章节已下载
			}
			// The group is opened only if it actually has children; otherwise the adapter is just
			// refreshed.
			if (!CheckUtil
					.isEmpty(practiceModel.practiceUnitModels.get(selectedUnit)
							.getUnitXMLs())) {
				expandableList.expandGroup(selectedUnit);
				collapseOtherGroups(selectedUnit);
			}
			unitAdapter.refresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void initTitleBar() {
		setLeftTextResAndClick(R.string.group_study,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		setCenterText("小学英语进阶训练");
	}

	/**
	 * 获取课程列表数据
	 */
	private void fetchUnitList() {
		// The refresh indicator is started even when there is no network, in which case no request
		// is made.
		expandableList.startRefresh();
		if (isNetworkAvailable(this)) {// 判断网络
			PracticeUnitModel.updateUnitList(new RequestInfo.NetRequestCallback() {

				@Override
				public void requestSuccess(Exception error, int statusCode,
						String content, boolean iscache) {
					// After onDestroy sets practiceModel to null, a late reply is ignored.
					if (practiceModel == null) {
						return;
					}

					PracticeUnitModel scm = ModelParser.parseModel(content,
							PracticeUnitModel.class);
					if (statusCode == 200 && !CheckUtil.isEmpty(scm)
							&& scm.CheckCode()) {
						if (!CheckUtil.isEmpty(scm) && !CheckUtil.isEmpty(scm.data) && !CheckUtil.isEmpty(scm.data.list)) {
							// A non-empty list is cleared and refilled in place; a null or empty
							// one is replaced with a new list. The server list is also saved to
							// the database before the children are reloaded from local files.
							if (!CheckUtil.isEmpty(practiceModel.practiceUnitModels)) {
								practiceModel.practiceUnitModels.clear();
							} else {
								practiceModel.practiceUnitModels = new ArrayList<PracticeUnitModel>();
							}
							practiceModel.practiceUnitModels.addAll(scm.data.list);
							PracticeUnitModel.switchSaveVersion(scm.data.list);
                            //存入数据库
                            PracticeUnitModel.saveOrUpdateList(scm.data.list);
							loadLocalUnits();
						}

					} else {
						// Reached on a non-200 status, an unparsable body or a failed CheckCode;
						// an empty list with a good code shows nothing.
						ToastUtil.toast("返回课本信息失败，请稍候再试");
					}
				}
			});
		}
	}

	/**
	 * 折叠其它的列表
	 */
	private void collapseOtherGroups(int groupPosition) {
		for (int i = 0; i < practiceModel.practiceUnitModels.size(); i++) {
			if (expandableList.isGroupExpanded(i) && i != groupPosition) {
				// Groups without children are left as they are.
				if (!CheckUtil.isEmpty(practiceModel.practiceUnitModels.get(i)
						.getUnitXMLs())) {
					expandableList.collapseGroup(i);
				}
			}
		}
	}

	/** 第一次进来视为true */
	private boolean isFirstResume = true;

	@Override
	public void onResume() {
		super.onResume();
		// The first resume comes right after onCreate has set the adapter, so only later resumes
		// refresh the list, for example after returning from a section.
		if (isFirstResume) {
			isFirstResume = false;
		} else {
			unitAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		practiceModel = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode. The list is reloaded only when it equals 1108 and the
		// INTENT_RESULT_BACK extra is true.
		switch (resultCode) {
		case 1108:
			boolean isback = data.getBooleanExtra("INTENT_RESULT_BACK", false);
			if (isback) {
				loadLocalUnits();
			}
			break;
		default:
			break;
		}
	}

}
