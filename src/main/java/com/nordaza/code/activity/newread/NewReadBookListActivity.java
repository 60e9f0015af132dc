/*
 * Shows a list of reading books in one of three modes picked by an intent extra, filling it first
 * from a local cache and then from the server. onCreate reads the extras and the app id, initViews
 * wires the views and calls loadBooks, and loadBooks shows any cached list before calling
 * requestBooks; every server callback goes to handleBookResponse, which replaces bookList, marks
 * the books whose files are on disk, and binds the adapter. Tapping a book stores it as the shared
 * current book and passes it to dealListener; openOrDownloadUnit then opens a unit that is on disk
 * or starts its download. The picture-reading path copies a unit folder into the cache, decrypts
 * it in the background, loads its sync.txt into the sync manager and starts the video activity.
 * The fields mapFilePath2, basePath2, highlightsDir3 and bookName3 carry state between these
 * steps, so each must be set before a later step reads it.
 */
package com.nordaza.code.activity.newread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.quavevik.crypto.FileDecryptTask;
import com.quavevik.highlights.VideoSVGActivity;
import com.quavevik.sync.SyncManager;
import com.nordaza.code.activity.newread.adapter.NewReadBookListAdapter;
import com.nordaza.code.activity.newread.base.LibraryBaseNewReadActivity;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.model.LevelReadBook;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener only for the back button; the book callbacks such as
 * openOrDownloadUnit, setLoading and the copy and decrypt methods override the base activity.
 */
public class NewReadBookListActivity extends LibraryBaseNewReadActivity
        implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleView;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Created lazily the first time a non-empty list is bound, so loadBooks and handleBookResponse
     * both check for null before reusing it.
     */
    private NewReadBookListAdapter bookListAdapter = null;
    private LinearLayout noNetworkLayout;


    public static String activityTypeKey = "activity_type";          //0 -- 热门推荐，1 -- 级别课程详情，2 -- 相关推荐
    public static String titleNameKey = "title_name";
    public static String levelCodeKey = "level_code";
    public static String curriculumIdKey = "curriculum_id";
    public static String activityType2BookIdKey = "activity_type_2_bookID";
    /**
     * Stays -1 only until onCreate; getIntExtra falls back to 0, so a missing extra selects mode
     * 0.
     */
    private int activityType = -1;
    /**
     * Replaced by reference with each cached or server list, and cleared in place when the server
     * returns no books.
     */
    public List<NewReadBook> bookList = new ArrayList<NewReadBook>();


    private String levelCode = "0";
    private String titleName = "";
    private String curriculumId = "";
    private String relatedBookId = "";

    private int pageIndex = 0;

    private LinearLayoutManager layoutManager = null;

    /**
     * App id the lists are filtered by, both in the local cache and in the server requests. The
     * value stored in preferences replaces the default of 7.
     */
    private int appId = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_read_book_list_layout);
        // The app id is read from the preference keyed "appid", falling back to 7 when the key
        // is unset.
        appId = PreferencesUtil.getPreferences("appid", 7);

        // The string extras may be null when absent; modes 1 and 2 test them with isEmpty before
        // using them.
        activityType = getIntent().getIntExtra(activityTypeKey, 0);
        titleName = getIntent().getStringExtra(titleNameKey);
        levelCode = getIntent().getStringExtra(levelCodeKey);
        curriculumId = getIntent().getStringExtra(curriculumIdKey);
        relatedBookId = getIntent().getStringExtra(activityType2BookIdKey);

        initViews();

    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.new_read_book_list_back_layout);
        backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.new_read_book_list_title_tv);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.new_read_book_list_swipelayout);
        swipeLayout.setColorSchemeResources(R.color.score_blue);
        swipeLayout.setEnabled(true);
        // Pull-to-refresh passes false, so the swipe spinner shows progress in place of the
        // loading dialog.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener
                () {

            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                requestBooks(false);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.new_read_book_list_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                          int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(
                    RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        titleView.setText(titleName);

        noNetworkLayout = (LinearLayout) findViewById(R.id.book_list_no_network_layout);
        View retryView = findViewById(R.id.no_network_refresh_tv);
        // The retry button asks for the loading dialog because the list area is hidden while this
        // layout shows.
        retryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestBooks(true);
            }

        });

        // Runs last because loadBooks and requestBooks use recyclerView, swipeLayout and
        // noNetworkLayout, which must already be found.
        loadBooks();

    }

    /**
     * A server request is always made; a non-empty cache only turns the loading dialog off,
     * because the cached books are already on screen.
     */
    private void loadBooks() {

        boolean needRequest = true;
        List<NewReadBook> lBooks = null;

        if (activityType == 0) {
            // The first argument equals the mode here and in mode 2, so the cache keeps the two
            // lists apart.
            lBooks = NewReadBook.getHotReadList(0, appId);
        } else if (activityType == 1) {
            // Mode 1 reads the cache only when both level code and curriculum id are present;
            // otherwise lBooks stays null and the dialog is shown.
            if (!CheckUtil.isEmpty(levelCode) && !CheckUtil.isEmpty(curriculumId)) {
                lBooks = NewReadBook.getGradeBookList(levelCode,
                        curriculumId, 1, appId);
            }
        } else if (activityType == 2) {
            lBooks = NewReadBook.getHotReadList(2, appId);
        }
        if (!CheckUtil.isEmpty(lBooks)) {
            bookList = lBooks;

            markDownloadedBooks();

            if (CheckUtil.isEmpty(bookListAdapter)) {
                bookListAdapter = new NewReadBookListAdapter(
                        this, new NewReadBookListAdapter.BookItemClickListener() {

                    @Override
                    public void onBookClick(int pos, NewReadBook book) {
                        // currentBook is set before dealListener so base-class code reading the
                        // static field sees the tapped book.
                        LibraryBaseNewReadActivity.currentBook = book;
                        dealListener(book);
                    }

                });
                bookListAdapter.setBooks(bookList);
                recyclerView.setAdapter(bookListAdapter);
            } else {
                bookListAdapter.setBooks(bookList);
                bookListAdapter.notifyDataSetChanged();
            }

            needRequest = false;
        }

        requestBooks(needRequest);
    }


    /**
     * The flag only controls the loading dialog; the mode 2 request takes no such flag. When
     * offline, the spinner stops and the no-network layout replaces the list only if the list is
     * empty, so a cached list stays visible.
     */
    private void requestBooks(boolean showLoadingDialog) {

        if (isNetworkAvailable(this)) {
            noNetworkLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (activityType == 0) {
                NetLoading.getInstance().getNewReadHotRead(this, showLoadingDialog,
                        appId, new RequestInfo.NetRequestCallback() {

                            @Override
                            public void requestSuccess(Exception exception, int statusCode,
                                                       String data, boolean isCache) {
                                handleBookResponse(statusCode, data, activityType);
                            }

                        });

            } else if (activityType == 1) {
                // When either value is missing no request is made, so handleBookResponse is not
                // reached for this call.
                if (!CheckUtil.isEmpty(levelCode)
                        && !CheckUtil.isEmpty(curriculumId)) {
                    NetLoading.getInstance().getNewReadLevelDetail(this, showLoadingDialog, appId, levelCode,
                            curriculumId, new RequestInfo.NetRequestCallback() {

                                @Override
                                public void requestSuccess(Exception exception, int statusCode,
                                                           String data, boolean isCache) {
                                    handleBookResponse(statusCode, data, activityType);
                                }

                            });

                }

            } else if (activityType == 2) {

                if (!CheckUtil.isEmpty(relatedBookId)) {
                    NetLoading.getInstance().ReadRelateList(this, relatedBookId, appId, new RequestInfo.NetRequestCallback() {

                        @Override
                        public void requestSuccess(Exception exception,
                                                   int statusCode, String data, boolean isCache) {
                            handleBookResponse(statusCode, data, activityType);

                        }

                    });
                }

            }
        } else {

            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            if (CheckUtil.isEmpty(bookList)) {
                noNetworkLayout.setVisibility(View.VISIBLE);

                recyclerView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Only status 200 changes the list. Mode 1 parses a LevelReadBook and takes the book list of
     * its first data entry; modes 0 and 2 parse a NewReadBook whose data is the list itself. A
     * failed parse or a false CheckCode keeps the old list but still rebinds it, and the spinner
     * is stopped for every status.
     */
    private void handleBookResponse(int statusCode, String data, int activityType) {

        if (statusCode == 200) {

            if (activityType == 1) {
                LevelReadBook lRead = ModelParser
                        .parseModel(data, LevelReadBook.class);

                if (!CheckUtil.isEmpty(lRead) && lRead.CheckCode()) {
                    if (!CheckUtil.isEmpty(lRead.getData())
                            && !CheckUtil.isEmpty(lRead.getData().get(0)
                            .getList())) {
                        // Any data entries after the first are ignored.
                        bookList = lRead.getData().get(0).getList();
                    } else {
                        // A valid response with no books empties the shown list instead of keeping
                        // the previous books.
                        bookList.clear();
                    }

                }
            } else if (activityType == 0 || activityType == 2) {
                NewReadBook lRead = ModelParser.parseModel(data,
                        NewReadBook.class);
                if (!CheckUtil.isEmpty(lRead) && lRead.CheckCode()) {
                    if (!CheckUtil.isEmpty(lRead.getData())) {
                        bookList = lRead.getData();
                    } else {
                        bookList.clear();
                    }
                }
            }

            // Each newly set list is checked against the disk so the adapter can show which units
            // are already downloaded.
            markDownloadedBooks();

            if (CheckUtil.isEmpty(bookListAdapter)) {

                bookListAdapter = new NewReadBookListAdapter(
                        this, new NewReadBookListAdapter.BookItemClickListener() {

                    @Override
                    public void onBookClick(int pos, NewReadBook book) {
                        LibraryBaseNewReadActivity.currentBook = book;
                        dealListener(book);
                    }

                });
                bookListAdapter.setBooks(bookList);
                recyclerView.setAdapter(bookListAdapter);
            } else {
                bookListAdapter.setBooks(bookList);
                bookListAdapter.notifyDataSetChanged();
            }
        }

        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }

    }

    /**
     * The result depends only on whether the built path exists. With picType "0", applicationId 3,
     * book 12 and unit 4 the path is home dir plus "curriculum_3_book_12_unit_4/map.xml"; any
     * other picType, say "2", gives home dir plus "21curriculum_3_book_12_unit_4" with no map.xml.
     * The path uses ServerConfig's applicationId, not the appId field, and is also written into
     * the shared mapFilePath2.
     */
    public boolean isBookDownloaded(NewReadBook book) {
        boolean isDownloaded = true;

        // compareTo returns 0 only for exactly "0", so any other picType string takes this branch.
        if (book.getPicType().compareTo("0") != 0) {
            mapFilePath2 = KutingshuoLibrary.getInstance().getHomeDir()
                    + book.getPicType()
                    + "1" +
                    "curriculum_" + ServerConfig.getInstance().applicationId + "_book_"
                    + book.getBookId() + "_unit_" + book.getUnitId();
        } else {
            mapFilePath2 = KutingshuoLibrary.getInstance().getHomeDir()
                    + "" +
                    "curriculum_" + ServerConfig.getInstance().applicationId + "_book_"
                    + book.getBookId() + "_unit_" + book.getUnitId() + "/map.xml";
        }
        File file = new File(mapFilePath2);
        if (!file.exists()) {
            isDownloaded = false;
        }
        return isDownloaded;
    }

    /**
     * Sets the flag to true or false on every book, so a flag left from an earlier check is always
     * overwritten.
     */
    public void markDownloadedBooks() {
        if (!CheckUtil.isEmpty(bookList)) {
            for (int i = 0; i < bookList.size(); i++) {
                if (isBookDownloaded(bookList.get(i))) {
                    bookList.get(i).setDownLoad(true);
                } else {
                    bookList.get(i).setDownLoad(false);
                }
            }
        }
    }

    /**
     * Builds the same path as isBookDownloaded; if it exists the unit opens, otherwise its zip is
     * downloaded with downloadCallback4 handling the callbacks.
     */
    @Override
    public void openOrDownloadUnit(NewReadBook book){
        if (book.getPicType().compareTo("0") != 0) {
            mapFilePath2 = KutingshuoLibrary.getInstance().getHomeDir()
                    + book.getPicType() + "1" +
                    "curriculum_" + ServerConfig.getInstance().applicationId + "_book_"
                    + book.getBookId() + "_unit_" + book.getUnitId();
        } else {
            mapFilePath2 = KutingshuoLibrary.getInstance().getHomeDir()
                    + "" + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_"
                    + book.getBookId() + "_unit_" + book.getUnitId() + "/map.xml";
        }
        File file = new File(mapFilePath2);
        if (file.exists()) {
            openBook(book);
        } else {
            FileLoadInfo.downLoadUtilZipRead(NewReadBookListActivity.this,
                    downloadCallback4, book.getUnitId(), book.getBookId(), book.name, book, book.getPicType(), "1");
        }
    }

    /**
     * Only the network-status callback acts, showing the message in an OK dialog; the other two
     * callbacks do nothing.
     */
    FileLoadInfo.DownLoadFileInterface downloadCallback4 = new FileLoadInfo.DownLoadFileInterface() {

        @Override
        public void getUnitSencentdataMsg(String result) {
        }

        @Override
        public void fragmengSendBroadcast(ReadBook readBook) {
        }

        @Override
        public void dialogNetStatusDialog(Context activity, String message) {
            BaseActivity.showOkDialog(activity, message);
        }
    };

    /**
     * The argument is not used; the call re-checks every book on disk and redraws the list so
     * download marks stay current.
     */
    @Override
    public void setLoading(boolean showLoadingDialog) {
        markDownloadedBooks();
        if (!CheckUtil.isEmpty(bookListAdapter)) {
            bookListAdapter.setBooks(bookList);
            bookListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initTitleBar() {

    }


    @Override
    public void onResume() {
        super.onResume();

        // The success flag is cleared and payStatus moved to 2 before reloading, so a later
        // onResume does not reload and broadcast again.
        if (PayManager.getInstance().isPaySuccess()
                || PayManager.getInstance().payStatus == 1) {

            PayManager.getInstance().payStatus = 2;
            PayManager.getInstance().setPaySuccess(false);

            // The list is refetched with the loading dialog so books unlocked by the payment show
            // up.
            requestBooks(true);

            // Mode 0 notifies the book store screen and mode 1 sends the level action; mode 2
            // sends no broadcast.
            if (!CheckUtil.isEmpty(activityType) && activityType == 0) {
                Intent intent = new Intent();

                intent.setAction(BaseNewReadActivity.BOOK_STORE_ACTION);
                intent.putExtra("book_list_status", 0);
                sendBroadcast(intent);
            } else if (activityType == 1) {
                Intent intent = new Intent();

                intent.setAction("level_action");
                sendBroadcast(intent);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.new_read_book_list_back_layout) {
            closeActivity();
        }
    }

    private void closeActivity(){
        // The result code -2 is set before finish so the caller receives it.
        finishWithResult(-2);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event closes the screen; repeated events from a held key fall
        // through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared between the picture-reading steps and the path checks; each is set by an earlier call
     * and read by a later one.
     */
    String mapFilePath2;
    public String bookKey;
    public String highlightsDir3;
    public String basePath2;
    public String bookName3;

    @Override
    public void onReadWithPictureClick(NewReadBook book) {
        // The key matches the folder name used for non-"0" pic types, e.g. picType "2",
        // applicationId 3, book 12, unit 4 give "21curriculum_3_book_12_unit_4".
        bookKey = book.getPicType() + "1" +
                "curriculum_" + ServerConfig.getInstance().applicationId + "_book_"
                + book.getBookId() + "_unit_" + book.getUnitId();
        highlightsDir3 = getCacheDir().getAbsolutePath() + "/Highlights/" + bookKey;
        basePath2 = KutingshuoLibrary.getInstance().getHomeDir();
        // The copy must finish before decryption because it fills the cache folder and sets
        // bookName3, which the success callback puts into the intent.
        copyFolder(basePath2 + bookKey,
                highlightsDir3);
        decryptAndOpenHighlights(bookKey);
    }

    //复制文件夹
    @Override
    public int copyFolder(String oldPath, String newPath) {
        int i = 0;
        File folder = new File(oldPath);
        if (!folder.exists()) {
            return -1;
        }
        File[] file = folder.listFiles();

        File folder2 = new File(newPath);
        if (!folder2.exists()) {
            // The target tree is created before any file is written into it.
            folder2.mkdirs();
        }
        for (i = 0; i < file.length; i++) {

            if (file[i].isDirectory()) {
                //如果文件夹里面有文件夹，采取递归
                copyFolder(file[i].getPath() + "/", newPath + "/" + file[i].getName() + "/");
                continue;
            }

            if (file[i].getName().contains(".json")) {
                copyFile(file[i].getPath(), newPath + "/" + file[i].getName());
            } else if (file[i].getName().indexOf("png") != -1 || file[i].getName().contains(".svg") || file[i].getName().contains(".json") || file[i].getName().contains(".txt")) {

            } else {
                bookName3 = file[i].getName();
            }
        }
        return 0;
    }

    //复制文件
    @Override
    public int copyFile(String oldPath, String newPath) {
        // Copies in 1024-byte chunks until read returns 0 or -1; any exception makes the method
        // return -1.
        int i = 0;
        try {
            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];

            while ((i = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, i);
            }

            inStream.close();
            fs.close();
        } catch (Exception e) {

            return -1;
        }

        return 0;
    }

    //处理文件，然后跳入视频播放
    @Override
    public void decryptAndOpenHighlights(final String folderName) {
        // Decryption reads from the original home-dir folder and writes into the cache folder that
        // copyFolder filled.
        File sourceDir = new File((basePath2 + folderName));
        File targetDir = new File((highlightsDir3));
        new FileDecryptTask(new FileDecryptTask.OnDecryptListener() {

            @Override
            public void onDecryptSuccess() {
                // sync.txt is read from the decrypted cache folder, so this code runs only after
                // the task reports success.
                File sync = new File(highlightsDir3 + "/sync.txt");

                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(sync);
                    String json = readStreamToString(inputStream);
                    JSONObject object = new JSONObject(json);
                    // A missing file or bad JSON is only printed, and the video activity below
                    // still starts without a fresh sync setup.
                    SyncManager.getInstance().init(object);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(NewReadBookListActivity.this, VideoSVGActivity.class);//VideoSVGActivity
                // sourceFilePath is the home dir only; the folder name goes separately in the
                // title extra.
                intent.putExtra("sourceFilePath", basePath2);
                intent.putExtra("title", folderName);
                intent.putExtra("bookName",bookName3);
                startActivity(intent);
            }
        }).execute(sourceDir, targetDir);
    }

    // 从输入流逐行读取文本, 跳过空行
    private String readStreamToString(InputStream inputStream) throws UnsupportedEncodingException {
        // No charset is given, so the platform default decodes the bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines that are exactly empty or a single space are dropped; a line of two
                // spaces or a tab is kept, and each kept line gets a trailing newline.
                if (!line.equals("") && !line.equals(" ")) {
                    builder.append(line + "\n");
                }
            }
        } catch (IOException e) {
            // An error mid-read is printed and the text read so far is returned.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here for every outcome, so callers must not reuse it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

}
