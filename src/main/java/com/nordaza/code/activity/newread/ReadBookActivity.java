package com.nordaza.code.activity.newread;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.activity.newread.widget.ReadBookImgAdapter;
import com.nordaza.code.activity.newread.widget.ReadBookImgViewPage;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.model.model.BookReadPercent;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.model.model.UserReadBookMsg;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a downloaded picture book: one picture page per sentence of the unit, each played with
 * its mp3 and followed by the next; after the last one the end page opens. The furthest page
 * reached is saved as the book's progress and reported whenever the screen is left.
 */
public class ReadBookActivity extends BaseActivity {

    /**
     * The unit folder under the home dir, e.g. "21curriculum_7_book_12_unit_3/"; pictures and
     * audio are read from it.
     */
    public static String imageDir = "";

    /**
     * Stays empty when the unit file yields no sentences; every reader of it checks its size
     * first.
     */
    public List<SentenceXML> sentences = new ArrayList<SentenceXML>();

    private NewReadBook book = null;
    private ReadBookImgViewPage pager = null;
    private TextView sentenceText = null;
    private TextView pageText = null;
    private boolean started = false;
    /** Pages reached so far, the first one included. */
    private int readCount = 0;
    /** Whether a page was read since the progress was last saved and reported. */
    private boolean pageRead = false;
    /**
     * Set on every resume, so each report covers only the time since the screen last came to the
     * front.
     */
    private long openTime = 0;
    /** Whether the end page was opened after the last page was read. */
    private boolean ended = false;
    /** Whether a page was being read when the screen was paused. */
    private boolean interrupted = false;

    /**
     * The player keeps one callback, so this one is set again on every resume.
     */
    private AudioPlayer.PlayerCallback playerCallback = new AudioPlayer.PlayerCallback() {
        @Override
        public boolean onPrepared2(boolean prepared) {
            return false;
        }

        @Override
        public boolean onItemStarted(int index) {
            return false;
        }

        @Override
        public boolean onStopped(boolean stopped) {
            return false;
        }

        @Override
        public boolean onItemCompleted(int index) {
            // Turning the page fires onPageSelected, which reads the next sentence; so pages
            // follow each other until the last one ends.
            int next = pager.getCurrentItem() + 1;
            if (next < sentences.size()) {
                pager.setCurrentItem(next);
            } else {
                showEndPage();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (NewReadBook) getIntent().getSerializableExtra("SHOPPING_CART_LIST");
        NetUnitModel unitModel = (NetUnitModel) getIntent().getSerializableExtra("ACTIVITY_INTENT_READLISTEN_BOOK");
        // picType "0" adds no prefix; any other is followed by "1", so picType "2", app 7, book
        // 12, unit 3 give "21curriculum_7_book_12_unit_3/".
        imageDir = (book.getPicType().compareTo("0") == 0 ? "" : book.getPicType() + "1") + "curriculum_"
                + ServerConfig.getInstance().applicationId + "_book_" + unitModel.getBookId() + "_unit_"
                + unitModel.getId() + "/";
        // Only the unit's first XML file is read for the sentences.
        List<SentenceXML> unitSentences = SentenceXML.getReadPointXMLSentenceData(imageDir
                + unitModel.getUnitXMLs().get(0).getUrl());
        // An empty or null result keeps the empty list, so readPage shows nothing and saveProgress
        // reports nothing.
        if (!CheckUtil.isEmpty(unitSentences)) {
            sentences = unitSentences;
        }

        setContentView(R.layout.study_newreadbook_activity);
        sentenceText = (TextView) findViewById(R.id.read_book_sentence_tv);
        pageText = (TextView) findViewById(R.id.read_book_page_tv);
        pager = (ReadBookImgViewPage) findViewById(R.id.read_book_pager);
        pager.setAdapter(new ReadBookImgAdapter(this));
        // Every page change, by a swipe or by the player, goes through readPage.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                readPage(position);
            }
        });
    }

    @Override
    protected void initTitleBar() {
        setCenterText(book.getName());
        setLeftTextResAndClick(R.string.string_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(-1);
            }
        });
    }

    /**
     * Shows the sentence of the page and plays it; the player's completion turns to the next page.
     */
    private void readPage(int position) {
        // Also returns at once when the unit has no sentences.
        if (position >= sentences.size()) {
            return;
        }
        // Progress only grows: after page 5 (readCount 5), going back to page 2 keeps readCount at
        // 5.
        readCount = Math.max(readCount, position + 1);
        pageRead = true;
        // Reading a page again after the end page means the end was left, so a pause now counts as
        // an interruption.
        ended = false;
        interrupted = false;
        SentenceXML sentence = sentences.get(position);
        sentenceText.setText(Html.fromHtml(sentence.getDisplay()));
        pageText.setText((position + 1) + "/" + sentences.size());
        AudioPlayer.playTmpFile(KutingshuoLibrary.getInstance().getHomeDir() + imageDir + sentence.getMp3(), this);
    }

    private void readFrom(int position) {
        // ViewPager does not report selecting the page it is already on, so that page is read
        // directly.
        if (pager.getCurrentItem() == position) {
            readPage(position);
        } else {
            pager.setCurrentItem(position);
        }
    }

    /**
     * Marks the book as read to its end, so it opens on its end page next time, and shows it.
     */
    private void showEndPage() {
        // Set before the end page opens, so the next pause saves this flag with the progress.
        book.setIsMoveToEndPage(1);
        ended = true;
        Intent intent = new Intent(this, ReadEndActivity.class);
        intent.putExtra("READ_END_PARTITON", book);
        intent.putExtra("READ_END_PARTITON_ISREAD", true);
        // The request code onActivityResult checks.
        startActivityForResult(intent, 160);
    }

    @Override
    public void onResume() {
        super.onResume();
        openTime = System.currentTimeMillis();
        AudioPlayer.setCallback(playerCallback);
        // The first resume starts reading; later ones only replay a page a pause broke off.
        if (!started) {
            started = true;
            readFrom(0);
        } else if (interrupted) {
            readPage(pager.getCurrentItem());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the player stops audio, so no completion turns pages while the screen is
        // hidden.
        AudioPlayer.releasePlayer();
        // showEndPage sets ended before this pause runs, so opening the end page is not taken for
        // an interruption.
        interrupted = !ended;
        saveProgress();
    }

    /**
     * Saves the furthest page reached on the book and its read message, and reports the time
     * read with that percent; a report that fails is kept to be sent again. A reading is reported
     * once: nothing is saved while no page was read since.
     */
    private void saveProgress() {
        if (CheckUtil.isEmpty(sentences) || !pageRead) {
            return;
        }
        // Cleared first, so a second pause with no page read in between saves and reports nothing.
        pageRead = false;
        // For example 5 of 20 pages reached gives 25.0.
        float percent = readCount * 100f / sentences.size();
        book.setReadnum(readCount);
        book.setUnitnum(sentences.size());
        book.setReadbookpercent(percent);
        NewReadBook.saveOrUpdateMsg(book, BaseNewReadActivity.appId);

        // A read message is created only when the book has none yet.
        UserReadBookMsg userMsg = UserReadBookMsg.getUserMsg(book.getBookId());
        if (CheckUtil.isEmpty(userMsg)) {
            userMsg = new UserReadBookMsg();
            userMsg.setBookid(book.getBookId());
            userMsg.setUserid(Token.getInstance().userMsgModel.getId());
            userMsg.setAvescore("-1");
            userMsg.setType("1");
        }
        userMsg.setProgress(percent);
        UserReadBookMsg.saveOrUpdate(userMsg);

        BookReadPercent readPercent = new BookReadPercent();
        readPercent.setBookId(book.getBookId());
        readPercent.setUnitId(book.getUnitId());
        // Open and close times are sent in whole seconds.
        readPercent.setOpenTime(String.valueOf(openTime / 1000));
        readPercent.setCloseTime(String.valueOf(System.currentTimeMillis() / 1000));
        // The percent is cut, not rounded: 33.3 becomes "33".
        readPercent.setPercent(String.valueOf((int) percent));
        BookReadPercent.updateBookPercent(true, readPercent);
    }

    /**
     * The end page answers 0 to read again from the first page and -10 to go back to the shelf.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers carrying INTENT_RESULT_BACK are acted on; any other return leaves the
        // reader where it is.
        if (requestCode != 160 || CheckUtil.isEmpty(data) || !data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
            return;
        }
        int readBack = data.getIntExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, -1);
        if (readBack == 0) {
            book.setIsMoveToEndPage(0);
            // Reading again counts the pages from zero, so the progress reported next starts over.
            readCount = 0;
            readFrom(0);
        } else if (readBack == -10) {
            finishWithResult(-10);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(-1);
    }

    /**
     * Always RESULT_OK; the code under PRACTICE_LOAD_FROM_ITEM, -1 for plain back or -10 for the
     * shelf, tells the caller what to do.
     */
    private void finishWithResult(int code) {
        Intent intent = new Intent();
        intent.putExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, code);
        intent.putExtra("INTENT_RESULT_BACK", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
