/*
 * Shows the end-of-reading screen for a picture book: it loads the book's cover, lists related
 * books fetched from the server, and turns each button press into a result code for the caller.
 * Taps on a related book go to dealListener, and the overridden read, practice, share and
 * read-with-picture handlers build unit folder names from the pic type, application id, book id
 * and unit id. Read and practice both refill the shared unitModel2 from the unit's map.xml before
 * starting their activity, and practice downloads the unit first when its folder is absent.
 * Read-with-picture copies the unit's .json files into a cache folder, decrypts, loads sync.txt
 * and opens the highlights player.
 */
package com.nordaza.code.activity.newread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.nordaza.code.model.BookDB.NetBookModel;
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

public class ChooseStatusActivity extends LibraryBaseNewReadActivity implements View.OnClickListener {
    private ImageView bookImageView = null;
    /**
     * Holds 7 only until onCreate replaces it with the "appid" preference, which also falls back
     * to 7; it is sent with the related-list and share requests.
     */
    private int appId = 7;

    /**
     * Set once in onCreate from the "READ_END_PARTITON" extra; the related-books setup, the share
     * button and onReadClick all dereference it.
     */
    NewReadBook endPartitionBook = null;

    /**
     * One model reused by both the read and practice paths: each run clears and refills its
     * unitXMLs, so whichever handler ran last decides what it holds.
     */
    public NetUnitModel unitModel2 = new NetUnitModel();
    /**
     * These four are written by onReadWithPictureClick and copyFolder and read later inside the
     * asynchronous decrypt callback, so a second tap before the callback fires replaces the values
     * it will see.
     */
    public String unitRootPath;
    public String unitFolderName;
    public String highlightsDir2;
    public String bookName2;

    String readUnitPath;
    String practiceUnitPath;
    String chunkFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewPlain(R.layout.readend_activity);
        appId = PreferencesUtil.getPreferences("appid", 7);

        bookImageView = (ImageView) findViewById(R.id.readbook_bookimg);

        //初始化界面数据
        endPartitionBook = (NewReadBook) getIntent().getSerializableExtra("READ_END_PARTITON");
        // The cover is requested only when both the book and its photo are non-empty; the URL is
        // the server file base joined to the photo path, with default_book_img shown meanwhile.
        if (!CheckUtil.isEmpty(endPartitionBook) && !CheckUtil.isEmpty(endPartitionBook.getPhoto())) {
            ImageLoading.getInstance().downLoadImage(bookImageView, ServerConfig.getInstance().fileUrl + endPartitionBook.getPhoto(), R.mipmap.default_book_img, 0);

        }
        initRelatedBooks();
    }


    private NewReadBook relatedBookData = null;
    private BookListAdapter relatedBookAdapter = null;
    private XRecyclerView relatedBookRecycler = null;

    public void initRelatedBooks() {
        // The whole related section starts hidden and is shown only after a successful response
        // with data, so a failed or empty request leaves no empty grid on screen.
        findViewById(R.id.read_more_book_layout).setVisibility(View.GONE);
        // Nothing in this class makes the more button visible again, so its click handler below
        // runs only if some other code shows it.
        findViewById(R.id.read_more_book_more).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.read_more_book_title)).setText("看完此绘本的人还看了");
        findViewById(R.id.read_more_book_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseStatusActivity.this, NewReadBookListActivity.class);
                intent.putExtra(NewReadBookListActivity.activityTypeKey, 2);
                intent.putExtra(NewReadBookListActivity.activityType2BookIdKey, endPartitionBook.getBookId());
                intent.putExtra(NewReadBookListActivity.titleNameKey, "看完此绘本的人还看了");
                // The list is opened in type 2 for this book's id, and this screen then closes
                // right after starting it.
                ChooseStatusActivity.this.startActivityForResult(intent, 151);
                finish();
            }
        });
        relatedBookRecycler = (XRecyclerView) findViewById(R.id.read_more_book_recycle);

        relatedBookAdapter = new BookListAdapter(this, new BookListAdapter.BookClickListener() {
            @Override
            public void onBookClick(NewReadBook book) {
                dealListener(book);
            }
        });

        relatedBookRecycler.setItemAnimator(new DefaultItemAnimator());
        // Related books are laid out three per row.
        relatedBookRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        relatedBookAdapter.refresh();
        relatedBookRecycler.setAdapter(relatedBookAdapter);
        // With an empty book id no request is made, so the section stays hidden.
        if (!CheckUtil.isEmpty(endPartitionBook.getBookId()))
            NetLoading.getInstance().ReadRelateList(this, endPartitionBook.getBookId(),appId, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception error, int statusCode, String response, boolean isCache) {
                    if (statusCode == 200) {
                        // Any non-200 status, unparsable body or empty data list falls through to
                        // the hide below.
                        relatedBookData = (NewReadBook) ModelParser.parseModel(response, NewReadBook.class);
                        if (!CheckUtil.isEmpty(relatedBookData) && !CheckUtil.isEmpty(relatedBookData.data)) {
                            findViewById(R.id.read_more_book_layout).setVisibility(View.VISIBLE);
                            // The fetched list is also stored as hot-read list type 2 under the
                            // current appId before being handed to the adapter.
                            NewReadBook.saveOrUpdateHotReadList(relatedBookData.getData(), 2,appId);
                            relatedBookAdapter.setBooks(relatedBookData.data);
                            return;
                        }
                    }

                    findViewById(R.id.read_more_book_layout).setVisibility(View.GONE);
                }
            });
    }
    @Override
    protected void initTitleBar() {
        setLeftTextResAndClick(R.string.string_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back passes -1 to finishWithResult, the same code used when the tapped related
                // book is this same book.
                finishWithResult(-1);
                finish();
            }
        });
        setCenterText("");

        setRightImageAndClick(R.mipmap.icon_black_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick(endPartitionBook);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each of the three buttons passes its own code (0, 2, -10) to finishWithResult and closes
        // the screen; any other view id is ignored.
        if (viewId == R.id.readbook_end_reread) {//再读一遍
            finishWithResult(0);
            finish();
        } else if (viewId == R.id.readbook_end_practice) {//开始练习
            finishWithResult(2);
            finish();
        } else if (viewId == R.id.readbook_end_back_self) {
            finishWithResult(-10);
            finish();
        }
    }

    @Override
    public void onReadClick(NewReadBook book) {
        // The empty check protects only the book id comparison; when the ids are equal nothing new
        // is opened.
        if (!CheckUtil.isEmpty(endPartitionBook.getBookId()) && book.getBookId().compareTo(endPartitionBook.getBookId()) == 0) {//同一本绘本不用处理
            finishWithResult(-1);
        } else if (book.getIsMoveToEndPage() == 1) {  //有结束页
            Intent intent = new Intent(ChooseStatusActivity.this, ChooseStatusActivity.class);
            intent.putExtra("READ_END_PARTITON", book);
            startActivityForResult(intent, 160);
        } else//单有元动画，进入读绘本
        {
            try {
                // With pic type "0" the folder is
                // "curriculum_<appId>_book_<bookId>_unit_<unitId>"; otherwise the pic type and a
                // "1" are prefixed, so pic type "3", book 12, unit 5 gives
                // "31curriculum_<appId>_book_12_unit_5".
                if (book.getPicType().compareTo("0") == 0)
                    readUnitPath = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId();
                else
                    readUnitPath = book.getPicType() + "1curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId();
                // An empty or missing map.xml leaves unitModel2 untouched and launches nothing.
                List<UnitXML> unitXMLs = UnitXML.getMapXMLData(readUnitPath + "/map.xml");
                if (!CheckUtil.isEmpty(unitXMLs)) {
                    unitModel2.unitXMLs.clear();
                    unitModel2.unitXMLs.addAll(unitXMLs);
                    unitModel2.isDownload = 1;
                    unitModel2.setBookId(book.getBookId());
                    unitModel2.setId(book.getUnitId());
                    // The first unit entry gets the numeric unit id; a non-numeric id throws here
                    // and the catch below swallows it, so no reader opens.
                    unitModel2.getUnitXMLs().get(0).unitId = Integer.parseInt(unitModel2.id);

                    Intent intent = new Intent(ChooseStatusActivity.this, ReadBookActivity.class);
                    intent.putExtra("ACTIVITY_INTENT_READLISTEN_BOOK", unitModel2);
                    intent.putExtra("SHOPPING_CART_LIST", book);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only the dialog callback does anything: it shows an OK dialog with the given title. The
     * broadcast and sentence-data callbacks are left empty.
     */
    FileLoadInfo.DownLoadFileInterface downloadCallback3 = new FileLoadInfo.DownLoadFileInterface() {
        @Override
        public void fragmengSendBroadcast(ReadBook book) {

        }

        @Override
        public void getUnitSencentdataMsg(String msg) {

        }

        @Override
        public void dialogNetStatusDialog(Context context, String title) {
            showOkDialog(context, title);
        }

    };

    @Override
    public void onPracticeClick(NewReadBook book) {
        // The practice folder follows the read naming but uses "2" after the pic type, and this
        // absolute path is only used to test whether the unit is already on disk.
        if (book.getPicType().compareTo("0") == 0) {
            chunkFilePath = KutingshuoLibrary.getInstance().getHomeDir() + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId();
        } else {
            chunkFilePath = KutingshuoLibrary.getInstance().getHomeDir() + book.getPicType() + "2curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId();
        }
        File file = new File(chunkFilePath);
        if (file.exists()) {
            if (book.getPicType().compareTo("0") == 0) {
                practiceUnitPath = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId();
            } else {
                practiceUnitPath = book.getPicType() + "2curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId();
            }
            // map.xml is loaded from the relative form of the same folder name, just as the read
            // path does.
            List<UnitXML> unitXMLs = UnitXML.getMapXMLData(practiceUnitPath + "/map.xml");
            if (!CheckUtil.isEmpty(unitXMLs)) {
                unitModel2.unitXMLs.clear();
                unitModel2.unitXMLs.addAll(unitXMLs);
                unitModel2.isDownload = 1;
                unitModel2.setBookId(book.getBookId());
                unitModel2.setId(book.getUnitId());
                unitModel2.getUnitXMLs().get(0).unitId = Integer.parseInt(unitModel2.id);

                Intent intent = new Intent(ChooseStatusActivity.this, LookAndSayActivity.class);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT, true);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME, book.name);
                intent.putExtra(AppConstants.PICKTYPE, book.picType);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID, book.getBookId());
                // Only the first unit entry is passed to the practice screen, cast to
                // Serializable, along with the book id, name and pic type.
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT, (Serializable) unitModel2.getUnitXMLs().get(0));
                startActivity(intent);
            }
        } else {
            // When the practice folder is absent the unit zip is downloaded instead, with "2"
            // passed as the final argument, and no practice screen is started here.
            FileLoadInfo.downLoadUtilZipRead(ChooseStatusActivity.this, downloadCallback3, book.getUnitId(), book.getBookId(), book.name, book, book.picType, "2");


        }

    }

    public BannerEntity.ListenShareEntity shareEntity = null;

    @Override
    public void onShareClick(NewReadBook book) {
        // Without a network or a book the tap does nothing at all, not even a toast.
        if (BaseActivity.isNetworkAvailable(this) && !CheckUtil.isEmpty(book)) {
            NetLoading.getInstance().getReadbookShareData(this, book.getBookId(),appId ,new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception error, int statusCode, String response, boolean isCache) {
                    if (statusCode == 200) {
                        BannerEntity.ListenShareEntity info = (BannerEntity.ListenShareEntity) ModelParser.parseModel(response, BannerEntity.ListenShareEntity.class);
                        // Three separate failures are reported: an unusable response, a response
                        // whose data has no id, and a non-200 status.
                        if (CheckUtil.isEmpty(info) || !info.CheckCode() || CheckUtil.isEmpty(info.data)) {
                            ToastUtil.toast("info 数据访问失败");
                        } else if (CheckUtil.isEmpty(info.data.getId())) {
                            ToastUtil.toast("该本书没有分享信息!");
                        } else {
                            shareEntity = info.data;
                            // The id passed for sharing comes from NetBookModel.getBookId(), not
                            // from the book argument; the share type is 2 and the last argument is
                            // "-1".
                            shareListenEntityStatic(ChooseStatusActivity.this, shareEntity, String.valueOf(NetBookModel.getBookId()), 2, "-1");
                        }
                    }
                    else {
                        ToastUtil.toast("info 分享信息获取失败错误码:" + statusCode);
                    }

                }
            });
        }
    }

    /**
     * Intentionally empty: this screen has no pull-to-refresh state to update.
     */
    @Override
    public void setLoading(boolean pullToRefresh) {
    }


    @Override
    public void onReadWithPictureClick(NewReadBook book) {

        // The "1" prefix is added for every pic type, including "0", so pic type "0" gives
        // "01curriculum_<appId>_book_..." here, unlike the read path.
        unitFolderName = book.getPicType() + "1curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId();
        // The copy target sits in the app cache under Highlights/ with the same folder name as the
        // source.
        highlightsDir2 = getCacheDir().getAbsolutePath() + "/Highlights/" + unitFolderName;
        unitRootPath = KutingshuoLibrary.getInstance().getHomeDir();
        // The copy must finish before decryptAndOpenHighlights, because the decrypt task is
        // handed highlightsDir2 as its base directory and onDecryptSuccess reads sync.txt from it.
        copyFolder(unitRootPath + unitFolderName, highlightsDir2);
        decryptAndOpenHighlights(unitFolderName);
    }

    @Override
    public int copyFolder(String oldPath, String newPath) {

        int flag = 0;
        File file = new File(oldPath);
        // A missing source returns -1 without creating the target, while an existing source always
        // returns 0; results from nested calls and from copyFile are not checked.
        if (!file.exists()) {
            return -1;
        } else {
            File[] files = file.listFiles();
            File temp = null;
            File file1 = new File(newPath);

            // The target is created even when nothing in the source ends up being copied.
            if (!file1.exists()) {
                file1.mkdirs();
            }
            for (int i = 0; i < files.length; i++) {
                temp = files[i];//获取源文件夹当前下的文件或目录
                if (temp.isDirectory()) {
                    // Recursion joins the child name to newPath with a separator, so nested
                    // folders land inside newPath whether or not it already ends in "/".
                    copyFolder(temp.getPath() + "/", newPath + "/" + temp.getName() + "/");
                    continue;
                }
                // Only .json files are copied; png, svg and txt entries are skipped, and any other
                // file name is remembered in bookName2, so the last such entry in listing order
                // wins.
                if (temp.getName().contains(".json")) {
                    copyFile(temp.getPath(), newPath + "/" + temp.getName());
                } else if ((temp.getName().indexOf("png")) != -1 || (temp.getName().contains(".svg")) || (temp.getName().contains(".json")) || (temp.getName().contains(".txt"))) {
                } else {
                    bookName2 = temp.getName();
                }
            }
        }
        return flag;
    }

    @Override
    public int copyFile(String oldPath, String newPath) {

        try {
            int length;
            // Opening either stream, reading or writing throws into the catch, which returns -1;
            // an existing target file is overwritten.
            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            // Bytes move in 1 KB chunks until read returns -1 at end of stream.
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }


    @Override
    public void decryptAndOpenHighlights(final String folderName) {
        // The decrypt source is the original unit folder under the home dir, not the cache copy.
        String filePath = unitRootPath + folderName;

        File targetDir = new File(filePath);
        File baseDir = new File(highlightsDir2);
        // The task gets the source folder and the cache folder as its two arguments, in that
        // order, and only its success callback is handled.
        new FileDecryptTask(new FileDecryptTask.OnDecryptListener() {
            @Override
            public void onDecryptSuccess() {
                // sync.txt is read from the cache folder; if it is missing or not valid JSON the
                // error is printed and SyncManager is not initialised, but the player below still
                // starts.
                File syncfile = new File(highlightsDir2 + "/sync.txt");
                try {
                    FileInputStream fis;
                    fis = new FileInputStream(syncfile);
                    String syncstr = readStreamToString(fis);  //sync.txt的数据
                    //读取sync.txt文件
                    JSONObject syncJSON = new JSONObject(syncstr);
                    SyncManager.getInstance().init(syncJSON);

                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Intent intent = new Intent(ChooseStatusActivity.this, VideoSVGActivity.class);
                // The player gets the home dir rather than the cache folder as its source path,
                // with the folder name as title.
                intent.putExtra("sourceFilePath", unitRootPath);
                intent.putExtra("title", folderName);
                // bookName2 is whatever copyFolder last recorded, and stays null when the source
                // held only png, svg, json or txt entries.
                intent.putExtra("bookName", bookName2);

                ChooseStatusActivity.this.startActivity(intent);

            }
        }).execute(new File[]{targetDir, baseDir});
    }

    private String readStreamToString(InputStream stream) throws UnsupportedEncodingException {
        // Bytes are decoded with the platform default charset, line by line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                // Lines that are exactly empty or a single space are dropped; every kept line gets
                // a trailing newline, so "a", "", "b" yields "a\nb\n".
                if ((!line.equals("")) && (!line.equals(" "))) {
                    sb.append(line + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
