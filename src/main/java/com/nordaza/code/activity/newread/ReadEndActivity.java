/*
 * Runs the page shown after a picture book ends: it shows the book's cover and status badge and a
 * grid of related books, and offers reread, practice, share and a highlights view. onCreate takes
 * the book and an "already read" flag from the intent, and each onResume reloads the related list,
 * first from a local cache and then from the network. Reading and practice build a unit folder
 * name from picType, application id, book id and unit id, fill the shared unitModel3 from that
 * folder's map.xml and start the next screen. The highlights path must set basePath3,
 * unitFolderName and highlightsDir4, copy json files, then decrypt and open VideoSVGActivity.
 * Leaving the page goes through finishWithResult, which passes a reload code back to the caller.
 */
package com.nordaza.code.activity.newread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.quavevik.crypto.FileDecryptTask;
import com.quavevik.highlights.VideoSVGActivity;
import com.quavevik.sync.SyncManager;
import com.nordaza.code.activity.newread.adapter.BookListAdapter;
import com.nordaza.code.activity.newread.base.LibraryBaseNewReadActivity;
import com.nordaza.code.activity.study.LookAndSayActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadEndActivity extends LibraryBaseNewReadActivity implements View.OnClickListener {

    /**
     * Filled by onReadWithPictureClick and copyFolder, then read by decryptAndOpenHighlights and
     * its decrypt callback, so they must be set before that task runs.
     */
    public String basePath3, unitFolderName, highlightsDir4, bookName5;
    /**
     * Folder names built by onReadClick and onPracticeClick; localUnitBasePath is absolute under
     * the library home dir, while the other two are relative names handed to
     * UnitXML.getMapXMLData.
     */
    String downloadedUnitPath, localUnitPath, localUnitBasePath;
    private ImageView bookImageView = null, statusImageView;
    /**
     * Read from the "READ_END_PARTITON" extra; loadRelatedBooks and the click handlers dereference
     * it without a null check, so callers are expected to supply it.
     */
    private NewReadBook readBook = null;
    /**
     * When true and the clicked book has the same id as readBook, onReadClick returns to the
     * caller instead of opening the reader again.
     */
    private boolean isRead = false;
    /**
     * One instance reused across read and practice calls; its unitXMLs list is cleared and
     * refilled on each use.
     */
    public NetUnitModel unitModel3 = new NetUnitModel();
    private int appId = 7;
    /**
     * Holds the related-books list: the cached copy on the first load, then whatever the network
     * returns.
     */
    private NewReadBook hotReadBook = null;
    private BookListAdapter bookAdapter = null;
    private XRecyclerView recyclerView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readend_activity);
        // Falls back to 7, the field's initial value, when the "appid" preference is absent.
        appId = PreferencesUtil.getPreferences("appid", 7);
        bookImageView = (ImageView) findViewById(R.id.readbook_bookimg);
        statusImageView = (ImageView) findViewById(R.id.readbook_status_img);
        readBook = (NewReadBook) getIntent().getSerializableExtra("READ_END_PARTITON");
        isRead = getIntent().getBooleanExtra("READ_END_PARTITON_ISREAD", false);
        if (!CheckUtil.isEmpty(readBook)) {
            // The cover URL is the server fileUrl followed by the book's photo path, with
            // default_book_img as the placeholder.
            ImageLoading.getInstance().downLoadImage(bookImageView, ServerConfig.getInstance().fileUrl + readBook.getPhoto(), R.mipmap.default_book_img, 0);
            if (!CheckUtil.isEmpty(readBook.getStatus())) {
                statusImageView.setVisibility(View.VISIBLE);
                // Status "0" shows the recommend badge, "1" limit-free, "2" bought; any other
                // non-empty value hides the badge.
                if (readBook.getStatus().compareTo("0") == 0)
                    statusImageView.setImageResource(R.mipmap.icon_readbook_recommend);
                else if (readBook.getStatus().compareTo("1") == 0)
                    statusImageView.setImageResource(R.mipmap.icon_readbook_limitfree);
                else if (readBook.getStatus().compareTo("2") == 0)
                    statusImageView.setImageResource(R.mipmap.icon_readbook_bought);
                else statusImageView.setVisibility(View.GONE);

            } else {
                statusImageView.setVisibility(View.GONE);
            }
        }
        setupMoreBooks();
    }

    public void setupMoreBooks() {
        // The related section stays hidden until loadRelatedBooks gets a non-empty list from the
        // network.
        findViewById(R.id.read_more_book_layout).setVisibility(View.GONE);
        findViewById(R.id.read_more_book_more).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.read_more_book_title)).setText("看完此绘本的人还看了");
        findViewById(R.id.read_more_book_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadEndActivity.this, NewReadBookListActivity.class);
                intent.putExtra(NewReadBookListActivity.activityTypeKey, 2);
                // List type 2 plus this book's id asks the list screen for books related to this
                // one.
                intent.putExtra(NewReadBookListActivity.activityType2BookIdKey, readBook.getBookId());
                intent.putExtra(NewReadBookListActivity.titleNameKey, "看完此绘本的人还看了");
                // Request code 151 falls into the default branch of onActivityResult, so this
                // screen takes no action on that result.
                startActivityForResult(intent, 151);
            }
        });
        recyclerView = (XRecyclerView) findViewById(R.id.read_more_book_recycle);
        bookAdapter = new BookListAdapter(this, new BookListAdapter.BookClickListener() {
            @Override
            public void onBookClick(NewReadBook book) {
                dealListener(book);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Related books are shown three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        bookAdapter.refresh();
        recyclerView.setAdapter(bookAdapter);
    }

    // 更新共用的绘本数据
    private void loadRelatedBooks() {
        // Without a book id neither the cache nor the network is consulted.
        if (!CheckUtil.isEmpty(readBook.getBookId())) {
            // The cached list is loaded only while hotReadBook is still null, i.e. on the first
            // resume; it fills the adapter but the section stays hidden until the network call
            // succeeds.
            if (CheckUtil.isEmpty(hotReadBook)) {
                hotReadBook = new NewReadBook();
                hotReadBook.setData(NewReadBook.getHotReadList(2, appId));
                if (!CheckUtil.isEmpty(hotReadBook.getData())) {
                    bookAdapter.setBooks(hotReadBook.data);
                }
            }
            NetLoading.getInstance().ReadRelateList(this, readBook.getBookId(), appId, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int netStatusCode, String info, boolean isCache) {
                    // Only status 200 with parsed, non-empty data shows the section, stores it as
                    // list type 2 and replaces the adapter contents; any other outcome hides the
                    // section, even if cached books were set.
                    if (netStatusCode == 200) {
                        hotReadBook = ModelParser.parseModel(info, NewReadBook.class);
                        if (!CheckUtil.isEmpty(hotReadBook) && !CheckUtil.isEmpty(hotReadBook.data)) {
                            findViewById(R.id.read_more_book_layout).setVisibility(View.VISIBLE);
                            NewReadBook.saveOrUpdateHotReadList(hotReadBook.getData(), 2, appId);
                            bookAdapter.setBooks(hotReadBook.data);
                            return;
                        }
                    }
                    findViewById(R.id.read_more_book_layout).setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the reader or practice refreshes the related
        // list.
        loadRelatedBooks();
    }

    /**
     * Left empty, so no loading indicator is shown for this screen's requests.
     */
    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    protected void initTitleBar() {
        setLeftTextResAndClick(R.string.string_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is the plain back code, also used by onBackPressed and onKeyDown.
                finishWithResult(-1);
                finish();
            }
        });
        setCenterText("");
        setRightImageAndClick(R.mipmap.icon_black_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick(readBook);
            }
        });
    }

    /**
     * Always reports RESULT_OK; the caller tells cases apart by the reload code: -1 for back, 0
     * when the same already-read book is chosen, -10 for the back-to-self button or a forwarded
     * -10.
     */
    @Override
    protected void finishWithResult(int reloadType) {
        Intent intent = new Intent();
        intent.putExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, reloadType);
        intent.putExtra("INTENT_RESULT_BACK", true);
        setResult(RESULT_OK, intent);
    }

    /**
     * 点击返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult(-1);
        finish();
    }

    /**
     * 点击退出键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) sets the result and finishes; the event still
        // goes to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult(-1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.readbook_end_reread) {
            // Clears the move-to-end-page value and saves the book before reopening it; the save
            // uses BaseNewReadActivity.appId, not this class's appId field.
            readBook.setIsMoveToEndPage(0);
            NewReadBook.saveOrUpdateMsg(readBook, BaseNewReadActivity.appId);
            onReadClick(readBook);
        } else if (id == R.id.readbook_end_practice) {
            onPracticeClick(readBook);
        } else if (id == R.id.readbook_end_back_self) {
            // -10 asks the caller to close as well.
            finishWithResult(-10);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 160 with RESULT_OK is acted on: a child that returns -10 makes this screen
        // pass -10 on and finish, so the close runs down the stack.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 160:
                    int reloadType = intent.getIntExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, -1);
                    switch (reloadType) {
                        case -10:
                            finishWithResult(-10);
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onReadClick(NewReadBook ncpBookModel) {
        // The reader opens when the book is not yet read, readBook has no id, or another book was
        // clicked. Example: isRead true, readBook id "12", clicked id "12" gives
        // finishWithResult(0) and finish.
        if (!isRead || CheckUtil.isEmpty(readBook.getBookId()) || ncpBookModel.getBookId().compareTo(readBook.getBookId()) != 0) {
            try {
                // For picType "0" the name is
                // "curriculum_<applicationId>_book_<bookId>_unit_<unitId>"; otherwise picType and
                // "1" are put in front, e.g. picType "3", book 12, unit 5 gives
                // "31curriculum_<applicationId>_book_12_unit_5".
                if (ncpBookModel.getPicType().compareTo("0") == 0) {
                    downloadedUnitPath = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + ncpBookModel.getBookId() + "_unit_" + ncpBookModel.getUnitId();
                } else {
                    downloadedUnitPath = ncpBookModel.getPicType() + "1" + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + ncpBookModel.getBookId() + "_unit_" + ncpBookModel.getUnitId();
                }
                List<UnitXML> unitList = UnitXML.getMapXMLData(downloadedUnitPath + "/map.xml");
                // An empty or missing map.xml list means nothing is started and no message is
                // shown.
                if (!CheckUtil.isEmpty(unitList)) {
                    unitModel3.unitXMLs.clear();
                    unitModel3.unitXMLs.addAll(unitList);
                    unitModel3.isDownload = 1;
                    unitModel3.setBookId(ncpBookModel.getBookId());
                    unitModel3.setId(ncpBookModel.getUnitId());
                    // The unit id string is parsed into the first UnitXML; a non-numeric id
                    // throws, the catch below prints it and the reader does not open.
                    unitModel3.getUnitXMLs().get(0).unitId = Integer.parseInt(unitModel3.id); // 保存unitId
                    Intent intent = new Intent(this, ReadBookActivity.class);
                    intent.putExtra("ACTIVITY_INTENT_READLISTEN_BOOK", unitModel3);
                    intent.putExtra("SHOPPING_CART_LIST", ncpBookModel);
                    // Same request code 151 as the "more" list, so the reader's result is not
                    // acted on here.
                    startActivityForResult(intent, 151);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finishWithResult(0);
            finish();
        }
    }

    @Override
    public void onPracticeClick(NewReadBook ncpBookModel) {
        // Practice folders put "2" after picType where reading uses "1", so the two kinds of
        // content sit in separate folders; picType "0" shares one name for both.
        if (ncpBookModel.getPicType().compareTo("0") == 0) {
            localUnitBasePath = KutingshuoLibrary.getInstance().getHomeDir() + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + ncpBookModel.getBookId() + "_unit_" + ncpBookModel.getUnitId();
        } else {
            localUnitBasePath = KutingshuoLibrary.getInstance().getHomeDir() + ncpBookModel.getPicType() + "2" + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + ncpBookModel.getBookId() + "_unit_" + ncpBookModel.getUnitId();
        }
        // The existence check uses the absolute path under the home dir, while map.xml is then
        // looked up by the relative folder name.
        if (new File(localUnitBasePath).exists()) {
            if (ncpBookModel.getPicType().compareTo("0") == 0) {
                localUnitPath = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + ncpBookModel.getBookId() + "_unit_" + ncpBookModel.getUnitId();
            } else {
                localUnitPath = ncpBookModel.getPicType() + "2" + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + ncpBookModel.getBookId() + "_unit_" + ncpBookModel.getUnitId();
            }
            List<UnitXML> unitList = UnitXML.getMapXMLData(localUnitPath + "/map.xml");
            if (!CheckUtil.isEmpty(unitList)) {
                unitModel3.unitXMLs.clear();
                unitModel3.unitXMLs.addAll(unitList);
                unitModel3.isDownload = 1;
                unitModel3.setBookId(ncpBookModel.getBookId());
                unitModel3.setId(ncpBookModel.getUnitId());
                unitModel3.getUnitXMLs().get(0).unitId = Integer.parseInt(unitModel3.id); // 保存unitId
                Intent intent = new Intent(this, LookAndSayActivity.class);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT, true);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME, ncpBookModel.name);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID, ncpBookModel.getBookId());
                intent.putExtra(AppConstants.PICKTYPE, ncpBookModel.picType);
                // Only the first UnitXML of the unit is passed to the practice screen.
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT, (Serializable) unitModel3.getUnitXMLs().get(0));
                startActivity(intent);
            }
        } else {
            // A missing folder starts a download of kind "2"; this method does not open practice
            // itself once the download ends.
            FileLoadInfo.downLoadUtilZipRead(this, downloadListener, ncpBookModel.getUnitId(), ncpBookModel.getBookId(), ncpBookModel.name, ncpBookModel, ncpBookModel.picType, "2");
        }
    }

    /**
     * Keeps the share data from the last successful share request.
     */
    public BannerEntity.ListenShareEntity shareEntity = null;

    @Override
    public void onShareClick(final NewReadBook ncpBookModel) {
        // With no network or no book, nothing happens and no message is shown.
        if (BaseActivity.isNetworkAvailable(this) && !CheckUtil.isEmpty(ncpBookModel)) {
            NetLoading.getInstance().getReadbookShareData(this, ncpBookModel.getBookId(), appId, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int netStatusCode, final String info, boolean isCache) {
                    if (netStatusCode == 200) {
                        BannerEntity.ListenShareEntity entity = ModelParser.parseModel(info, BannerEntity.ListenShareEntity.class);
                        // A valid code and non-empty data are both required; an entry with an
                        // empty id means the book has no share info, otherwise sharing starts with
                        // type 5 and "-1".
                        if (!CheckUtil.isEmpty(entity) && entity.CheckCode() && !CheckUtil.isEmpty(entity.data)) {
                            if (CheckUtil.isEmpty(entity.data.getId())) {
                                ToastUtil.toast("该本书没有分享信息!");
                            } else {
                                shareEntity = entity.data;
                                BaseActivity.shareListenEntityStatic(ReadEndActivity.this, shareEntity, String.valueOf(ncpBookModel.getBookId()), 5, "-1");
                            }
                        } else {
                            ToastUtil.toast("info 数据访问失败");
                        }
                    } else {
                        ToastUtil.toast("info 分享信息获取失败错误码:" + netStatusCode);
                    }
                }
            });
        }
    }

    /**
     * Of the three callbacks, only dialogNetStatusDialog acts, showing the download message in an
     * OK dialog.
     */
    FileLoadInfo.DownLoadFileInterface downloadListener = new FileLoadInfo.DownLoadFileInterface() {

        @Override
        public void fragmengSendBroadcast(ReadBook bookJson) {
        }

        @Override
        public void getUnitSencentdataMsg(String unitId) {

        }

        @Override
        public void dialogNetStatusDialog(Context context, String msg) {
            BaseActivity.showOkDialog(context, msg);
        }

    };


    @Override
    public void onReadWithPictureClick(NewReadBook ncpBookModel) {
        // The highlights folder always uses picType plus "1", even for picType "0", unlike
        // onReadClick.
        unitFolderName = ncpBookModel.getPicType() + "1" + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + ncpBookModel.getBookId() + "_unit_" + ncpBookModel.getUnitId();
        // The copy goes to "<cacheDir>/Highlights/<folder>" in the app's private cache.
        highlightsDir4 = getCacheDir().getAbsolutePath() + "/Highlights/" + unitFolderName;
        basePath3 = KutingshuoLibrary.getInstance().getHomeDir();
        // Must run before decryptAndOpenHighlights, because it creates the target folder and sets
        // bookName5, which the decrypt callback reads; its status is ignored here.
        copyFolder(basePath3 + unitFolderName, highlightsDir4);
        decryptAndOpenHighlights(unitFolderName);
    }

    @Override
    public int copyFolder(String oldPath, String newPath) {
        // -1 only when the source is missing; failures in nested copies or in copyFile do not
        // change the returned value.
        int status = 0;
        File oldfile = new File(oldPath);
        if (!oldfile.exists()) {
            status = -1; // 文件不存在
        } else {
            File[] file = oldfile.listFiles();
            File moveFile = new File(newPath);
            if (!moveFile.exists()) {
                // Creates the whole target path, so nested calls can write into subfolders that do
                // not exist yet.
                moveFile.mkdirs(); // 如果文件夹不存在 则建立新文件夹
            }
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory()) {
                    // The subfolder target joins the child name to newPath with a separator, so
                    // nested levels land inside it. The directory then skips the name checks below.
                    copyFolder(file[i].getPath() + "/", newPath + "/" + file[i].getName() + "/");
                    continue;
                }
                // 只复制 json 文件，其余非图片、非文本的文件名记为书名
                if (file[i].getName().contains(".json")) {
                    copyFile(file[i].getPath(), newPath + "/" + file[i].getName());
                } else {
                    // Any name containing "png" is skipped, with or without a dot; the other
                    // checks need ".svg" or ".txt".
                    if (file[i].getName().indexOf("png") != -1) {

                    } else if (file[i].getName().contains(".svg")) {

                    } else if (file[i].getName().contains(".json")) {

                    } else if (file[i].getName().contains(".txt")) {

                    } else {
                        // The last file that matches none of the checks wins. The result is later
                        // passed to VideoSVGActivity as the book name.
                        bookName5 = file[i].getName();
                    }
                }
            }
        }
        return status;
    }

    @Override
    public int copyFile(String oldPath, String newPath) {
        // 0 after a full copy, -1 if opening, reading or writing throws.
        int status;
        try {
            int byteread = 0;
            FileInputStream inStream = new FileInputStream(oldPath);
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            // Copies 1024-byte chunks until read reports no more bytes, e.g. a 2500-byte file
            // takes writes of 1024, 1024 and 452.
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            status = 0; //复制成功
        } catch (Exception e) {
            status = -1; //复制失败
        }
        return status;
    }

    @Override
    public void decryptAndOpenHighlights(final String folderName) {
        // Source is the unit folder under the home dir, target the cache copy filled by
        // copyFolder; both go to the task, whose success callback starts the viewer.
        File file1 = new File(basePath3 + folderName);
        File file2 = new File(highlightsDir4);

        FileDecryptTask task = new FileDecryptTask(new FileDecryptTask.OnDecryptListener() {
            @Override
            public void onDecryptSuccess() {
                // sync.txt from the cache folder is parsed as JSON to set up SyncManager; a
                // missing file or bad JSON is only printed and the viewer still opens.
                File file = new File(highlightsDir4 + "/sync.txt");
                try {
                    InputStream inputStream = new FileInputStream(file);
                    String configStr = readStreamToString(inputStream);
                    JSONObject jsonObject = new JSONObject(configStr);
                    SyncManager.getInstance().init(jsonObject);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(ReadEndActivity.this, VideoSVGActivity.class);
                // The viewer gets the home dir as source path, the folder name as title, and
                // bookName5, which is null if copyFolder found no unmatched file.
                intent.putExtra("sourceFilePath", basePath3);
                intent.putExtra("title", folderName);
                intent.putExtra("bookName", bookName5);
                startActivity(intent);
            }
        });
        task.execute(file1, file2);
    }

    private String readStreamToString(InputStream stream) throws UnsupportedEncodingException {
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        String inputLine = null;
        try {
            //读取文件中的json字符串数据，跳过空行
            while ((inputLine = reader.readLine()) != null) {
                // Lines that are empty or a single space are dropped; each kept line ends with
                // "\n", so "{", "", "}" gives "{\n}\n".
                if (inputLine.equals("") || inputLine.equals(" ")) {

                } else {
                    builder.append(inputLine + "\n");
                }
            }
        } catch (IOException e) {
            // On a read error the text read so far is returned.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally whether reading succeeds or fails.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
