/*
 * Shared base for the book-library screens. It listens for a book broadcast, shows a read-mode
 * chooser dialog for that book, and starts the matching reader, practice, picture-book or share
 * flow. A unit's folder name is built from the application id, book id and unit id. When picType
 * is not "0", the folder name is prefixed with the picType and a mode digit: "1" for reading, "2"
 * for practice. If that folder or its map file is missing locally, the unit is downloaded instead.
 * Child screens are started under request codes 160, 151 and 1105. Their results decide whether to
 * reopen the chooser, finish with a result, or do nothing.
 */
package com.nordaza.code.activity.newread.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.volley.ext.RequestInfo;
import com.quavevik.crypto.FileDecryptTask;
import com.quavevik.highlights.VideoSVGActivity;
import com.quavevik.sync.SyncManager;
import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.activity.newread.ReadBookActivity;
import com.nordaza.code.activity.newread.ReadEndActivity;
import com.nordaza.code.activity.pay.PayActivity;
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
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LibraryBaseNewReadActivity extends BaseActivity implements LibraryNewReadFragmentActivity.BookOpenCallback, DialogManager.ReadBookChooseListener {

    /**
     * Static, so every instance shares it; onActivityResult reopens the chooser for it when a
     * child screen returns with the back flag.
     */
    public static NewReadBook currentBook = null;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    protected BookStoreBroadcast bookStoreReceiver = new BookStoreBroadcast();
    /**
     * Reused for every open: onReadClick and onPracticeClick clear and refill its unit list before
     * handing it to the next screen.
     */
    public NetUnitModel unitModel = new NetUnitModel();
    /**
     * onCreate replaces this with the stored "appid" preference (same default), and onShareClick
     * sends it with the share request.
     */
    private int storedAppId = 7;
    /**
     * Absolute path that onPracticeClick checks to decide between opening and downloading.
     */
    String unitCheckPath;
    /**
     * unitDirPath and altUnitDirPath are relative folder names, without the home directory, for
     * reading and practice units respectively.
     */
    String unitDirPath;
    String altUnitDirPath;
    public String bookName;
    /**
     * basePath, bookFolderName and highlightsDir are set by onReadWithPictureClick and read later
     * by decryptAndOpenHighlights and its callback, so they must be assigned before decryption
     * starts.
     */
    public String bookFolderName;
    public String basePath;
    public String highlightsDir;
    /**
     * Absolute path that openOrDownloadUnit checks. For picType "0" it points at the unit's
     * map.xml; otherwise it points at the prefixed unit folder itself.
     */
    String mapFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storedAppId = PreferencesUtil.getPreferences("appid", 7);
        regFilter();
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bookStoreReceiver);
    }

    public class BookStoreBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The book arrives as the "msg" extra. An empty one is ignored; otherwise the chooser
            // is shown and the subclass is told to show loading.
            NewReadBook book = (NewReadBook)intent.getSerializableExtra("msg");
            if (!CheckUtil.isEmpty(book)) {
                LibraryBaseNewReadActivity.this.openBook(book);
                LibraryBaseNewReadActivity.this.setLoading(true);
            }
        }
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.NEW_LIB_READACTIVITY_MSG);
        this.registerReceiver(bookStoreReceiver, intentFilter);
    }

    /**
     * Implemented by subclasses; the broadcast receiver calls it with true right after opening a
     * book.
     */
    public abstract void setLoading(boolean isLoading);

    @Override
    public void openBook(NewReadBook book) {
        if (CheckUtil.isEmpty(book))
            return;

        // Any open dialog is dismissed first so the chooser does not stack on it. This activity is
        // both the dialog's host and its ReadBookChooseListener, so the user's choice comes back
        // to onReadClick, onPracticeClick, onReadWithPictureClick or onShareClick.
        DialogManager.getInstance().dismissDialog(true);
        NewReadBook.loadHistoryBookMsg(book);
        DialogManager.getInstance().showReadBookChooseDialog(LibraryBaseNewReadActivity.this, book, LibraryBaseNewReadActivity.this);
    }

    @Override
    public void onNoBook() {

    }

    /** 　打开单元，下载单元 */
    protected void dealListener(NewReadBook book) {
        if (CheckUtil.isEmpty(book)) {
            return;
        }

        // When is_free is "0", the unit opens directly. When it is "1", the unit opens only if
        // has_buy is not "0"; otherwise an offline hint is shown or PayActivity starts with the
        // book id and is_from 1. Any other is_free value does nothing.
        if (book.getIs_free().compareTo("0") == 0) {
            openOrDownloadUnit(book);
        } else if (book.getIs_free().compareTo("1") == 0){
            if (book.getHas_buy().compareTo("0") == 0) {
                boolean hasNet = isNetworkAvailable(this);
                if (!hasNet) {
                    // Both listener callbacks are empty, so this dialog only informs.
                    DialogManager.getInstance().showNoContentHint(LibraryBaseNewReadActivity.this, true, null, "无网络提醒",
                            "没有网络哦,\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener() {
                                @Override
                                public void clickOk(String etContent) {

                                }

                                @Override
                                public void clickCancel() {

                                }
                            });
                } else {
                    Intent intent = new Intent(LibraryBaseNewReadActivity.this, PayActivity.class);
                    intent.putExtra("pay_book_id", book.getBookId());
                    intent.putExtra("is_from", 1);
                    startActivity(intent);
                }
            } else {
                openOrDownloadUnit(book);
            }
        }
    }

    public void openOrDownloadUnit(NewReadBook book){
        // Example: picType "3", application id 5, book 12, unit 4 gives home +
        // "31curriculum_5_book_12_unit_4", a folder. With picType "0", the path would be home +
        // "curriculum_5_book_12_unit_4/map.xml".
        if(book.getPicType().compareTo("0")!=0){

            mapFilePath = KutingshuoLibrary.getInstance().getHomeDir()+book.getPicType()+"1"+"curriculum_"
                    +ServerConfig.getInstance().applicationId + "_book_"+book.getBookId()+"_unit_"+book.getUnitId();

        }else {
            mapFilePath = KutingshuoLibrary.getInstance().getHomeDir()+"curriculum_"
                    +ServerConfig.getInstance().applicationId + "_book_"+book.getBookId()+"_unit_"+book.getUnitId()+"/map.xml";
        }
        File unitFile = new File(mapFilePath);
        if (unitFile.exists()) {
            openBook(book);
        } else {
            // The trailing "1" asks for the reading package; onPracticeClick passes "2" for the
            // practice package.
            FileLoadInfo.downLoadUtilZipRead(LibraryBaseNewReadActivity.this, downloadCallback2, book.getUnitId(), book.getBookId(), book.name, book,book.getPicType(),"1");
        }
    }


    /**
     * Only the network-status callback acts: it shows an OK dialog with the given message.
     */
    FileLoadInfo.DownLoadFileInterface downloadCallback2 = new FileLoadInfo.DownLoadFileInterface() {
        @Override
        public void getUnitSencentdataMsg(String mapPath) {

        }

        @Override
        public void fragmengSendBroadcast(ReadBook book) {
        }

        @Override
        public void dialogNetStatusDialog(Context context, String msg) {
            BaseActivity.showOkDialog(context, msg);
        }
    };

    @Override
    public void onReadClick(NewReadBook currentBook) {
        //移动到读后页面
        if(currentBook.getIsMoveToEndPage() == 1){
            Intent intent = new Intent(LibraryBaseNewReadActivity.this, ReadEndActivity.class);
            intent.putExtra("READ_END_PARTITON", currentBook);
            startActivityForResult(intent, 160);
        }else {
            try {
                if (currentBook.getPicType().compareTo("0") == 0) {
                    unitDirPath = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + currentBook.getBookId() + "_unit_" + currentBook.getUnitId();
                } else {
                    unitDirPath = currentBook.getPicType() + "1" + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + currentBook.getBookId() + "_unit_" + currentBook.getUnitId();
                }

                // The relative folder name is handed to UnitXML.getMapXMLData. When that yields
                // nothing, no screen is started.
                List<UnitXML> xmls = UnitXML.getMapXMLData(unitDirPath+"/map.xml");
                if(!CheckUtil.isEmpty(xmls))
                {
                    unitModel.unitXMLs.clear();
                    unitModel.unitXMLs.addAll(xmls);
                    unitModel.isDownload = 1;
                    unitModel.setBookId(currentBook.getBookId());
                    unitModel.setId(currentBook.getUnitId());
                    ((UnitXML) unitModel.getUnitXMLs().get(0)).unitId = Integer.parseInt(unitModel.id);
                    Intent intent = new Intent(LibraryBaseNewReadActivity.this, ReadBookActivity.class);
                    intent.putExtra("ACTIVITY_INTENT_READLISTEN_BOOK", unitModel);
                    intent.putExtra("SHOPPING_CART_LIST", currentBook);
                    // Request code 151 routes the reader's result through onActivityResult.
                    startActivityForResult(intent, 151);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPracticeClick(NewReadBook currentBook) {
        if (currentBook.getPicType().compareTo("0") == 0) {
            // Practice units use the mode digit "2" in the prefixed folder name. Whether that
            // folder exists decides between opening the unit and downloading the practice package.
            unitCheckPath = KutingshuoLibrary.getInstance().getHomeDir()+"curriculum_"
                    +ServerConfig.getInstance().applicationId + "_book_"+currentBook.getBookId()+"_unit_"+currentBook.getUnitId();
        } else {
            unitCheckPath = KutingshuoLibrary.getInstance().getHomeDir()+currentBook.getPicType()+"2"+"curriculum_"
                    +ServerConfig.getInstance().applicationId + "_book_"+currentBook.getBookId()+"_unit_"+currentBook.getUnitId();
        }
        File unitFile = new File(unitCheckPath);
        if (unitFile.exists()) {
            if (currentBook.getPicType().compareTo("0") == 0) {
                altUnitDirPath = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + currentBook.getBookId() + "_unit_" + currentBook.getUnitId();
            } else {
                altUnitDirPath = currentBook.getPicType() + "2" + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + currentBook.getBookId() + "_unit_" + currentBook.getUnitId();
            }
            List<UnitXML> xmls = UnitXML.getMapXMLData(altUnitDirPath + "/map.xml");
            if (!CheckUtil.isEmpty(xmls)) {
                unitModel.unitXMLs.clear();
                unitModel.unitXMLs.addAll(xmls);
                unitModel.isDownload = 1;
                unitModel.setBookId(currentBook.getBookId());
                unitModel.setId(currentBook.getUnitId());
                ((UnitXML) unitModel.getUnitXMLs().get(0)).unitId = Integer.parseInt(unitModel.id);
                Intent intent = new Intent(LibraryBaseNewReadActivity.this, LookAndSayActivity.class);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT, true);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME, currentBook.name);
                intent.putExtra(AppConstants.PICKTYPE, currentBook.picType);
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID, currentBook.getBookId());
                // Only the first parsed unit entry is passed on, and the screen is started under
                // request code 1105.
                intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT, (Serializable) unitModel.getUnitXMLs().get(0));
                startActivityForResult(intent, 1105);
            }
        } else {
            FileLoadInfo.downLoadUtilZipRead(LibraryBaseNewReadActivity.this, downloadCallback2, currentBook.getUnitId(), currentBook.getBookId(), currentBook.name, currentBook,currentBook.picType,"2");
        }

    }



    @Override
    public void onReadWithPictureClick(NewReadBook currentBook) {
        // The folder name always carries the picType prefix and the reading digit "1", even when
        // picType is "0".
        bookFolderName = currentBook.getPicType() + "1" + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + currentBook.getBookId() + "_unit_" + currentBook.getUnitId();
        highlightsDir=getCacheDir().getAbsolutePath() + "/Highlights/" + bookFolderName;
        basePath=KutingshuoLibrary.getInstance().getHomeDir();
        // Copies the unit's .json files into the cache Highlights folder and records bookName,
        // which the highlight screen needs, before decryption starts.
        copyFolder(basePath+bookFolderName,highlightsDir);
        decryptAndOpenHighlights(bookFolderName);
    }
    /**
     * Returns -1 when the source is missing, and 0 otherwise, even if a nested copy fails.
     * Subfolders are walked recursively, but only names containing ".json" are copied. Any other
     * entry, file or folder, whose name contains none of "png", ".svg", ".json" or ".txt" is
     * stored in bookName, so the last such entry in listing order wins.
     */
    public  int copyFolder(String oldPath, String newPath) {
        int code=0;
        File file1 = new File(oldPath);
        if (!file1.exists()) {
            return code=-1;
        } else {
            // 将该目录下的文件名存入文件名列表
            File[] f = file1.listFiles();
            File file = new File(newPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            for (int i = 0; i < f.length; i++) {
                if (f[i].isDirectory()) {

                    copyFolder(f[i].getPath() + "/", newPath + f[i].getName()
                            + "/");
                }
                if (f[i].getName().contains(".json")){
                    copyFile(f[i].getPath(), newPath + "/" + f[i].getName());
                } else if (f[i].getName().indexOf("png") == -1 && !f[i].getName().contains(".svg") && !f[i].getName().contains(".json") && !f[i].getName().contains(".txt")) {
                    bookName=f[i].getName();
                }


            }


        }
        return code;

    }

    /**
     * Streams bytes through a 1 KB buffer; any exception makes the result -1, otherwise it is 0.
     */
    public  int copyFile(String oldPath, String newPath) {
        int code=0;
        try {
            InputStream inStream = new FileInputStream(oldPath);
            OutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            code=-1;
        }
        return code;

    }

    /**
     * Decrypts the unit folder under the home directory into highlightsDir using FileDecryptTask.
     * Only the success callback reads sync.txt and starts the highlight screen.
     */
    public void decryptAndOpenHighlights(final String folderName) {
        String pathToIgnoreDocLevelTag = basePath+folderName;
        File sourceFile = new File(pathToIgnoreDocLevelTag);
        File destDir = new File(highlightsDir);
        new FileDecryptTask(new FileDecryptTask.OnDecryptListener() {
            @Override
            public void onDecryptSuccess() {
                File filesSync = new File(highlightsDir + "/" + "sync.txt");

                //使用sync.txt
                try {
                    FileInputStream fis = new FileInputStream(filesSync);
                    String dataSyncJson = readStreamToString(fis);
                    JSONObject jsonObject = new JSONObject(dataSyncJson);
                    // A missing or malformed sync.txt is only logged: SyncManager.init is skipped,
                    // but the highlight screen still starts.
                    SyncManager.getInstance().init(jsonObject);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LibraryBaseNewReadActivity.this, VideoSVGActivity.class);
                // The screen receives the home directory, the folder name as title, and the
                // bookName found by copyFolder.
                intent.putExtra("sourceFilePath",basePath);
                intent.putExtra("title",folderName);
                intent.putExtra("bookName",bookName);
                LibraryBaseNewReadActivity.this.startActivity(intent);
            }
        }).execute(sourceFile, destDir);
    }
    /**
     * Reads line by line with the platform default charset, drops lines that are empty or a single
     * space, and ends each kept line with "\n". The stream is always closed; on a read error the
     * error is logged and the text read so far is returned.
     */
    private String readStreamToString(InputStream in) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                if (line.equals("")||line.equals(" "))
                    continue;
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    @Override
    public void onShareClick(NewReadBook currentBook) {
        // Returns silently when offline or when no book is given, so the user sees no message in
        // either case.
        if (!BaseActivity.isNetworkAvailable(LibraryBaseNewReadActivity.this)) {
            return;
        }

        if (CheckUtil.isEmpty(currentBook))
            return;

        // A 200 response with a valid entity either toasts that there is no share info (empty id)
        // or stores the data and opens sharing with NetBookModel's book id, type 2 and "-1".
        NetLoading.getInstance().getReadbookShareData(this, currentBook.getBookId(), storedAppId, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int responseCode, String response, boolean isError) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BannerEntity.ListenShareEntity readbookShareEntity = ModelParser.parseModel(response, BannerEntity.ListenShareEntity.class);
                    if (!CheckUtil.isEmpty(readbookShareEntity) && readbookShareEntity.CheckCode() && !CheckUtil.isEmpty(readbookShareEntity.data)) {
                        if (CheckUtil.isEmpty(readbookShareEntity.data.getId())) {
                            ToastUtil.toast("该本书没有分享信息!");
                        } else {
                            listenShareData = readbookShareEntity.data;
                            BaseActivity.shareListenEntityStatic(LibraryBaseNewReadActivity.this, listenShareData, String.valueOf(NetBookModel.getBookId()), 2, "-1");
                        }
                    }  else {
                        ToastUtil.toast("info 数据访问失败");
                    }
                } else {
                    ToastUtil.toast("info 分享信息获取失败错误码:" + responseCode);
                }
            }
        });
    }

    /**
     * Only sets the result (code plus the back flag); callers still call finish themselves.
     */
    protected void finishWithResult(int code) {
        Intent intent = new Intent();
        intent.putExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, code);
        intent.putExtra("INTENT_RESULT_BACK",true);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results from the end page, the reader and the practice screen are handled alike, and
            // only when INTENT_RESULT_BACK is true. -10 marks the shelf switch and closes this
            // screen, passing -10 back. -2 only closes the chooser. Any other code reopens the
            // chooser for currentBook when it is set.
            case 160:
            case 151:
            case 1105:
                boolean isBack = data.getBooleanExtra("INTENT_RESULT_BACK", false);
                int read_back_param = data.getIntExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, -1);
                if (isBack) {
                    DialogManager.getInstance().dismissDialog(true);
                    if (read_back_param == -10) {
                        BaseNewReadActivity.needSwitchToShelf = true;
                        finishWithResult(read_back_param);

                        BaseNewReadActivity.needSwitchToShelf = true;
                        finish();
                    } else if (read_back_param != -2 && !CheckUtil.isEmpty(LibraryBaseNewReadActivity.currentBook)) {
                        LibraryBaseNewReadActivity.this.openBook(LibraryBaseNewReadActivity.currentBook);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports -1 to the caller as the result code.
        finishWithResult(-1);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, not auto-repeats, sets result -1 and finishes; the event
        // still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult(-1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
