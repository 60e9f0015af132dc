/*
 * Shows the chosen book's units in an expandable list, where each group is a unit and its children
 * are the items read from that unit's downloaded map.xml. On creation, locally stored units are
 * shown at once and then refreshed from the network. Tapping a group goes through openUnit, which
 * checks whether the unit is free, whether the book is priced and whether it was bought, and then
 * opens the pay screen, downloads the unit or toggles it. Tapping a child plays an mp4 video or
 * opens LookAndSayActivity. selectedGroup links a tap to the later download callback, which fills
 * that group.
 */
package com.nordaza.code.activity.study;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.study.adapter.ListActionCallback;
import com.nordaza.code.activity.study.adapter.PracticeAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XExpandableListView;
import com.nordaza.xbz1l.R;

import java.io.Serializable;
import java.util.List;

public class TextReadUnitActivity extends StudyBaseActivity implements View.OnClickListener {
    private XExpandableListView expandableList = null;
    private PracticeAdapter adapter = null;

    /**
     * select, remove and move all lead to openUnit, but only select records selectedGroup, which
     * onUnitDownloaded later fills.
     */
    private ListActionCallback itemListener = new ListActionCallback() {
        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void select(int arg1) {
            selectedGroup = arg1;
            openUnit(arg1);
        }

        @Override
        public void remove(int arg1) {
            openUnit(arg1);
        }

        @Override
        public void move(int oldIndex, int newIndex) {
            if (newIndex == 1)
                openUnit(oldIndex);// 切换
        }

        @Override
        public void swap(int groupPosition, int childPosition) {
            selectedGroup = groupPosition;
            ServerConfig.getInstance();
            // Builds the unit folder "curriculum_<applicationId>_book_<bookId>_unit_<unitId>/",
            // the same folder loadUnitData reads map.xml from.
            String temp = "curriculum_" + ServerConfig.applicationId + "_book_" + bookId + "_unit_" + units.get(groupPosition).id + "/";
            // LookAndSayActivity opens only when the item is not a playable mp4, has a non-empty
            // URL and its mp3 does not end in .swf; items that meet none of these do nothing.
            if (!playVideo(temp, units.get(groupPosition).getUnitXMLs().get(childPosition).getMp3(),
                    units.get(groupPosition).getUnitXMLs().get(childPosition).getName())
                    && !CheckUtil.isEmpty(units.get(groupPosition).getUnitXMLs().get(childPosition).getUrl())
                    && !units.get(groupPosition).getUnitXMLs().get(childPosition).mp3.endsWith(".swf")) {
                bookId = units.get(groupPosition).bookId;
                Intent mIntent = new Intent(TextReadUnitActivity.this, LookAndSayActivity.class);
                mIntent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT, false);
                mIntent.putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME, units.get(groupPosition).name);
                mIntent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID, bookId);
                // Integer.parseInt throws NumberFormatException if the unit id is not numeric, and
                // nothing here catches it.
                units.get(groupPosition).getUnitXMLs().get(childPosition).unitId = Integer.parseInt(units.get(groupPosition).id);
                mIntent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT, (Serializable) units.get(groupPosition).getUnitXMLs().get(childPosition));
                // The result comes back through onActivityResult, which checks resultCode 1105.
                startActivityForResult(mIntent, 1105);
            }
        }

        @Override
        public void reset() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_practice_activity);
        countUp2(this, NetBookModel.getBookId() + "", "1");
        expandableList = (XExpandableListView) findViewById(R.id.choose_practice_exlist);
        // Cached units are read before any request, so the list can show without a network.
        units = NetUnitModel.getAllList(bookId);
        adapter = new PracticeAdapter(this, itemListener);
        expandableList.setGroupIndicator(null);
        expandableList.setAdapter(adapter);
        expandableList.setPullRefreshEnable(false);//屏蔽下拉刷新
        //获取已购课本信息
        restoreChooseBook();
        fetchChooseBook(this);
        initGroupListeners();
        // The cached list is parsed only when it is non-empty; refreshUnits then replaces it with
        // server data.
        if (!CheckUtil.isEmpty(units)) {
            loadUnitData();
        }
        refreshUnits();
        allowsDownload();
        // The download helper reports the saved folder path, which onUnitDownloaded reads map.xml
        // from.
        downloadCallback = new FileLoadInfo.DownLoadFileInterface() {

            @Override
            public void getUnitSencentdataMsg(String fileSaveUrl) {
                onUnitDownloaded(fileSaveUrl);
            }

            @Override
            public void dialogNetStatusDialog(Context context, String msg) {
                BaseActivity.showOkDialog(context, msg);
            }

            @Override
            public void fragmengSendBroadcast(ReadBook readBook) {
            }

        };
    }

    private void initGroupListeners() {
        ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int arg0) {
                // isOpen tracks the group's expanded state on the model.
                units.get(arg0).isOpen = false;
            }
        };
        ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int arg0) {
                units.get(arg0).isOpen = true;
            }
        };
        expandableList.setOnGroupCollapseListener(onGroupCollapseListener);
        expandableList.setOnGroupExpandListener(onGroupExpandListener);
        expandableList.setGroupIndicator(null);
    }

    @Override
    protected void loadUnitData() {
        // Each unit whose map.xml parses to a non-empty list gets those items appended and is
        // marked downloaded (1). Units with nothing on disk keep isDownload unchanged, so
        // toggleUnit will download them.
        if (!CheckUtil.isEmpty(units)) {
            for (int i = 0; i < units.size(); i++) {
                List<UnitXML> unitXMLs;
                ServerConfig.getInstance();
                unitXMLs = UnitXML.getMapXMLData("curriculum_" + ServerConfig.applicationId + "_book_" + bookId + "_unit_" + units.get(i).id
                        + "/map.xml");
                if (!CheckUtil.isEmpty(unitXMLs)) {
                    units.get(i).unitXMLs.addAll(unitXMLs);
                    units.get(i).isDownload = 1;//已下载
                }
            }
            // The adapter is attached again before receiving the new list.
            expandableList.setAdapter(adapter);
            adapter.setUnits(units);
        }
        expandableList.setPullRefreshEnable(false);// 屏蔽下拉刷新
    }

    @Override
    protected void reloadBook() {
        // Without a network nothing is requested, and the pay status reset in the base onResume
        // still happens.
        if (!this.isNetworkAvailable(this)) {
            ToastUtil.toast("当前网络有问题,请联网刷新页面!");
            return;
        }
        //获取课本
        loadBookAndUnits();
    }

    @Override
    public void onUnitDownloaded(String fileSaveUrl) {
        // Fills the group recorded in selectedGroup, not a group passed in by the callback. Any
        // exception, such as a bad index, is printed and ignored.
        try {
            List<UnitXML> unitXMLs = UnitXML.getMapXMLData(fileSaveUrl + "/map.xml");//填充
            if (!CheckUtil.isEmpty(unitXMLs)) {
                units.get(selectedGroup).unitXMLs.addAll(unitXMLs);
                units.get(selectedGroup).isDownload = 1;//已下载
                if (!CheckUtil.isEmpty(units.get(selectedGroup).getUnitXMLs())) {
                    expandableList.expandGroup(selectedGroup);
                    collapseOthers(selectedGroup);
                }
                adapter.setUnits(units);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups that have no items are left as they are even when expanded.
     */
    private void collapseOthers(int currGroup) {
        for (int i = 0; i < units.size(); i++) {
            if (expandableList.isGroupExpanded(i) && i != currGroup) {
                if (!CheckUtil.isEmpty(units.get(i).getUnitXMLs())) {
                    expandableList.collapseGroup(i);
                }
            }
        }
    }

    private void toggleUnit(int index) {
        try {
            // A unit with isDownload 0 is downloaded as a zip and shown later through
            // downloadCallback. A downloaded unit with items is toggled instead. Other groups are
            // collapsed relative to selectedGroup, not index.
            if (units.get(index).getIsDownload() == 0) {
                FileLoadInfo.downLoadUtilZip(this, downloadCallback, 0, index, units.get(index).id, bookId, units.get(index).name);
            } else {
                if (!CheckUtil.isEmpty(units.get(index).getUnitXMLs())) {
                    if (expandableList.isGroupExpanded(index)) {
                        expandableList.collapseGroup(index);
                    } else {
                        expandableList.expandGroup(index, false);
                    }
                    collapseOthers(selectedGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUnit(int position) {
        // With is_free "1" the unit opens. With "0", the book must be free (price "0.00") or
        // bought (has_buy "1"); if has_buy is "0" the pay screen opens. Any other value does
        // nothing. chooseBook must already be set, which onCreate does.
        if (units.get(position).getIs_free().compareTo("1") == 0) {
            //在线已开放
            toggleUnit(position);
        } else if (units.get(position).getIs_free().compareTo("0") == 0) {
            if (chooseBook.price.compareTo("0.00") == 0) {
                toggleUnit(position);
            } else if (chooseBook.getHas_buy().compareTo("0") == 0) {
                // Registering this activity as the callback routes PayActivity's requests to
                // onPayRequest and onPayEntity. After payment, the base onResume reloads the book.
                PayActivity.setPayFrom("wxpayyiqi/index");
                PayActivity.setPayCallback(this);
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("pay_book_id", String.valueOf(NetBookModel.getBookId()));
                intent.putExtra("is_from", 0);
                startActivity(intent);
            } else if (chooseBook.getHas_buy().compareTo("1") == 0) {
                toggleUnit(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initTitleBar() {
        setLeftTextResAndClick(R.string.group_study, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        setCenterText(getBookName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the flag, since onCreate just filled the adapter; later
        // resumes redraw the rows.
        if (hasResumed) {
            adapter.notifyDataSetChanged();
        } else {
            hasResumed = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1105:
                // The list is pushed again only when the child screen sets INTENT_RESULT_BACK to
                // true; a missing extra counts as false.
                if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
                    adapter.setUnits(units);
                }
                break;
        }
    }
}
