/*
 * Shows the user's own books. refresh first loads the locally stored list, then syncBookStatus
 * either redraws it offline or fetches the server list and merges local reading progress into it.
 * loadState is set from the local list before the request, and it decides whether the server
 * response builds a new adapter or updates the existing one. Opening a book goes to the listener
 * when its unit's map.xml exists, and otherwise starts a zip download through
 * activity.downLoadFileListener. That download path means the static activity field must first be
 * set through newInstance(ReadActivity).
 */
package com.nordaza.code.activity.read;

import android.view.View;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.activity.read.adapter.BaseFragment;
import com.nordaza.code.activity.read.bookshelf.BookshelfAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbz1l.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookSelfFragment extends BaseFragment implements XListView.OnRefreshListener {
    /**
     * Holds the most recently created fragment; each newInstance call replaces it.
     */
    public static BookSelfFragment instance = null;

    private XListView listView = null;
    private BookshelfAdapter adapter = null;
    private List<ReadBook> bookList = null;
    /**
     * Stays -1 until the first refresh, then is 1 when the local list had books and 0 when it was
     * empty.
     */
    private int loadState = -1;

    public static BookSelfFragment newInstance(ReadActivity act) {
        // Assigns the static activity that openBook's download path uses; the no-argument factory
        // leaves it as it was.
        activity = act;
        instance = new BookSelfFragment();
        return instance;
    }

    public static BookSelfFragment newInstance() {
        instance = new BookSelfFragment();
        return instance;
    }

    @Override
    public View createView() {
        return View.inflate(getActivity(), R.layout.study_read_bookself_fragment_layout, null);
    }

    @Override
    public void initView(View view) {
        listView = (XListView) view.findViewById(R.id.bookself_listview);
        listView.setOnRefreshListener(this);
        listView.setRefreshTime("2000");
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PayManager.getInstance().isPaySuccess()) {
        }
        // Reloads from local storage and then from the server on every resume.
        refresh();
    }

    private void setupAdapter(List<ReadBook> bookList2) {
        // The click handler indexes the field bookList, not the list passed in, so it follows
        // whatever list the fragment holds when the tap happens.
        adapter = new BookshelfAdapter(getActivity(), new BookshelfAdapter.OnBookClickListener() {
            @Override
            public void onBookClick(int position) {
                if (!CheckUtil.isEmpty(bookList)) {
                    openBook(bookList.get(position));
                }
            }
        });
        // The adapter is attached only when there are books; with an empty list the ListView keeps
        // its previous adapter, or none.
        if (!CheckUtil.isEmpty(bookList2)) {
            adapter.setBooks(bookList2);
            listView.setAdapter(adapter);
        }
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onRefresh() {
        refresh();
        // Runs right after the request is issued, not when the asynchronous response arrives.
        listView.stopRefresh();
    }

    @Override
    public void refresh() {
        if (CheckUtil.isEmpty(bookList)) {
            bookList = null;
            bookList = new ArrayList<ReadBook>();
        }
        // The locally stored list replaces whatever was held before; its emptiness then decides
        // loadState.
        bookList = ReadBook.getSelfBookList();
        if (!CheckUtil.isEmpty(bookList) && bookList.size() > 0) {
            // The adapter is built only once. Later refreshes leave it in place and syncBookStatus
            // pushes new data into it.
            if (CheckUtil.isEmpty(adapter)) {
                setupAdapter(bookList);
            }
            loadState = 1;
        } else {
            loadState = 0;
        }
        // Runs on both branches, so an empty local list still triggers the server fetch.
        syncBookStatus();
    }

    public void openBook(ReadBook book) {
        // Example: book id 5 and unit id 2 give home dir +
        // curriculum_<applicationId>_book_5_unit_2/map.xml. The presence of this file alone
        // decides between opening and downloading.
        String filePath = KutingshuoLibrary.getInstance().getHomeDir()
                + "curriculum_"
                + ServerConfig.getInstance().applicationId
                + "_book_"
                + book.getId()
                + "_unit_"
                + book.getUnitId()
                + "/map.xml";
        if (new File(filePath).exists()) {
            listener.onBookOpen(book);
        } else {
            // Starts a zip download whose status messages go to the activity's
            // downLoadFileListener. The pic type and the trailing "1" are passed through
            // unchanged.
            FileLoadInfo.downLoadUtilZipRead(getActivity(),
                    activity.downLoadFileListener, book.getUnitId(), book.getId(),
                    book.name, book, book.getPicType(), "1");
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefreshComplete() {
    }

    private void syncBookStatus() {
        // Offline, a non-empty local list is just redrawn. The no-network dialog appears only when
        // nothing was stored locally.
        if (!BaseActivity.isNetworkAvailable(getActivity())) {
            if (loadState == 1 && !CheckUtil.isEmpty(bookList)
                    && !CheckUtil.isEmpty(adapter)) {
                adapter.setBooks(bookList);
                adapter.notifyDataSetChanged();
            } else if (loadState == 0 && CheckUtil.isEmpty(bookList)) {
                BaseActivity.showOkDialog(getActivity(), "没有网络哦,\n快把网络打开吧!");
            }
        } else {
            try {
                // The flag is true when ReadActivity's current tab is 0.
                NetLoading.getInstance().getBookSelfList(getActivity(),
                        ReadActivity.getCurrentTab() == 0,
                        new RequestInfo.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception e, int statusCode,
                                                       String body, boolean isFromCache) {
                                if (statusCode == 200) {
                                    ReadBook readBook = ModelParser.parseModel(
                                            body, ReadBook.class);
                                    if (CheckUtil.isEmpty(bookList)) {
                                        bookList = new ArrayList<ReadBook>();
                                    }
                                    // Only a response that passes CheckCode and has non-empty data
                                    // changes the list; otherwise the local list stays as shown.
                                    if (readBook.CheckCode()) {
                                        if (!CheckUtil.isEmpty(readBook.data)) {
                                            if (!CheckUtil.isEmpty(readBook.data.size())
                                                    && !CheckUtil.isEmpty(bookList)) {
                                                for (int i = 0; i < readBook.data
                                                        .size(); i++) {
                                                    // Every server book is reset to not-my-book, tagged
                                                    // with the logged-in user's id and given aveScore
                                                    // -1. A local book with the same id then overrides
                                                    // unitnum, readnum and aveScore. Example: server id
                                                    // "12" with a local copy at readnum 3 and aveScore
                                                    // 85 keeps 3 and 85, while a server book with no
                                                    // local match keeps aveScore -1.
                                                    readBook.data.get(i).iIsMyBook = 0;
                                                    readBook.data.get(i).studentId = Token
                                                            .getInstance().userMsgModel.id;
                                                    readBook.data.get(i).aveScore = -1;
                                                    if (!CheckUtil.isEmpty(bookList)) {
                                                        for (int j = 0; j < bookList
                                                                .size(); j++) {

                                                            if (readBook.data.get(i).id.compareTo(bookList
                                                                    .get(j).id) == 0) {
                                                                readBook.data
                                                                        .get(i)
                                                                        .setUnitnum(bookList
                                                                                .get(j)
                                                                                .getUnitnum());
                                                                readBook.data
                                                                        .get(i)
                                                                        .setReadnum(bookList
                                                                                .get(j)
                                                                                .getReadnum());
                                                                readBook.data
                                                                        .get(i)
                                                                        .setAveScore(bookList
                                                                                .get(j)
                                                                                .getAveScore());
                                                                // Stops at the first local match, so any later local
                                                                // entry with the same id is ignored.
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // The same list object is cleared and refilled, so
                                                // the click handler and any other holder of this
                                                // reference see the server data.
                                                bookList.clear();
                                                bookList.addAll(readBook.data);
                                            } else {
                                                // Reached when the local list was empty. Server
                                                // books get the same defaults, but there is no
                                                // progress to merge.
                                                bookList.clear();
                                                bookList.addAll(readBook.data);
                                                for (int i = 0; i < bookList.size(); i++) {
                                                    bookList.get(i).iIsMyBook = 0;
                                                    bookList.get(i).studentId = Token
                                                            .getInstance().userMsgModel.id;
                                                    bookList.get(i).aveScore = -1;
                                                }
                                            }
                                            // loadState still reflects the local list seen before
                                            // the request: an empty shelf gets its first adapter
                                            // here, and a non-empty one is updated in place. Both
                                            // paths persist the merged list locally.
                                            if (loadState == 0) {
                                                ReadBook.saveOrUpdateList(bookList);
                                                setupAdapter(bookList);
                                            } else if (loadState == 1) {
                                                ReadBook.saveOrUpdateList(bookList);
                                                if (CheckUtil.isEmpty(bookList)
                                                        || bookList.size() <= 0) {

                                                } else {
                                                    adapter.setBooks(bookList);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Any non-200 status only shows a busy toast, leaving the
                                    // current list on screen.
                                    ToastUtil.toast("服务器繁忙,请稍候再试!");
                                }
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

}
