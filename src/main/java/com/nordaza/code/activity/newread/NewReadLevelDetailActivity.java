/*
 * Shows the graded picture-book list for one curriculum, first from the local database cache and
 * then from the network, and opens a chosen book in a highlight player. onCreate reads the
 * curriculum from the intent, registers a refresh receiver, binds an empty adapter, then loads
 * cached rows and requests fresh ones. Every list, cached or fetched, goes through showLevelBooks,
 * which keeps levelBooks and the adapter in step. A successful response replaces the cached rows
 * for this curriculum and app id. Reading with pictures copies the book folder into the cache
 * directory and runs a decrypt task; on success it loads sync.txt into the sync manager and starts
 * the player.
 */
package com.nordaza.code.activity.newread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.quavevik.crypto.FileDecryptTask;
import com.quavevik.highlights.VideoSVGActivity;
import com.quavevik.sync.SyncManager;
import com.nordaza.code.activity.newread.adapter.LevelDetailAdapter;
import com.nordaza.code.activity.newread.base.LibraryBaseNewReadActivity;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.model.LevelReadBook;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.model.model.NewReadBookStoreEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘本推荐等级下面的列表
 */
public class NewReadLevelDetailActivity extends LibraryBaseNewReadActivity {

    /**
     * Intent 传的绘本详情
     */
    public static final String EXTRA_BOOK_DETAIL = "new_read_book_detail";

    /**
     * 刷新列表的广播 action
     */
    public static final String ACTION_LEVEL_REFRESH = "level_action";

    /**
     * Shown only when the device is offline and no books are held, in place of the list.
     */
    private LinearLayout noNetworkLayout;

    public RecyclerView recyclerView;

    /**
     * Stays empty when the intent carries no book entity; loadLocalLevelBooks then neither queries
     * the cache nor sends a request.
     */
    public String curriculumId = "";

    public LevelDetailAdapter levelAdapter = null;

    private NewReadBookStoreEntity bookEntity = null;

    public String tip = "";

    public String bookTitle = "";

    public String levelTag = "";

    /**
     * Backs the adapter and is replaced, not appended to, on each showLevelBooks call; onMoreClick
     * reads rows from it by position.
     */
    public List<LevelReadBook> levelBooks = new ArrayList<>();//级别绘本数组

    private LevelDetailBroadCast receiver = new LevelDetailBroadCast();

    private TextView refreshTextView;
    /**
     * The default of 7 is overwritten in onCreate from preferences, with the same fallback; it
     * filters both the cache and the request.
     */
    private int appId = 7;

    /**
     * Loading requests from the base class change nothing on this screen.
     */
    @Override
    public void setLoading(boolean flag) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_read_level_detail_layout);
        // Read before any cache query or request, since both are keyed by the app id.
        appId = PreferencesUtil.getPreferences("appid", 7);
        levelTag = ServerConfig.getInstance().applicationId;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LEVEL_REFRESH);
        // The receiver stays registered until onDestroy, and each ACTION_LEVEL_REFRESH broadcast
        // triggers a reload.
        registerReceiver(receiver, intentFilter);
        bookEntity = (NewReadBookStoreEntity) getIntent().getSerializableExtra(EXTRA_BOOK_DETAIL);
        // Without this extra the title falls back to the default text and curriculumId stays
        // empty.
        if (!CheckUtil.isEmpty(bookEntity)) {
            bookTitle = bookEntity.getName();
            curriculumId = bookEntity.getId();
            tip = bookEntity.getTip();
        }
        if (CheckUtil.isEmpty(bookTitle)) {
            setCenterText("丽声绘本");
        } else {
            setCenterText(bookTitle);
        }

        recyclerView = (RecyclerView) findViewById(R.id.new_read_level_detail_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        noNetworkLayout = (LinearLayout) findViewById(R.id.level_book_no_network_layout);
        refreshTextView = (TextView)findViewById(R.id.no_network_refresh_tv);
        refreshTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLevelBooks(true);
            }
        });

        // Binding the empty list first creates the adapter and its listener once, so later calls
        // only swap the data and notify.
        showLevelBooks(levelBooks);
        loadLocalLevelBooks();
    }


    /**
     * 加载本地数据
     */
    private void loadLocalLevelBooks() {
        if (!CheckUtil.isEmpty(curriculumId)) {
            List<LevelReadBook> list = LevelReadBook.getLevelReadBookList(curriculumId, 1, appId);
            // Cached rows appear at once and the refresh then runs without a loading indicator;
            // with an empty cache the indicator is shown.
            boolean isShowLoading = true;
            if (!CheckUtil.isEmpty(list)) {
                isShowLoading = false;
                levelBooks = list;
                showLevelBooks(list);
            }
            requestLevelBooks(isShowLoading);
        }
    }

    /**
     * 请求网络数据
     */
    private void requestLevelBooks(final boolean isShowLoading) {
        // When offline, whatever is already displayed stays; the no-network layout replaces the
        // list only if levelBooks is empty.
        if (isNetworkAvailable(this)) {
            noNetworkLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            NetLoading.getInstance().getNewReadBookDetail(this, isShowLoading, appId, curriculumId, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int responseCode, String originString, boolean isLoadingLocal) {
                    // A non-200 response or a failed code check leaves both the displayed list and
                    // the cache as they were.
                    if (responseCode == 200) {

                        LevelReadBook newReadBook = ModelParser.parseModel(originString, LevelReadBook.class);
                        if (!CheckUtil.isEmpty(newReadBook) && (newReadBook.CheckCode())) {
                            // 将网络上获取的一些值, 放进去方便做操作
                            if (!CheckUtil.isEmpty(newReadBook.getData())) {
                                // Each row is stamped with the student id, curriculum id, current
                                // book id and app id, the values the cache is later queried by.
                                for (int i = 0; i < newReadBook.getData().size(); i++) {
                                    newReadBook.getData().get(i).setStudentId(Token.getInstance().userMsgModel.id);
                                    newReadBook.getData().get(i).setCurriculumId(curriculumId);
                                    newReadBook.getData().get(i).setCurrent_bookid(NetBookModel.getBookId() + "");
                                    newReadBook.getData().get(i).setAppid(appId);
                                }
                                // 更改后保存到数据库
                                LevelReadBook.delLevelReadList(curriculumId, appId);
                                // The delete just before this drops rows missing from the new
                                // response, so the cache holds exactly the server list.
                                LevelReadBook.saveOrUpdateGradeReadList(newReadBook.getData(), appId);
                            } else { // 如果为空清空本地数据
                                // An empty response clears the cache, and showLevelBooks then
                                // receives that empty data, emptying the list on screen.
                                LevelReadBook.delLevelReadList(curriculumId, appId);
                            }

                           showLevelBooks(newReadBook.getData());// 显示绘本
                            Log.i("newReadBook=" + newReadBook.getData());
                        }
                    }
                }
            });
        } else {
            if (CheckUtil.isEmpty(levelBooks)) {
                noNetworkLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 显示绘本的列表
     */
    public void showLevelBooks(List<LevelReadBook> books) {
        // The first call builds the adapter with its click listener and attaches it to the
        // RecyclerView; later calls reuse it.
        if (CheckUtil.isEmpty(levelAdapter)) {
            levelAdapter = new LevelDetailAdapter(this, tip, new LevelDetailAdapter.LevelDetailListener() {

                // 更多的点击
                @Override
                public void onMoreClick(int position) {
                    // An out-of-range position is clamped to the last index. For example, with 3
                    // books position 5 becomes 2, while position 1 stays 1.
                    position = position >= levelBooks.size() ? (
                            levelBooks.size() - 1 > 0 ? levelBooks.size() - 1 : 0) :
                            position; // 防止越界
                    String titleName = levelBooks.get(position).getLevelName();
                    String levelCode = levelBooks.get(position).getLevelId();
                    Intent intent = new Intent(NewReadLevelDetailActivity.this, NewReadBookListActivity.class);
                    intent.putExtra(NewReadBookListActivity.activityTypeKey, 1);
                    intent.putExtra(NewReadBookListActivity.titleNameKey, titleName);
                    intent.putExtra(NewReadBookListActivity.levelCodeKey, levelCode);
                    intent.putExtra(NewReadBookListActivity.curriculumIdKey, curriculumId);
                    // Opens the full book list for the tapped level, passing type 1, level name,
                    // level id and curriculum id, with request code 151.
                    startActivityForResult(intent, 151);
                }

                //绘本点击
                @Override
                public void onBookClick(NewReadBook book) {
                    // The tapped book is stored in currentBook before it is passed on to
                    // dealListener.
                    currentBook = book;
                    dealListener(book);
                }
            });
            levelBooks = books;
            levelAdapter.setLevels(books);
            recyclerView.setAdapter(levelAdapter);
        } else {
            levelBooks = books;
            levelAdapter.setLevels(levelBooks);
            levelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload follows either the pay-success flag or payStatus 1. Both are reset first,
        // payStatus to 2 and the flag to false, so later resumes do not reload again.
        boolean b = PayManager.getInstance().isPaySuccess();
        if (!b) {
            b = PayManager.getInstance().payStatus == 1;
        }
        if (b) {
            PayManager.getInstance().payStatus = 2;
            PayManager.getInstance().setPaySuccess(false);
            requestLevelBooks(true);
        }

    }

    @Override
    protected void initTitleBar() {
        setLeftText("返回");
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The OK result is set before finishing so the caller can react to the return.
                finishWithResult(RESULT_OK);
                finish();
            }
        });
    }


    /**
     * 级别页面里面的广播
     */
    public class LevelDetailBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads without a loading indicator, keeping the current list visible until new data
            // arrives.
            requestLevelBooks(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }



    public String bookFolderName2;
    public String highlightsDirPath;
    public String baseDirPath;
    public String bookName4;

    /**
     * 拷贝绘本资源并打开播放页面
     */
    @Override
    public void onReadWithPictureClick(final NewReadBook item) {
        String picType = item.getPicType();
        // The folder name is built from picture type, app id, book id and unit id. For example,
        // picType "a", applicationId "x", book 12 and unit 3 give "a1curriculum_x_book_12_unit_3".
        bookFolderName2 = picType + "1curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + item.getBookId() + "_unit_" + item.getUnitId();
        // The copy target sits under the app cache directory in Highlights, one folder per book
        // and unit.
        highlightsDirPath = getCacheDir().getAbsolutePath() + "/Highlights/" + bookFolderName2;
        // The folder name is appended to this home dir with no separator added, so the home dir
        // string must end with one.
        baseDirPath = KutingshuoLibrary.getInstance().getHomeDir();

        // Copying runs first because copyFolder also records bookName4, which
        // decryptAndOpenHighlights later passes to the player.
        copyFolder(baseDirPath + bookFolderName2, highlightsDirPath);
        decryptAndOpenHighlights(bookFolderName2);

    }

    /*
     * Copy the folder from the "fromFolder" to the "toFolder" Return 0表示成功 Return -1表示出错
    */
    @Override
    public int copyFolder(String fromFolder, String toFolder) {
        // Returns -1 only when the source folder does not exist, in which case nothing is copied
        // and bookName4 is left as it was.
        int ret = 0;
        File file = new File(fromFolder);
        File[] list;
        File temp;
        if (!file.exists()) {
            ret = -1;
        } else {
            list = file.listFiles();
            temp = new File(toFolder);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            // Subfolders recurse into matching target subfolders. Only names containing ".json"
            // are copied; names containing png, .svg or .txt are skipped; any other name is stored
            // in bookName4.
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    copyFolder(list[i].getPath() + "/", toFolder + "/" + list[i].getName() + "/");
                    continue;
                }

                if (list[i].getName().contains(".json")) {
                    copyFile(list[i].getPath(), toFolder + "/" + list[i].getName());
                } else if (list[i].getName().indexOf("png") != -1) {
                    // 忽略png
                } else if (list[i].getName().contains(".svg")) {
                    // 忽略svg
                } else if (list[i].getName().contains(".json")) {
                    // 忽略json
                } else if (list[i].getName().contains(".txt")) {
                    // 忽略txt
                } else {
                    // Shared across recursive calls, so when several such files exist the last one
                    // visited wins.
                    bookName4 = list[i].getName();
                }
            }
        }
        return ret;
    }

    // 拷贝具体文件
    @Override
    public int copyFile(String fromFile, String toFile) {
        // Copies in 1024-byte chunks until read returns no more bytes; any exception makes the
        // result -1.
        int ret = 0;
        try {
            InputStream in = new FileInputStream(fromFile);
            OutputStream out = new FileOutputStream(toFile);
            byte[] buf = new byte[1024];
            int i;
            while ((i = in.read(buf)) > 0) {
                out.write(buf, 0, i);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    // 处理绘本文件后读取 sync.txt 并打开播放页面
    @Override
    public void decryptAndOpenHighlights(final String folderName) {
        // The original folder in the home dir and the cache copy go to the task as a two-element
        // array, in that order.
        String path = baseDirPath + folderName;
        File file = new File(path);
        File highlightsDirFile = new File(highlightsDirPath);
        FileDecryptTask mDecryptTask = new FileDecryptTask(new FileDecryptTask.OnDecryptListener() {

            @Override
            public void onDecryptSuccess() {

                // sync.txt is read from the cache copy once the task reports success.
                File file2 = new File(highlightsDirPath + "/" + "sync.txt");

                try {
                    InputStream i = new FileInputStream(file2);
                    String result = readStreamToString(i);
                    JSONObject jsonObj = new JSONObject(result);
                    // If reading or parsing fails, the exception is only printed and the player
                    // below is still started.
                    SyncManager.getInstance().init(jsonObj);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i2 = new Intent(NewReadLevelDetailActivity.this, VideoSVGActivity.class);
                // The player receives the home dir as its source path, the folder name as its
                // title and bookName4 as the book name.
                i2.putExtra("sourceFilePath", baseDirPath);
                i2.putExtra("title", folderName);

                i2.putExtra("bookName", bookName4);
                startActivity(i2);

            }
        });

        File[] arrayOfFile = new File[]{file, highlightsDirFile};
        mDecryptTask.execute(arrayOfFile);
    }

    /**
     * Lines that are exactly empty or a single space are dropped, and the rest are joined with a
     * trailing newline each. For example, the lines "a", "", "b" give "a\nb\n". An IOException
     * mid-read returns what was read so far, and the stream is closed in either case.
     */
    private String readStreamToString(InputStream is) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                if (!line.equals("") && !line.equals(" ")) {
                    sb.append(line + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 点击分享按钮
     */
    @Override
    public void onShareClick(final NewReadBook item) {
        // Offline taps return silently, with no message.
        if (!isNetworkAvailable(NewReadLevelDetailActivity.this)) {
            return;
        }
        if (!CheckUtil.isEmpty(item)) {
            NetLoading.getInstance().getReadbookShareData(this, item.getBookId(), appId, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int responseCode, String originString, boolean isLoadingLocal) {
                    if (responseCode == 200) {
                        BannerEntity.ListenShareEntity listenShareEntity = ModelParser.parseModel(originString, BannerEntity.ListenShareEntity.class);
                        if (!CheckUtil.isEmpty(listenShareEntity) && listenShareEntity.CheckCode()
                                && !CheckUtil.isEmpty(listenShareEntity.data)) {
                            //有分享的数据
                            if (CheckUtil.isEmpty(listenShareEntity.data.getId())) {
                                // A share entity with an empty id means this book has no share
                                // info.
                                ToastUtil.toast("该本书没有分享信息!");
                            } else {
                                // The share data is kept in listenShareData before sharing starts;
                                // the book id is passed as a string.
                                listenShareData = listenShareEntity.data;
                                shareListenEntityStatic(NewReadLevelDetailActivity.this, listenShareData, String.valueOf(item.getBookId()), 5, "-1");
                            }
                        } else {
                            ToastUtil.toast("info 数据访问失败");
                        }
                    } else {
                        // Any non-200 response shows its status code in the toast.
                        ToastUtil.toast("info 分享信息获取失败错误码:" + responseCode);
                    }
                }
            });
        }
    }
}
