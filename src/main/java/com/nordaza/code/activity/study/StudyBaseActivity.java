/*
 * Base for the unit-study screens. It loads the chosen book from the network and stores it, then
 * fetches that book's units, saves them locally and copies them into the shared units list, and
 * finally calls the subclass's loadUnitData. onResume calls the subclass's reloadBook only after
 * PayManager reports a finished payment or a pay status of 1, then resets that state so the reload
 * runs once. Pay callbacks from PayActivity go to openShareUrl or to WxPayHelper. chooseBook is
 * static, so all instances share it, and restoreChooseBook fills it from preferences.
 */
package com.nordaza.code.activity.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.BaseUnitActivity;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbz1l.wxapi.WxPayHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class StudyBaseActivity extends BaseUnitActivity implements PayActivity.PayCallback {
    /**
     * Stays null until restoreChooseBook runs, so subclasses must call that before reading its
     * price or has_buy.
     */
    public static NetBookModel chooseBook = null;
    protected String bookId = "";
    protected String bookImageHead = "";
    protected String bookName = "";
    private boolean loaded = false;
    protected int selectedGroup = 0;
    protected boolean hasResumed = false;
    protected String title = "";
    protected List<NetUnitModel> units = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefixing "" turns whatever getBookId returns into a String.
        bookId = "" + NetBookModel.getBookId();

        bookImageHead = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_IMG_HEAD", "");
    }

    /**
     * @return 获取已选课本名称
     */
    protected static String getBookName() {
        // The key is built per user id, so each user keeps their own chosen book name; the default
        // covers a missing key, and the empty check below also covers a stored empty string.
        String bookName = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id, "单元练习");
        if (CheckUtil.isEmpty(bookName)) {
            bookName = "单元练习";
        } else if (bookName.indexOf("）") >= 0) {
            bookName = bookName.substring(bookName.indexOf("）") + 1);
        }
        return bookName;
    }

    @Override
    protected void initTitleBar() {
    }

    /**
     * Reuses the existing list object when there is one, so references already handed out stay
     * valid; on a failed or invalid response nothing changes and loadUnitData is not called.
     */
    protected void refreshUnits() {
        NetUnitModel.updateUnitList(new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int errtype, String result, boolean isSuc) {
                NetUnitModel netUnitModel = ModelParser.parseModel(result, NetUnitModel.class);
                if (errtype == 200 && !CheckUtil.isEmpty(netUnitModel) && netUnitModel.CheckCodeMsg()) {
                    if (units == null) {
                        units = new ArrayList<>();
                    } else {
                        units.clear();
                    }
                    units.addAll(netUnitModel.data);
                    NetUnitModel.switchSaveVersion(netUnitModel.data);
                    NetUnitModel.saveOrUpdateList(netUnitModel.data);

                    StudyBaseActivity.this.loadUnitData();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        PayManager.getInstance();
        // Carries on only if the payment succeeded or payStatus is exactly 1; every other resume
        // returns here without reloading.
        if (!PayManager.getInstance().isPaySuccess()) {
            PayManager.getInstance();
            if (PayManager.getInstance().payStatus != 1) {
                return;
            }
        }
        reloadBook();
        PayManager.getInstance();
        // Resetting both the status and the success flag after the reload keeps later resumes from
        // reloading the book again.
        PayManager.getInstance().payStatus = 2;
        PayManager.getInstance();
        PayManager.getInstance().setPaySuccess(false);
    }

    /**
     * Two chained requests run here: the book is saved and restored into chooseBook before the
     * units are requested. The unit table is cleared before saving, so units no longer returned
     * are removed. Only a unit failure shows a toast; a book failure is silent.
     */
    public void loadBookAndUnits() {
        NetLoading.getInstance().studyBook(this, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int errtype, String result, boolean isSuc) {
                if (errtype == 200) {
                    NetBookModel.SNetBookModel sNetBookModel = ModelParser.parseModel(result, NetBookModel.SNetBookModel.class);
                    if (sNetBookModel != null && sNetBookModel.CheckCode() && sNetBookModel.data != null) {
                        NetBookModel.saveChooseBookMsg(sNetBookModel.data);
                        restoreChooseBook();
                        NetUnitModel.updateUnitList(new RequestInfo.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception error, int errtype, String result, boolean isSuc) {
                                NetUnitModel netUnitModel = ModelParser.parseModel(result, NetUnitModel.class);
                                if (errtype == 200 && netUnitModel != null && netUnitModel.CheckCode()) {
                                    if (!CheckUtil.isEmpty(netUnitModel)) {
                                        if (units == null) {
                                            units = new ArrayList<>();
                                        } else {
                                            units.clear();
                                        }
                                        units.addAll(netUnitModel.data);
                                        NetUnitModel.switchSaveVersion(netUnitModel.data);
                                        NetUnitModel.clearTable();
                                        NetUnitModel.saveOrUpdateList(netUnitModel.data);
                                        StudyBaseActivity.this.loadUnitData();
                                    }
                                } else {
                                    ToastUtil.toast("返回课本信息失败，请稍候再试");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Called after every successful unit refresh, once units holds the new data.
     */
    protected abstract void loadUnitData();

    protected boolean allowsDownload() {
        return false;
    }

    /**
     * Returns false for an empty item or one not ending in .mp4 or .MP4, so the caller can fall
     * back to another handler. Otherwise the stream URL is fileUrl + prefix + videoItem.
     */
    protected boolean playVideo(String prefix, String videoItem, String title) {
        // play video item
        if (CheckUtil.isEmpty(videoItem) ||
                (!videoItem.endsWith(".mp4") && !videoItem.endsWith(".MP4"))) {
            return false;
        }

        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNITNAME, title);
        intent.putExtra(AppConstants.LOOKANDSAY_READING_UNITVIDEO, ServerConfig.getInstance().fileUrl + prefix + videoItem);
        startActivity(intent);
        return true;
    }

    /**
     * Only saves the book details to storage; chooseBook is not refreshed here.
     */
    public void fetchChooseBook(Activity act) {
        NetLoading.getInstance().studyBook(act, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int errtype, String result, boolean isSuc) {
                if (errtype == 200) {
                    NetBookModel.SNetBookModel sNetBookModel = ModelParser.parseModel(result, NetBookModel.SNetBookModel.class);
                    if (sNetBookModel != null && sNetBookModel.CheckCode() && sNetBookModel.data != null) {
                        NetBookModel.saveChooseBookMsg(sNetBookModel.data);
                    }
                }
            }
        });
    }

    /**
     * Any missing preference leaves its field as "". The book id key includes the user id, like
     * the book name key.
     */
    public void restoreChooseBook() {
        chooseBook = new NetBookModel();
        chooseBook.price = PreferencesUtil.getPreferences("CHOOSE_BOOK_PRICE", "");
        chooseBook.has_buy = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_BUY", "");
        chooseBook.id = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id, "");
    }

    @Override
    public void onPayRequest(Context context, int payType, boolean isRefresh, String payRequestUrl, String code, String price) {
        openShareUrl(payType, isRefresh, payRequestUrl, code, price);
    }

    @Override
    public void onPayEntity(Context context, PayEntity payEntity) {
        WxPayHelper.getInstance(context).pay(context, payEntity.data);
    }

    /**
     * Invoked from onResume after a payment.
     */
    protected abstract void reloadBook();
}
