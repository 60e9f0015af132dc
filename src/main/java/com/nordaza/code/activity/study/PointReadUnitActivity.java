/*
 * Lists the units of the current book as expandable groups whose children are sections read from
 * each unit's map.xml in local storage. Tapping a unit checks whether it is free, whether the book
 * costs nothing or whether it was bought; otherwise the payment page opens. An allowed unit
 * expands when its files are present and its version matches the stored one; if not, its zip is
 * downloaded and onUnitDownloaded fills in its sections and records the version. Tapping a section
 * either plays a video or loads its cover, saves the section and unit ids to preferences and opens
 * PointReadActivity.
 */
package com.nordaza.code.activity.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.study.adapter.ListActionCallback;
import com.nordaza.code.activity.study.adapter.PointReadAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XExpandableListView;
import com.nordaza.xbz1l.R;

import java.util.List;

/**
 * 指读课选择单元的页面
 * 
 */
public class PointReadUnitActivity extends StudyBaseActivity implements View.OnClickListener{

	private XExpandableListView unitListView = null;
	private PointReadAdapter unitAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_pointread_unit);
		countUp2(PointReadUnitActivity.this, NetBookModel.getBookId() + "", "1");
		
		unitListView = (XExpandableListView) findViewById(R.id.choose_pointread_exlist);
		
		// Units of the current book from the local table; loadUnitData then adds the sections
		// found on disk.
		units = NetUnitModel.getAllList(NetBookModel.getBookId() + "");
		
		restoreChooseBook();
		
		// These listeners keep each unit's isOpen flag matching the list's expanded state.
		ExpandableListView.OnGroupCollapseListener groupCollapse = new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				units.get(groupPosition).isOpen = false;
			}
		};

		ExpandableListView.OnGroupExpandListener groupExpand = new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				units.get(groupPosition).isOpen = true;
			}
		};
		unitListView.setOnGroupCollapseListener(groupCollapse);
		unitListView.setOnGroupExpandListener(groupExpand);
		unitListView.setPullRefreshEnable(false);
		if(!CheckUtil.isEmpty(units)){
			loadUnitData();
		}
		
		refreshUnits();// 刷新单元状态
		
		allowsDownload();// 标志大图是否可下载
		
		// Set after the list is built; it is only used once a tap starts a download.
		downloadCallback= new FileLoadInfo.DownLoadFileInterface() {

			@Override
			public void getUnitSencentdataMsg(String unitfile) {
				onUnitDownloaded(unitfile);
			}

			@Override
			public void fragmengSendBroadcast(ReadBook item) {
				
			}

			@Override
			public void dialogNetStatusDialog(Context act, String message) {
				showOkDialog(act, message);
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新单元
		if (hasResumed) {
			if(!CheckUtil.isEmpty(unitAdapter)){
				unitAdapter.notifyDataSetChanged();
			}
		} else {
			hasResumed = true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pointread_titlebar_left_img:
			finish();
			break;		
		}
	}
	
	@Override
	public void onUnitDownloaded(String unitfile){//获取单元列表
		// Any exception here is printed and not rethrown.
		try {
			// Works on the unit in selectedGroup, which the tap that started the download set.
			List<UnitXML> xmls = UnitXML.getMapXMLData(unitfile + "/map.xml");
			if (!CheckUtil.isEmpty(xmls)) {
				// Replaces any sections already held for this unit with the newly loaded ones.
				units.get(selectedGroup).unitXMLs.clear();
				units.get(selectedGroup).unitXMLs.addAll(xmls);
				units.get(selectedGroup).isDownload=1;//判断下载成功
			}

			// Opens the unit only when it has sections, and closes the other groups that have
			// sections.
			if (!CheckUtil.isEmpty(units.get(selectedGroup).getUnitXMLs())) {
				unitListView.expandGroup(selectedGroup);
				collapseOtherGroups(selectedGroup);
			}
			// Marks the stored version as current so the next tap opens the unit instead of
			// downloading it again; the unit is then saved and the adapter refreshed.
			units.get(selectedGroup).oldversion=units.get(selectedGroup).version;//设置为最新下载的版本
			NetUnitModel unit = units.get(selectedGroup);
			NetUnitModel.saveOrUpdate(units.get(selectedGroup));
			unitAdapter.setUnits(units);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void initTitleBar() {
		findViewById(R.id.pointread_titlebar_left_img).setOnClickListener(this);
	}

	@Override
	protected void loadUnitData() {
		for (int i = 0; i < units.size(); i++) {
			// Same folder naming as in swap but without a trailing slash, so map.xml is appended
			// with its own slash; units with no readable map.xml stay marked as not downloaded.
			String sourcePath = "curriculum_" +  ServerConfig.getInstance().applicationId + "_book_"+ bookId + "_unit_" +units.get(i).id;
			
			List<UnitXML> xmls = UnitXML.getMapXMLData(sourcePath + "/map.xml");
			
			if (!CheckUtil.isEmpty(xmls)) {
				units.get(i).unitXMLs.addAll(xmls);
				units.get(i).isDownload=1;//判断下载成功
			}
			
		}

		// The adapter is created and attached only once; later calls only pass it the units.
		if(CheckUtil.isEmpty(unitAdapter)){
			unitAdapter = new PointReadAdapter(this,itemListener);
			unitListView.setGroupIndicator(null);
			unitListView.setAdapter(unitAdapter);
			unitListView.setPullRefreshEnable(false);
		}
		unitAdapter.setUnits(units);
		
	}	


	@Override
	protected void reloadBook() {
		if (!isNetworkAvailable(this)) {
			ToastUtil.toast("当前网络有问题,请联网刷新页面!");
		} else {
			loadBookAndUnits();
		}

	}
	
	private void collapseOtherGroups(int groupPosition) {

		for (int i = 0; i < units.size(); i++) {
			// Only expanded groups that have sections are collapsed; the given group stays as it
			// is.
			if (unitListView.isGroupExpanded(i) && i != groupPosition) {
				if (!CheckUtil.isEmpty(units.get(i).getUnitXMLs())) {
					unitListView.collapseGroup(i);
				}
			}
		}
	}
	
	private void toggleUnitGroup(int groupPosition) {
		// A unit opens without downloading only when it is marked downloaded and its version
		// equals the one stored at its last download; any other state downloads its zip.
		if (units.get(groupPosition).getIsDownload() != 0
				&& units.get(groupPosition).getVersion().compareTo(units.get(groupPosition).getOldversion()) == 0) {
			if (!CheckUtil.isEmpty(units.get(groupPosition).getUnitXMLs())) {
				if (unitListView.isGroupExpanded(groupPosition)) {
					unitListView.collapseGroup(groupPosition);
				} else {
					unitListView.expandGroup(groupPosition);
				}
				collapseOtherGroups(groupPosition);
			}
		} else {
			FileLoadInfo.downLoadUtilZip(this, downloadCallback,
					0, groupPosition, units.get(groupPosition).id, bookId, units.get(groupPosition).name);
		}
	}
	
	/**
	 * Each callback that carries a group stores it in selectedGroup first, and onUnitDownloaded
	 * later reads it from there.
	 */
	private ListActionCallback itemListener = new ListActionCallback() {

		@Override
		public void select(int groupPosition) {
			selectedGroup = groupPosition;
			onUnitSelected(groupPosition);
		}

		@Override
		public void swap(int groupPosition, int childPosition) {
			selectedGroup = groupPosition;
			String sourcePath = "curriculum_"
					+  ServerConfig.getInstance().applicationId
					+ "_book_" + bookId
					+ "_unit_" + units.get(groupPosition).id +"/";
			
			// When a video is played for the section, nothing else happens.
			boolean isPlayVideo = playVideo(
					sourcePath,
					units.get(groupPosition).getUnitXMLs().get(childPosition).getMp3(),
					units.get(groupPosition).getUnitXMLs().get(childPosition).getName());
			
			if (!isPlayVideo) {
				String coverName = units.get(groupPosition).getUnitXMLs().get(childPosition).cover;
				if (!CheckUtil.isEmpty(coverName)) {
					// On screens narrower than 1500 pixels with density below 4, the _3X cover is
					// tried first, so page.jpg becomes page_3X.jpg, with a fallback to the plain
					// name when no drawable results; any name not ending in .jpg has .png replaced
					// instead.
					if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels < 1500
							&&KutingshuoLibrary.getInstance().displayMetrics.density<4) {
						if (coverName.endsWith(".jpg")) {
							coverName = coverName.replace(".jpg", "_3X.jpg");
						} else {
							coverName = coverName.replace(".png", "_3X.png");
						}

						loadBackgroundImage(sourcePath + coverName);// 背景图片
						if (CheckUtil.isEmpty(getBackgroundDrawable())) {
							loadBackgroundImage(sourcePath + units.get(groupPosition).getUnitXMLs().get(childPosition).cover);
						}
					} else {
						loadBackgroundImage(sourcePath + units.get(groupPosition).getUnitXMLs().get(childPosition).cover);
					}
					// Screens at least 1500 pixels wide with density 4 or more load the plain
					// cover.
					if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels >= 1500
							&&KutingshuoLibrary.getInstance().displayMetrics.density>=4) {
						loadBackgroundImage(sourcePath + units.get(groupPosition).getUnitXMLs().get(childPosition).cover);
					}
				}
				int sectionId = units.get(groupPosition).getUnitXMLs().get(childPosition).id;
				// The sentence page reads these ids back to save average scores and to request
				// share data.
				PreferencesUtil.putPreferences(AppConstants.SECTION_ID, sectionId);//小节的ID
				
				int positionId = units.get(groupPosition).getUnitXMLs().get(childPosition).unitId;
				PreferencesUtil.putPreferences(AppConstants.UNIT_ID, positionId);//对应API上的单元ID
				
				
				// The extras use the same keys the sentence page reads for the section position,
				// folder and book id.
				Intent intent = new Intent(PointReadUnitActivity.this, PointReadActivity.class);
				intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT, units.get(groupPosition));
				intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ITEM, childPosition);
				intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_PATH, sourcePath);
				intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID, bookId);
				startActivity(intent);
			}

		}

		@Override
		public void move(int groupPosition, int childPosition) {
			selectedGroup = groupPosition;
		}

		@Override
		public void remove(int groupPosition) {
			selectedGroup = groupPosition;
			onUnitSelected(groupPosition);
		}

		@Override
		public void reset() {
			showBuyDialog();//购买
		}
	};
	
	private void onUnitSelected(int groupPosition) {

		// Free units open or download directly, and paid units do so only when the book's price is
		// 0.00 or it was bought. An unbought book opens the payment page with this page as the
		// callback; other flag values do nothing.
		if (units.get(groupPosition).getIs_free().compareTo("1") == 0) {
			toggleUnitGroup(groupPosition); // 单元可免费下载

		} else if (units.get(groupPosition).getIs_free().compareTo("0") == 0) {// 单元不可免费下载
			if (chooseBook.price.compareTo("0.00") == 0) {
				toggleUnitGroup(groupPosition); // 免费课程

			} else if (chooseBook.getHas_buy().compareTo("0") == 0) {// 未购买
				PayActivity.setPayFrom("wxpayyiqi/index");
				PayActivity.setPayCallback(this);
				Intent intent = new Intent(PointReadUnitActivity.this, PayActivity.class);
				intent.putExtra("pay_book_id", NetBookModel.getBookId() + "");
				intent.putExtra("is_from", 0);
				startActivity(intent);						
			} else if (chooseBook.getHas_buy().compareTo("1") == 0) {
				toggleUnitGroup(groupPosition); // 可下载已购买

			}
		}
	}
	
}
