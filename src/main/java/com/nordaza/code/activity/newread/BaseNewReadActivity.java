/*
 * Hosts the shelf and store fragments in a pager whose two tabs follow both taps and swipes, and
 * acts as their book-open and download callback. openBook remembers the book in
 * LibraryBaseNewReadActivity.currentBook and shows the read-choice dialog, whose choices come back
 * here to read, practise, read with pictures or share. Reading and practice look for the unit
 * folder named by unitFolder and read its map.xml, while reading with pictures prepares a cache
 * copy for the highlights player. When the reader, end page or practice return, onActivityResult
 * either shows the shelf or reopens the dialog for the remembered book.
 */
package com.nordaza.code.activity.newread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.newread.adapter.BaseNewReadAdapter;
import com.nordaza.code.activity.newread.base.LibraryBaseNewReadActivity;
import com.nordaza.code.activity.newread.base.LibraryNewReadFragmentActivity;
import com.nordaza.code.activity.newread.widget.BaseNewReadViewPager;
import com.nordaza.code.activity.pay.PayManager;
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
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;
import com.quavevik.crypto.FileDecryptTask;
import com.quavevik.highlights.VideoSVGActivity;
import com.quavevik.sync.SyncManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 绘本首页: the shelf and the store as two pages. A book whose files are on disk opens in the
 * read-choice dialog; the pages download the others with this screen as the download callback.
 */
public class BaseNewReadActivity extends LibraryNewReadFragmentActivity implements
        LibraryNewReadFragmentActivity.BookOpenCallback, FileLoadInfo.DownLoadFileInterface,
        NewReadBookSelfFragment.OnGoToBookStoreListener, DialogManager.ReadBookChooseListener,
        View.OnClickListener {

    /**
     * The store page listens for this; "book_list_status" 0 makes it fetch the hot books again.
     */
    public static final String BOOK_STORE_ACTION = "new_read_book_store_action";

    /**
     * The "appid" preference (7 while none is stored); it keys the cached shelf and book rows.
     */
    public static int appId = 7;

    /**
     * Set by a screen above this one that was left with -10 (back to the shelf).
     */
    public static boolean needSwitchToShelf = false;

    /**
     * Page indexes of the pager, in the order the fragments are added in onCreate.
     */
    public static final int TAB_SHELF = 0;
    public static final int TAB_STORE = 1;

    private BaseNewReadViewPager viewPager;
    private View shelfTab;
    private View storeTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithScale(R.layout.new_read_activity);
        // Read before the fragments are built, so they see the stored appid.
        appId = PreferencesUtil.getPreferences("appid", 7);
        // The listener is static; onDestroy sets it back to null so the shelf page no longer holds
        // this screen.
        NewReadBookSelfFragment.setBookStoreListener(this);

        findViewById(R.id.new_read_back_layout).setOnClickListener(this);
        shelfTab = findViewById(R.id.new_read_tab_shelf);
        storeTab = findViewById(R.id.new_read_tab_store);
        shelfTab.setOnClickListener(this);
        storeTab.setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new NewReadBookSelfFragment(this, this));
        fragments.add(new NewReadBookStoreFragment(this, this));
        viewPager = (BaseNewReadViewPager) findViewById(R.id.new_read_viewpager);
        viewPager.setAdapter(new BaseNewReadAdapter(getSupportFragmentManager(), fragments));
        // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        showTab(TAB_SHELF);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before switching, so the shelf is forced only once per request.
        if (needSwitchToShelf) {
            needSwitchToShelf = false;
            viewPager.setCurrentItem(TAB_SHELF);
        }
        // Takes a payment's answer once, as the other gates do, and has both pages fetch again.
        if (PayManager.getInstance().isPaySuccess()) {
            PayManager.getInstance().payStatus = 2;
            PayManager.getInstance().setPaySuccess(false);
            sendBroadcast(new Intent(AppConstants.DOWNBOOK_SELF_FRAGMENT_MSG).putExtra("msg", 2));
            sendBroadcast(new Intent(BOOK_STORE_ACTION).putExtra("book_list_status", 0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NewReadBookSelfFragment.setBookStoreListener(null);
    }

    /**
     * Exactly one tab is selected for 0 or 1; any other value clears both.
     */
    private void showTab(int tab) {
        shelfTab.setSelected(tab == TAB_SHELF);
        storeTab.setSelected(tab == TAB_STORE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_read_back_layout) {
            finish();
        } else if (id == R.id.new_read_tab_shelf) {
            viewPager.setCurrentItem(TAB_SHELF);
        } else if (id == R.id.new_read_tab_store) {
            viewPager.setCurrentItem(TAB_STORE);
        }
    }

    /**
     * The activity passed in is not used; this screen's own pager moves to the store.
     */
    @Override
    public void onGoToBookStore(BaseNewReadActivity activity) {
        viewPager.setCurrentItem(TAB_STORE);
    }

    @Override
    public void onNoBook() {
    }

    @Override
    public void openBook(NewReadBook book) {
        // An empty book opens nothing and leaves currentBook unchanged.
        if (CheckUtil.isEmpty(book)) {
            return;
        }
        // Kept static so onActivityResult can reopen the dialog for this book after the reader
        // returns.
        LibraryBaseNewReadActivity.currentBook = book;
        DialogManager.getInstance().dismissDialog(true);
        NewReadBook.loadHistoryBookMsg(book);
        DialogManager.getInstance().showReadBookChooseDialog(this, book, this);
    }

    /**
     * The unit folder of a book: the bare name for picType "0", otherwise picType and the path
     * type ("1" read, "2" practice) in front of it.
     */
    private String unitFolder(NewReadBook book, String pathType) {
        // Example: picType "3", path type "1", book 12, unit 34 gives "31curriculum_" +
        // applicationId + "_book_12_unit_34"; with picType "0" the "31" is dropped.
        String prefix = book.getPicType().compareTo("0") == 0 ? "" : book.getPicType() + pathType;
        return prefix + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_"
                + book.getBookId() + "_unit_" + book.getUnitId();
    }

    /**
     * The units of the book's map.xml, or null when the folder holds none yet.
     */
    private NetUnitModel loadUnit(NewReadBook book, String pathType) {
        List<UnitXML> xmls = UnitXML.getMapXMLData(unitFolder(book, pathType) + "/map.xml");
        if (CheckUtil.isEmpty(xmls)) {
            return null;
        }
        NetUnitModel unitModel = new NetUnitModel();
        unitModel.unitXMLs.addAll(xmls);
        // Marks the unit as on disk, since its map.xml was found.
        unitModel.isDownload = 1;
        unitModel.setBookId(book.getBookId());
        unitModel.setId(book.getUnitId());
        // The list is non-empty here because of the check above; a unit id that is not an integer
        // throws NumberFormatException.
        unitModel.getUnitXMLs().get(0).unitId = Integer.parseInt(unitModel.id);
        return unitModel;
    }

    @Override
    public void onReadClick(NewReadBook book) {
        // A book read to its end opens on its end page.
        if (book.getIsMoveToEndPage() == 1) {
            Intent intent = new Intent(this, ReadEndActivity.class);
            intent.putExtra("READ_END_PARTITON", book);
            startActivityForResult(intent, 160);
            return;
        }
        NetUnitModel unitModel = loadUnit(book, "1");
        // Without the read folder the tap does nothing; unlike practice, no download starts.
        if (!CheckUtil.isEmpty(unitModel)) {
            Intent intent = new Intent(this, ReadBookActivity.class);
            intent.putExtra("ACTIVITY_INTENT_READLISTEN_BOOK", unitModel);
            intent.putExtra("SHOPPING_CART_LIST", book);
            startActivityForResult(intent, 151);
        }
    }

    @Override
    public void onPracticeClick(NewReadBook book) {
        NetUnitModel unitModel = loadUnit(book, "2");
        if (CheckUtil.isEmpty(unitModel)) {
            // This screen is both the context and the download callback; path type "2" picks the
            // practice folder.
            FileLoadInfo.downLoadUtilZipRead(this, this, book.getUnitId(), book.getBookId(), book.name, book,
                    book.getPicType(), "2");
            return;
        }
        Intent intent = new Intent(this, LookAndSayActivity.class);
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT, true);
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME, book.name);
        intent.putExtra(AppConstants.PICKTYPE, book.picType);
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID, book.getBookId());
        // Only the first unit of map.xml is handed to practice.
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNIT, (Serializable) unitModel.getUnitXMLs().get(0));
        startActivityForResult(intent, 1105);
    }

    /**
     * Copies the book's .json files to the Highlights cache, decrypts the rest there, loads
     * sync.txt and plays the media file (the one that is no png, svg, json or txt) with its pages.
     */
    @Override
    public void onReadWithPictureClick(NewReadBook book) {
        final String title = unitFolder(book, "1");
        final String sourcePath = KutingshuoLibrary.getInstance().getHomeDir();
        final File highlightsDir = new File(getCacheDir(), "Highlights/" + title);
        highlightsDir.mkdirs();
        String mediaName = null;
        File[] files = new File(sourcePath + title).listFiles();
        // When the folder is missing, listFiles gives null and the loop is skipped, so no json is
        // copied and the media name stays null.
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.contains(".json")) {
                copyFile(files[i], new File(highlightsDir, name));
            } else if (!name.contains("png") && !name.contains(".svg") && !name.contains(".txt")) {
                mediaName = name;
            }
        }
        final String bookName = mediaName;
        new FileDecryptTask(new FileDecryptTask.OnDecryptListener() {
            @Override
            public void onDecryptSuccess() {
                try {
                    // The \A delimiter makes next() return the whole file at once; a missing or
                    // malformed sync.txt is only printed, and the player still starts.
                    Scanner scanner = new Scanner(new File(highlightsDir, "sync.txt"), "UTF-8");
                    SyncManager.getInstance().init(new JSONObject(scanner.useDelimiter("\\A").next()));
                    scanner.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(BaseNewReadActivity.this, VideoSVGActivity.class);
                intent.putExtra("sourceFilePath", sourcePath);
                intent.putExtra("title", title);
                intent.putExtra("bookName", bookName);
                startActivity(intent);
            }
        }).execute(new File[]{new File(sourcePath + title), highlightsDir});
    }

    private static void copyFile(File from, File to) {
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the file, which ends the loop; any exception is
            // printed and not passed on.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareClick(final NewReadBook book) {
        // Without a network or a book, the share tap does nothing and shows no message.
        if (!BaseActivity.isNetworkAvailable(this) || CheckUtil.isEmpty(book)) {
            return;
        }
        NetLoading.getInstance().getReadbookShareData(this, book.getBookId(), appId, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int responseCode, String response, boolean isCache) {
                if (responseCode != 200) {
                    ToastUtil.toast("info 分享信息获取失败错误码:" + responseCode);
                    return;
                }
                BannerEntity.ListenShareEntity share = ModelParser.parseModel(response, BannerEntity.ListenShareEntity.class);
                // A response that does not parse, fails CheckCode or has no data counts as a
                // failed request; data without an id means the book has no share set up.
                if (CheckUtil.isEmpty(share) || !share.CheckCode() || CheckUtil.isEmpty(share.data)) {
                    ToastUtil.toast("info 数据访问失败");
                } else if (CheckUtil.isEmpty(share.data.getId())) {
                    ToastUtil.toast("该本书没有分享信息!");
                } else {
                    BaseActivity.shareListenEntityStatic(BaseNewReadActivity.this, share.data, book.getBookId(), 5, "-1");
                }
            }
        });
    }

    /**
     * The reader, the end page and practice come back here: -10 shows the shelf, -2 stays, any
     * other value opens the read-choice dialog of the book again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the reader (151), the end page (160) and practice (1105) that carry
        // INTENT_RESULT_BACK true are handled.
        if ((requestCode != 151 && requestCode != 160 && requestCode != 1105) || CheckUtil.isEmpty(data)
                || !data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
            return;
        }
        DialogManager.getInstance().dismissDialog(true);
        // A missing extra reads as -1, which, like any value other than -10 and -2, reopens the
        // choice dialog for currentBook.
        int readBack = data.getIntExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, -1);
        if (readBack == -10) {
            viewPager.setCurrentItem(TAB_SHELF);
        } else if (readBack != -2 && !CheckUtil.isEmpty(LibraryBaseNewReadActivity.currentBook)) {
            openBook(LibraryBaseNewReadActivity.currentBook);
        }
    }

    @Override
    public void dialogNetStatusDialog(Context context, String message) {
        // Shows the download's network message in an OK dialog on the given context.
        BaseActivity.showOkDialog(context, message);
    }

    @Override
    public void getUnitSencentdataMsg(String unitName) {
    }

    @Override
    public void fragmengSendBroadcast(ReadBook book) {
    }
}
