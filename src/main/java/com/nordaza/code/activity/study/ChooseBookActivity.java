/*
 * Lets the user pick a textbook, showing the books stored in the local table first and then
 * replacing them with the server's list when the network is available. onCreate reads the
 * CHOOSE_BOOK flag and calls loadBooks, which binds a NetBookAdapter and starts loadBookList. A
 * tap runs itemClickListener, which asks the server to record the choice. The netBooks list is
 * shared by the local load, the server reply and the click handler, so tapped positions are read
 * from it. chooseBookFromGroup decides whether a pick opens CActivityGroup or returns a result,
 * and whether Back closes the screen.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.study.adapter.ChooseBookAdapter;
import com.nordaza.code.activity.study.adapter.BookClickListener;
import com.nordaza.code.activity.study.adapter.NetBookAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.BookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbz1l.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseBookActivity extends BaseActivity implements View.OnClickListener{
    private XListView listView = null;
    private List<BookModel> bookModels = new ArrayList<BookModel>();

    /**
     * Rows shown by the list and indexed by itemClickListener; filled from the local table first,
     * then refilled with the server reply.
     */
    private List<NetBookModel> netBooks = new ArrayList<NetBookModel>();
    private ChooseBookAdapter bookAdapter = null;
    private NetBookAdapter bookListAdapter = null;
    private boolean showNavigation = true;
    /**
     * True when the intent carried CHOOSE_BOOK. A successful pick then starts CActivityGroup
     * instead of setting a result, and Back is consumed without closing.
     */
    private boolean chooseBookFromGroup = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_choosebook_activity);
        // Defaults to false, so a plain launch behaves as a normal screen that returns a result.
        chooseBookFromGroup = getIntent().getBooleanExtra("CHOOSE_BOOK",false);
        listView = (XListView) findViewById(R.id.choose_book_list);
        loadBooks();
    }

    private void loadBooks(){
        try {
            // The adapter is always created, so the network reply in loadBookList can fill it even
            // when the local table is empty.
            netBooks = NetBookModel.getAllList();
            // When getAllList returns null, an empty list is used instead, so the later clear and
            // addAll in loadBookList have a list to work on.
            if (netBooks == null) {
                netBooks = new ArrayList<NetBookModel>();
            }
            bookListAdapter = new NetBookAdapter(this,itemClickListener);
            listView.setAdapter(bookListAdapter);
            if (!CheckUtil.isEmpty(netBooks)) {
                bookListAdapter.setBooks(netBooks);
            }
            // Runs whether or not local books were found; the reply fills the same adapter.
            loadBookList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Load-more paging is turned off because the whole list arrives in one request.
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initTitleBar() {
        // Defaults to true, so the left button shows unless the caller passes false.
        showNavigation = getIntent().getBooleanExtra(AppConstants.SHOW_LEFT_BUTTON,true);
        if(showNavigation){
            setLeftVisible(true);
            setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports 1000 with false before closing, the same result the Back key sends
                    // when not opened from the group.
                    setBackResult(1000,false);
                    finish();
                }
            });
        } else {
            setLeftVisible(false);
        }

        setCenterText(getString(R.string.user_study_choose_book));
    }

    /**
     * With network, the book id is sent to the server and the saved choice depends on the reply.
     * Offline, the local entry at that position is saved directly. Every branch sets REPORT_RESET
     * to 1 and finishes.
     */
    public BookClickListener itemClickListener = new BookClickListener() {
        @Override
        public void onBookClick(final int position) {
            if (isNetworkAvailable(ChooseBookActivity.this)) {
                String bookId = netBooks.get(position).id;
                NetLoading.getInstance().studyChooseBook(ChooseBookActivity.this, netBooks.get(position).id, new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception ex, int responseCode, String response, boolean isFromCache) {
                        NetBookModel.SNetBookModel sNetBookModel=ModelParser.parseModel(response, NetBookModel.SNetBookModel.class);
                        // Success needs HTTP 200, a parsed body that passes CheckCode, and
                        // non-empty data. In that case the server's book record, not the local
                        // list entry, is saved.
                        if (responseCode == 200 && !CheckUtil.isEmpty(sNetBookModel) && sNetBookModel.CheckCode()
                                &&!CheckUtil.isEmpty(sNetBookModel.data)) {
                            NetBookModel.saveChooseBookMsg(sNetBookModel.data);

                            // The service is started with start type 999 only after the choice has
                            // been stored.
                            Intent intent1 = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                            intent1.putExtra(AppConstants.SERVICE_START_TYPE,999);
                            KutingshuoLibrary.getInstance().startService(intent1);

                            if(chooseBookFromGroup){
                                Intent intent = new Intent(ChooseBookActivity.this, CActivityGroup.class);
                                startActivity(intent);
                            }
                            if(!chooseBookFromGroup){
                                // Only callers that did not come from the group receive a result;
                                // the group path opens CActivityGroup instead.
                                setBackResult(1000,true);
                            }

                            PreferencesUtil.putPreferences("REPORT_RESET", 1);
                            finish();
                        }else {
                            // On any failed reply the tapped local entry is still saved, so the
                            // pick takes effect, but no result is set and the service is not
                            // started.
                            NetBookModel.saveChooseBookMsg(netBooks.get(position));
                            if(chooseBookFromGroup){
                                Intent intent = new Intent(ChooseBookActivity.this, CActivityGroup.class);
                                startActivity(intent);
                            }
                            PreferencesUtil.putPreferences("REPORT_RESET", 1);


                            finish();
                        }
                    }
                });
            }else {
                // Offline taps take the same path as a failed reply.
                NetBookModel.saveChooseBookMsg(netBooks.get(position));
                if(chooseBookFromGroup){
                    Intent intent = new Intent(ChooseBookActivity.this, CActivityGroup.class);
                    startActivity(intent);
                }
                PreferencesUtil.putPreferences("REPORT_RESET", 1);

                finish();
            }
        }
    };

    /**
     * 加载课本列表
     */
    private void loadBookList() {
        listView.startRefresh();
        // Without network no request is sent and the locally stored list stays on screen.
        if (isNetworkAvailable(this)) {
            NetLoading.getInstance().studyBookList(this, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception ex, int responseCode, String response, boolean isFromCache) {
                    NetBookModel sBookModel = ModelParser.parseModel(response,NetBookModel.class);
                    // A reply that passes these checks but carries empty data leaves the list and
                    // table untouched.
                    if (responseCode == 200 && !CheckUtil.isEmpty(sBookModel) && sBookModel.CheckCode()) {
                        if(!CheckUtil.isEmpty(sBookModel.data)){
                            // The local table is cleared and then refilled from the reply, so
                            // afterwards it holds only the latest server list.
                            NetBookModel.compareSetGradeName(sBookModel.data);
                            NetBookModel.clearTable();
                            NetBookModel.saveOrUpdateList(sBookModel.data);

                            // The list object is kept; only its contents are swapped and handed to
                            // the adapter again.
                            netBooks.clear();
                            netBooks.addAll(sBookModel.data);
                            if(!CheckUtil.isEmpty(bookListAdapter)) {
                                bookListAdapter.setBooks(netBooks);
                            }
                            listView.setPullLoadEnable(false);
                        }
                    }else {
                        // Shown for a non-200 code, an unparsable body or a failed CheckCode.
                        ToastUtil.toast("服务器忙稍候再试，");
                    }
                    // The service is started after every reply, whether it succeeded or not.
                    Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                    intent.putExtra(AppConstants.SERVICE_START_TYPE,999);
                    KutingshuoLibrary.getInstance().startService(intent);
                }
            });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first Back event is handled here; repeated events and other keys go to the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0){
            // When opened from the group, Back is consumed and the screen stays open.
            if(!chooseBookFromGroup) {
                setBackResult(1000, false);
                finish();
            }
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
}
