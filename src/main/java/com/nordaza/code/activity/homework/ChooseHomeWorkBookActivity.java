/*
 * Lets the user pick a homework textbook. Cached books from the local HomeWorkBookModel table are
 * shown at once, then replaced by the server's list when the network is up. Tapping a book either
 * saves it locally and closes (offline or on a failed request), or, once the server accepts it,
 * loads the full textbook catalogue into a dialog whose pick goes through chooseNetBook. Each path
 * that ends with a saved book writes REPORT_RESET = 1 and, in homework-choose mode, calls the
 * static ChooseBookCallback. Result code 1300 tells the caller whether a book was chosen.
 */
package com.nordaza.code.activity.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.study.adapter.BookClickListener;
import com.nordaza.code.activity.study.adapter.HomeWorkBookAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.code.widget.XListView;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学习书本界面
 */
public class ChooseHomeWorkBookActivity extends BaseActivity implements View.OnClickListener {

    private XListView bookListView = null;
    private List<HomeWorkBookModel> bookList = new ArrayList<>();
    /**
     * Static so a caller can register it with setChooseCallback before starting this screen; it is
     * only invoked when isHomeWorkChoose is true and the field is non-empty.
     */
    private static ChooseHomeWorkBookActivity.ChooseBookCallback chooseCallback = null;
    private HomeWorkBookAdapter adapter = null;
    private boolean showBackButton = true;
    /**
     * Read from the CHOOSE_HOMEWORKBOOK extra; when true, a choice calls chooseCallback and the
     * back key no longer closes the screen.
     */
    private boolean isHomeWorkChoose = false;
    private boolean isFromGetBook = false;
    /**
     * Evaluated once when the activity is constructed, from the stored book id, and sent with the
     * list request in fetchBookList.
     */
    String bookId = String.valueOf(HomeWorkBookModel.getBookId());
    /**
     * Full textbook catalogue shown in the choice dialog; selectedIndex2 indexes into it, with -1
     * meaning nothing picked yet.
     */
    private List<NetBookModel> netBookList = new ArrayList<>();
    private int selectedIndex2 = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_choosebook_activity);
        this.isHomeWorkChoose = getIntent().getBooleanExtra("CHOOSE_HOMEWORKBOOK",
                false);
        this.isFromGetBook = getIntent().getBooleanExtra("CHOOSE_HOMEWORKBOOK_ISFROM_GETBOOK",
                false);
        bookListView = (XListView) findViewById(R.id.choose_book_list);

        loadBookList();

    }

    /**
     * 选择书本后的回调接口
     */
    public interface ChooseBookCallback {

        /**
         * Called with this activity after a book has been saved, and only in homework-choose mode.
         */
        void onBookChosen(Activity activity);

        void onChooseCancelled(Activity activity);
    }


    /**
     * 加载书本列表
     */
    private void loadBookList() {
        // Passed to the request as needClearList; it stays true only when the local cache held no
        // books.
        boolean refresh = true;
        // 加载本地数据
        try {

            bookList = HomeWorkBookModel.getAllList();
            // The adapter is created even with an empty cache so the fetch callback can show
            // the books it receives.
            adapter = new HomeWorkBookAdapter(this, itemClickListener);
            bookListView.setAdapter(adapter);
            if (!CheckUtil.isEmpty(bookList)) {
                adapter.setBooks(bookList);
                refresh = false;
            } else {
                // getAllList can hand back an empty list; a fresh list here gives the fetch
                // callback a list it can clear and refill.
                bookList = new ArrayList<>();
            }

            fetchBookList(refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so load-more stays off even when reading the cache throws.
        bookListView.setPullLoadEnable(false);
    }

    /**
     * 获取书本列表
     *
     */
    private void fetchBookList(final boolean needClearList) {
        // Ends any pull-to-refresh animation first; without network nothing is requested and the
        // cached list stays as shown.
        bookListView.stopRefresh();
        if (isNetworkAvailable(this)) {
            NetLoading.getInstance().HomeWorkBookList(this, needClearList, bookId, new
                    RequestInfo.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception error, int code, String content, boolean
                                ifReturnMsgFromLocalAfterOnActivityStoped) {
                            HomeWorkBookModel sModel = ModelParser.parseModel(content, HomeWorkBookModel.class);
                            if (code == 200 && !CheckUtil.isEmpty(sModel) && sModel.CheckCode()) {
                                // A valid reply with no books changes nothing; otherwise the table
                                // is wiped and refilled so the next launch starts from the
                                // server's list.
                                if (!CheckUtil.isEmpty(sModel.data)) {
                                    HomeWorkBookModel.clearTable();
                                    HomeWorkBookModel.saveOrUpdateList(sModel.data);
                                    bookList.clear();
                                    bookList.addAll(sModel.data);
                                    if (!CheckUtil.isEmpty(adapter)) {
                                        adapter.setBooks(bookList);
                                    }
                                    bookListView.setPullLoadEnable(false);
                                }
                            } else {
                                // Shown for a non-200 code, an unparsable body or a failed
                                // CheckCode.
                                ToastUtil.toast("服务器忙稍候再试，");
                            }
                        }
                    });
        }
    }


    public static ChooseHomeWorkBookActivity.ChooseBookCallback getChooseCallback() {
        return chooseCallback;
    }

    public static void setChooseCallback(ChooseHomeWorkBookActivity.ChooseBookCallback chooseCallback) {
        ChooseHomeWorkBookActivity.chooseCallback = chooseCallback;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initTitleBar() {
        // The SHOW_LEFT_BUTTON extra defaults to true, so the back button appears unless a caller
        // passes false.
        this.showBackButton = getIntent().getBooleanExtra(AppConstants.SHOW_LEFT_BUTTON, true);
        if (this.showBackButton) {
            setLeftVisible(true);
            setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Result 1300 with false tells the caller that no book was chosen.
                    setBackResult(1300, false);
                    finish();
                }
            });
        } else {
            setLeftVisible(false);
        }

        setCenterText(getString(R.string.user_study_choose_book_c));
    }

    public BookClickListener itemClickListener = new BookClickListener() {
        @Override
        public void onBookClick(final int position) {

            // Offline, the cached entry is saved as the choice directly; position indexes
            // bookList, the list last handed to the adapter.
            if (!isNetworkAvailable(ChooseHomeWorkBookActivity.this)) {
                HomeWorkBookModel.saveChooseBookMsg(bookList.get(position));
                if (isHomeWorkChoose && !CheckUtil.isEmpty(chooseCallback)) {
                    chooseCallback.onBookChosen(ChooseHomeWorkBookActivity.this);
                }
                PreferencesUtil.putPreferences("REPORT_RESET", 1);
                finish();
            } else {
                Log.i("bookid ="+bookList.get(position).getId());
                NetLoading.getInstance().HomeWorkChooseBook(ChooseHomeWorkBookActivity.this, bookList.get(position).getId(), new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception error, int code, String content, boolean ifReturnMsgFromLocalAfterOnActivityStoped) {


                        HomeWorkBookModel.SHomeWorkBookModel sBookModel = ModelParser.parseModel(content,
                                HomeWorkBookModel.SHomeWorkBookModel.class);
                        if (code == 200 && !CheckUtil.isEmpty(sBookModel) && sBookModel.CheckCode() && !CheckUtil
                                .isEmpty(sBookModel.data)) {
                            Log.i("bookgggg ="+ sBookModel.data);
                            HomeWorkBookModel.saveChooseBookMsg(sBookModel.data);
                            // Server accepted the book: instead of closing, the catalogue is
                            // fetched and offered in a dialog, so the screen stays open until
                            // chooseNetBook finishes.
                            refreshNetBookList();
                        } else {
                            // Any failed reply falls back to the local entry, following the same
                            // steps as the offline branch.
                            HomeWorkBookModel.saveChooseBookMsg(bookList.get(position));
                            if (isHomeWorkChoose && !CheckUtil.isEmpty(chooseCallback)) {
                                chooseCallback.onBookChosen(ChooseHomeWorkBookActivity.this);
                            }
                            PreferencesUtil.putPreferences("REPORT_RESET", 1);
                            finish();
                        }
                    }
                });
            }


        }
    };

    /**
     * 所有教材
     */
    private void fetchNetBookList() {
        // The catalogue request is keyed by the stored app id; on failure only a toast appears,
        // and the book from onBookClick is already saved.
        String quid = HomeWorkBookModel.getAppId();
        NetLoading.getInstance().studyBookList(this, quid, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int code, String content,
                                       boolean ifReturnMsgFromLocalAfterOnActivityStoped) {
                NetBookModel sBookModel = ModelParser.parseModel(content,
                        NetBookModel.class);
                if (code == 200 && !CheckUtil.isEmpty(sBookModel) && sBookModel.CheckCode()) {
                    if (!CheckUtil.isEmpty(sBookModel.data)) {
                        NetBookModel.compareSetGradeName(sBookModel.data);
                        NetBookModel.saveOrUpdateList(sBookModel.data);
                        netBookList.clear();
                        netBookList.addAll(sBookModel.data);
                        // Any open dialog is dismissed before the choice dialog is shown, so the
                        // two do not stack.
                        DialogManager
                                .getInstance()
                                .dismissDialog(true);
                        DialogManager.getInstance().showHomeworkBookChooseDialog(
                                ChooseHomeWorkBookActivity.this, netBookList,
                                new DialogManager.OkCancelListener() {
                                    @Override
                                    public void clickOk(String index) {
                                        // The dialog returns the row as a string; for example "2"
                                        // selects netBookList.get(2), while a negative value
                                        // leaves the choice unmade.
                                        selectedIndex2 = Integer.parseInt(index);
                                        if (selectedIndex2 >= 0) {
                                            chooseNetBook();
                                        }
                                    }

                                    @Override
                                    public void clickCancel() {

                                    }
                                });
                    }
                } else {
                    ToastUtil.toast("服务器忙稍候再试，");
                }
            }
        });
    }


    /**
     * 操作教材数据模型
     */
    public void chooseNetBook() {
        // Reads netBookList at selectedIndex2, which clickOk sets just before calling this method.
        if (!isNetworkAvailable(this)) {
            NetBookModel.saveChooseBookMsg(netBookList.get(selectedIndex2));
            if (isHomeWorkChoose && !CheckUtil.isEmpty(chooseCallback)) {
                chooseCallback.onBookChosen(this);
            }
            DialogManager
                    .getInstance().dismissDialog(true);
            PreferencesUtil.putPreferences("REPORT_RESET", 1);
            finish();
        } else {
            String bookId = netBookList.get(selectedIndex2).id;
            NetLoading.getInstance().studyChooseBook(this, netBookList.get(selectedIndex2).id,
                    new RequestInfo.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception error, int code, String content,
                                                   boolean ifReturnMsgFromLocalAfterOnActivityStoped) {
                            NetBookModel.SNetBookModel sBookModel = ModelParser.parseModel
                                    (content,
                                            NetBookModel.SNetBookModel.class);
                            if (code == 200 && !CheckUtil.isEmpty(sBookModel) && sBookModel.CheckCode() && !CheckUtil
                                    .isEmpty(sBookModel.data)) {
                                NetBookModel.saveChooseBookMsg(sBookModel.data);
                                // Only a confirmed server choice restarts ServiceKTS with start
                                // type 999 and stores the book name under a per-user key,
                                // "homework_book_name" followed by the user id.
                                Intent intent1 = new Intent(KutingshuoLibrary.getAppContext(), ServiceKTS.class);
                                intent1.putExtra(AppConstants.SERVICE_START_TYPE, 999);
                                KutingshuoLibrary.getAppContext().startService(intent1);
                                PreferencesUtil.putPreferences("homework_book_name"
                                                + Token.getInstance().userMsgModel.getId(),
                                        sBookModel.data.getBookName()
                                );
                                if (isHomeWorkChoose && !CheckUtil.isEmpty(chooseCallback)) {
                                    chooseCallback.onBookChosen(ChooseHomeWorkBookActivity.this);
                                }
                                // Outside homework-choose mode the caller learns of the choice
                                // through result 1300 with true instead of the callback.
                                if (!isHomeWorkChoose) {
                                    setBackResult(1300, true);
                                }
                                DialogManager
                                        .getInstance()
                                        .dismissDialog(true);
                                PreferencesUtil.putPreferences("REPORT_RESET", 1);
                                finish();
                            } else {
                                // On a failed reply the catalogue entry is saved locally and the
                                // screen closes, without the service restart, the stored name or a
                                // result code.
                                NetBookModel.saveChooseBookMsg(netBookList.get(selectedIndex2));
                                if (isHomeWorkChoose && !CheckUtil.isEmpty(chooseCallback)) {
                                    chooseCallback.onBookChosen(ChooseHomeWorkBookActivity.this);
                                }
                                DialogManager
                                        .getInstance().dismissDialog(true);
                                PreferencesUtil.putPreferences("REPORT_RESET", 1);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Delegates to fetchNetBookList; called once the server accepts a book in onBookClick.
     */
    private void refreshNetBookList() {
        fetchNetBookList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In homework-choose mode the first back press is swallowed and the screen stays open,
        // leaving only a choice or a shown title-bar button as a way out; key repeats go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isHomeWorkChoose) {
                setBackResult(1300, false);
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onResume() {
        super.onResume();

    }
}
