/*
 * Offers the same book-choosing flow on a RecyclerView whose adapter receives the books through
 * splitBooks. loadBooks shows stored books when there are any, then always calls loadBookList. A
 * successful server reply replaces the table and the books list and calls showBooks again.
 * showBooks builds the adapter and its click handler on first use; later calls only pass the books
 * in again and notify it. chooseBookFromGroup decides between opening CActivityGroup and returning
 * a result, and whether Back closes the screen.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.study.adapter.BookChooseAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import java.util.ArrayList;
import java.util.List;

public class NewChooseBookActivity extends BaseActivity implements View.OnClickListener{
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BookChooseAdapter bookAdapter;
    private boolean showNavigation = true;
    private boolean chooseBookFromGroup = false;
    /**
     * Shared by loadBooks, loadBookList and showBooks; reassigned from the table on start and
     * later refilled in place from the server reply.
     */
    private List<NetBookModel> books = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_study_choosebook_activity);
        chooseBookFromGroup = getIntent().getBooleanExtra("CHOOSE_BOOK",false);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.new_choosebook_swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.score_blue);
        // The swipe gesture is turned off, so the list changes only through loadBookList.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView)findViewById(R.id.new_choosebook_recycelrview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadBooks();
    }

    private void loadBooks(){
        // Becomes false when stored books could be shown before the request.
        boolean refresh = true;
        try {
            books = NetBookModel.getAllList();
            // If the table holds no books, nothing is shown until the server reply arrives.
            if (!CheckUtil.isEmpty(books)) {
                refresh = false;
                showBooks();
            }
            loadBookList(refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBooks(){
        // After the first call the adapter exists, so later calls reuse it and only refresh the
        // data.
        if(!CheckUtil.isEmpty(bookAdapter)){
            bookAdapter.splitBooks(books);
            bookAdapter.notifyDataSetChanged();
        }else {
            bookAdapter = new BookChooseAdapter(this, new BookChooseAdapter.OnBookClickListener() {
                @Override
                public void onBookClick(int index, NetBookModel netBook) {
                    // Online taps go through chooseBook. Offline, the tapped entry is saved as the
                    // choice, REPORT_RESET is set to 1, and the screen closes without a result.
                    if (isNetworkAvailable(NewChooseBookActivity.this)) {
                        chooseBook(netBook);
                    } else {
                        NetBookModel.saveChooseBookMsg(netBook);
                        if (chooseBookFromGroup) {
                            Intent intent = new Intent(NewChooseBookActivity.this, CActivityGroup.class);
                            startActivity(intent);
                        }

                        PreferencesUtil.putPreferences("REPORT_RESET", 1);

                        finish();
                    }
                }
            });

            // The books are passed to the adapter before it is attached, so the first layout
            // already has data.
            bookAdapter.splitBooks(books);
            recyclerView.setAdapter(bookAdapter);
        }
    }

    /**
     * Sends the book's id to the server; every reply branch stores a choice and finishes the
     * screen.
     */
    private void chooseBook(final NetBookModel netBook){
        String bookId = netBook.getId();
        NetLoading.getInstance().studyChooseBook(NewChooseBookActivity.this, bookId, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception ex, int responseCode, String response, boolean isFromCache) {
                NetBookModel.SNetBookModel sNetBookModel = ModelParser.parseModel(response, NetBookModel.SNetBookModel.class);
                // Success needs HTTP 200, a parsed body that passes CheckCode, and non-empty data,
                // in which case the server's record is saved instead of the tapped one.
                if (responseCode == 200 && !CheckUtil.isEmpty(sNetBookModel) && sNetBookModel.CheckCode()
                        && !CheckUtil.isEmpty(sNetBookModel.data)) {
                    NetBookModel.saveChooseBookMsg(sNetBookModel.data);

                    Intent intent1 = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                    intent1.putExtra(AppConstants.SERVICE_START_TYPE, 999);
                    KutingshuoLibrary.getInstance().startService(intent1);

                    if (chooseBookFromGroup) {
                        Intent intent = new Intent(NewChooseBookActivity.this, CActivityGroup.class);
                        startActivity(intent);
                    }
                    if (!chooseBookFromGroup) {
                        // Only callers outside the group receive a result; group callers get
                        // CActivityGroup started instead.
                        setBackResult(1000, true);
                    }

                    PreferencesUtil.putPreferences("REPORT_RESET", 1);
                    finish();
                } else {
                    // A failed reply still saves the tapped book, but sets no result and does not
                    // start the service.
                    NetBookModel.saveChooseBookMsg(netBook);
                    if (chooseBookFromGroup) {
                        Intent intent = new Intent(NewChooseBookActivity.this, CActivityGroup.class);
                        startActivity(intent);
                    }
                    PreferencesUtil.putPreferences("REPORT_RESET", 1);
                    finish();
                }
            }
        });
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
                    // Reports 1000 with false before closing, matching the Back key outside the
                    // group.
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
     * 加载课本列表
     */
    private void loadBookList(final boolean isRefresh) {
        // Without network no request is sent and the books already loaded stay on screen.
        if (isNetworkAvailable(NewChooseBookActivity.this)) {
            NetLoading.getInstance().studyBookList(NewChooseBookActivity.this, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception ex, int responseCode, String response, boolean isFromCache) {
                    NetBookModel sBookModel = ModelParser.parseModel(response, NetBookModel.class);
                    // All four conditions must hold; otherwise the list and table are left as they
                    // were and no message is shown.
                    if (responseCode == 200 && !CheckUtil.isEmpty(sBookModel) && sBookModel.CheckCode()
                            && !CheckUtil.isEmpty(sBookModel.data)) {
                        NetBookModel.compareSetGradeName(sBookModel.data);
                        // The table is cleared and then refilled, so it mirrors only the latest
                        // server list.
                        NetBookModel.clearTable();
                        NetBookModel.saveOrUpdateList(sBookModel.data);

                        if(!CheckUtil.isEmpty(books)) {
                            books.clear();
                        }
                        // The old entries are replaced by the reply before showBooks passes them
                        // to the adapter again.
                        books.addAll(sBookModel.data);
                        showBooks();
                    }
                    // The service is started with start type 999 after every reply, successful or
                    // not.
                    Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                    intent.putExtra(AppConstants.SERVICE_START_TYPE, 999);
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
