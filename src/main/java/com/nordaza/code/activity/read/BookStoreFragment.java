/*
 * Lists the books in the store. Each resume fetches the store list, copies cart flags from the
 * activity's cart into it and rebuilds the adapter. Tapping a book's details fills a full-screen
 * bottom PopupWindow, built once in initView, whose controls depend on the book's is_free and
 * has_buy strings and on whether its files are downloaded. Cart, buy and open actions are
 * delegated to the listener, and selectedBook ties the popup's buttons to the book last shown. The
 * static activity field supplies the cart and the download listener, so it must first be set
 * through newInstance(ReadActivity).
 */
package com.nordaza.code.activity.read;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.activity.read.adapter.BaseFragment;
import com.nordaza.code.activity.read.bookstore.BookstoreAdapter;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbz1l.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookStoreFragment extends BaseFragment implements XListView.OnRefreshListener {
    /**
     * Holds the most recently created fragment; each newInstance call replaces it.
     */
    public static BookStoreFragment instance = null;

    private XListView listView = null;
    private LinearLayout rootLayout = null;
    private BookstoreAdapter adapter = null;
    /**
     * 图书列表
     */
    public List<ReadBook> bookList = new ArrayList<>();

    /**
     * 底部的详情页
     */
    private PopupWindow detailsPopup = null;
    private View detailsView = null;
    private LinearLayout detailsRootLayout = null;
    // ---------------------------------底部详情页元素----------------------------------//
    private LinearLayout dismissLayout = null;
    private ImageView bookImage = null;
    private ImageView buyStatusImage = null;
    private TextView bookNameText = null;
    private TextView buyCountText = null;
    private TextView priceText = null;
    private LinearLayout buyLayout = null;
    private LinearLayout shoppingCartLayout = null;
    private LinearLayout buyButtonLayout = null;
    private LinearLayout startReadLayout = null;
    private TextView introText = null;
    private ImageView eyeIcon = null;
    private TextView actionHintText = null;
    // ---------------------------------底部详情页元素----------------------------------//

    /**
     * 底部小书详情的时候选中的本书
     */
    private ReadBook selectedBook = null;

    private LinearLayout extraLayout = null;
    private TextView shoppingCartHintText = null;

    public static BookStoreFragment newInstance(ReadActivity act) {
        activity = act;
        instance = new BookStoreFragment();
        return instance;
    }

    public static BookStoreFragment newInstance() {
        instance = new BookStoreFragment();
        return instance;
    }

    @Override
    public View createView() {
        return View.inflate(getActivity(), R.layout.study_read_bookstore_fragment,
                null);
    }

    @Override
    public void initView(View view) {
        rootLayout = (LinearLayout) view
                .findViewById(R.id.bookstore_fragment_layout);
        listView = (XListView) view
                .findViewById(R.id.study_read_bookcity_listview);
        initDetailsPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The focus request is posted so that it runs after the view's pending work, once the list
        // is attached again.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.requestFocus();
            }
        });
        // Refetches the store list on every resume.
        refresh();
        if (PayManager.getInstance().isPaySuccess()) {

        }
    }

    private void setupAdapter() {
        // A new adapter is built on each successful refresh. All four handlers index the current
        // bookList by the clicked position.
        adapter = new BookstoreAdapter(getActivity(),
                new BookstoreAdapter.BookstoreListener() {

                    @Override
                    public void onReadClick(int position) {
                        openBook(bookList.get(position));
                    }

                    @Override
                    public void onAddToCartClick(int position) {
                        // Cart toggling only runs when a listener is set. Afterwards the cart
                        // flags are recopied from activity.cart and the list is redrawn, so the
                        // row shows the new state.
                        if (!CheckUtil.isEmpty(listener)) {
                            listener.onCartToggle(false, bookList.get(position));
                            syncBookStatus();
                            adapter.setBooks(bookList);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onBuyClick(int position) {
                        listener.onBuyBook(bookList.get(position));
                    }

                    @Override
                    public void onDetailClick(int position) {
                        showBookDetails(bookList.get(position));
                    }
                });
        adapter.setBooks(bookList);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setOnRefreshListener(this);
        listView.setRefreshTime("2000");
    }

    public void syncBookStatus() {
        // Requires activity to be set. With no cart, or no cart data, the books keep their
        // existing flags.
        if (!CheckUtil.isEmpty(activity.cart)) {
            if (!CheckUtil.isEmpty(activity.cart.data)) {
                // num counts matches, so scanning stops once as many matches are found as there
                // are cart entries. Example: a two-item cart whose books are store entries 0 and 2
                // stops after entry 2. Books not in the cart keep their previous isShoppingCar
                // value.
                for (int i = 0, num = 0; i < bookList.size()
                        && num < activity.cart.data.size(); i++) {
                    for (int j = 0; j < activity.cart.data.size(); j++) {
                        if (bookList.get(i).id
                                .compareTo(activity.cart.data.get(j).id) == 0) {
                            bookList.get(i).setIsShoppingCar(
                                    activity.cart.data.get(j).getIsShoppingCar());
                            num++;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {
        // An absent login id is sent as an empty string.
        String userid = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        NetLoading.getInstance().getBookStoreList(getActivity(), userid,
                ReadActivity.getCurrentTab() == 1, new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int statusCode,
                                               String body, boolean isFromCache) {
                        if (statusCode == 200) {
                            ReadBook readBook = ModelParser.parseModel(body,
                                    ReadBook.class);
                            // A null parse or a failed code leaves the previous list and adapter
                            // untouched.
                            if (readBook != null && readBook.CheckCode()) {
                                bookList.clear();
                                bookList.addAll(readBook.data);
                                // 同步书的加入购物车状态
                                syncBookStatus();
                                // Cart flags are copied before the adapter is built, so the first
                                // draw already shows them.
                                setupAdapter();
                            }
                        } else {
                            ToastUtil.toast("服务器繁忙,请稍候再试");
                        }

                    }
                });
    }

    /**
     * 初始化详情界面的展示
     */
    private void initDetailsPopup() {
        // Inflated without a parent; the full-screen size is given to the PopupWindow below
        // instead.
        detailsView = LayoutInflater.from(getActivity()).inflate(
                R.layout.study_read_bookstore_bookdetails_layout, null, false);
        // Scales the popup layout the same way as the rest of the screen, using Library.widthScale.
        RelayoutViewTool.relayoutViewWithScale(detailsView, Library.widthScale);
        dismissLayout = (LinearLayout) detailsView
                .findViewById(R.id.bookstore_bookdetails_dismiss_layout);
        buyStatusImage = (ImageView) detailsView
                .findViewById(R.id.bookdetails_isbuy_img);
        bookImage = (ImageView) detailsView
                .findViewById(R.id.bookstore_bookdetails_bookimg_iv);
        bookNameText = (TextView) detailsView
                .findViewById(R.id.bookstore_bookdetails_bookname_tv);
        buyCountText = (TextView) detailsView
                .findViewById(R.id.bookstore_bookdetails_already_bug_popple_tv);
        priceText = (TextView) detailsView
                .findViewById(R.id.bookstore_bookdetails_bookprice_tv);
        buyLayout = (LinearLayout) detailsView
                .findViewById(R.id.bookstore_bookdetails_buy_layout);
        shoppingCartLayout = (LinearLayout) detailsView
                .findViewById(R.id.bookstore_bookdetails_shoppingcart_layout);
        shoppingCartHintText = (TextView) detailsView
                .findViewById(R.id.bookstore_add_shoppingcart_hint_tv);
        buyButtonLayout = (LinearLayout) detailsView
                .findViewById(R.id.bookstore_buy_layout);
        startReadLayout = (LinearLayout) detailsView
                .findViewById(R.id.bookstore_bookdetails_startbook_layout);
        eyeIcon = (ImageView) detailsView
                .findViewById(R.id.bookstore_bookdetails_eye);
        actionHintText = (TextView) detailsView
                .findViewById(R.id.bookstore_bookdetails_hint_tv);
        introText = (TextView) detailsView
                .findViewById(R.id.bookstore_bookdetails_tv);

        // Must follow the lookups above, since every listener is attached to one of those views.
        bindDetailsClicks();

        detailsPopup = new PopupWindow(detailsView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that outside touches are handled. The popup does not
        // take focus away from the window below.
        detailsPopup.setBackgroundDrawable(new BitmapDrawable());
        detailsPopup.setFocusable(false);
        detailsPopup.setOutsideTouchable(true);
        detailsPopup.setAnimationStyle(R.style.bookstore_bookdetails_animation);
    }

    /**
     * 详情的界面UI更新
     */
    private void showBookDetails(ReadBook book) {
        // Stored first because updateReadButton and the popup's buttons read selectedBook rather
        // than the parameter.
        selectedBook = book;

        // The listener receives the popup before it is filled and shown.
        listener.onPopupReady(detailsPopup, true);
        if (null != detailsPopup) {
            // Without a photo path the default cover is shown. Otherwise the path is appended to
            // the server's file URL and loaded, with the same default as placeholder.
            if (CheckUtil.isEmpty(book.getPhoto())) {
                bookImage.setImageResource(R.mipmap.default_book_img);
            } else {
                ImageLoading.getInstance().downLoadImage(bookImage,
                        ServerConfig.getInstance().fileUrl + book.getPhoto(),
                        R.mipmap.default_book_img, 0);
            }

            bookNameText.setText(book.getName());
            buyCountText.setText("已有" + book.getBuy_number() + "人购买");
            priceText.setText("¥" + book.getPrice());

            // is_free "1" takes the paid branch and "0" the free one; any other value changes no
            // visibility, leaving the layouts as the previous book left them. Example: a paid book
            // with has_buy "0" shows the buy and cart controls, while a paid book that was bought,
            // or any free book, shows the read control with a status badge.
            if (book.getIs_free().compareTo("1") == 0) {
                // 付费
                if (book.getHas_buy().compareTo("0") == 0) {
                    buyStatusImage.setVisibility(View.GONE);
                    buyLayout.setVisibility(View.VISIBLE);
                    startReadLayout.setVisibility(View.GONE);
                    // The cart hint reads remove when the matching bookList entry is flagged as in
                    // the cart, and add otherwise.
                    if (isInShoppingCart(this.selectedBook)) {
                        shoppingCartHintText.setText("移除");
                        shoppingCartHintText.setTextColor(getResources().getColor(
                                R.color.stydy_read_deletecolor));
                    } else {
                        shoppingCartHintText.setText("添加");
                        shoppingCartHintText.setTextColor(getResources().getColor(
                                R.color.stydy_read_addcolor));
                    }
                } else {
                    buyLayout.setVisibility(View.GONE);
                    startReadLayout.setVisibility(View.VISIBLE);
                    buyStatusImage.setVisibility(View.VISIBLE);
                    buyStatusImage
                            .setBackgroundResource(R.mipmap.icon_study_read_bookstore_alreadybuy);

                    updateReadButton();
                }
            } else if (book.getIs_free().compareTo("0") == 0) {
                // 免费
                buyLayout.setVisibility(View.GONE);
                startReadLayout.setVisibility(View.VISIBLE);
                buyStatusImage.setVisibility(View.VISIBLE);
                // A free book shows the free badge while has_buy is "0", and the bought badge for
                // any other value.
                if (book.getHas_buy().compareTo("0") == 0) {
                    buyStatusImage
                            .setBackgroundResource(R.mipmap.icon_study_read_bookstore_free_use);
                } else {
                    buyStatusImage
                            .setBackgroundResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
                }

                updateReadButton();
            }
            // Runs for every book, including those whose is_free matches neither branch.
            updateReadButton();
            introText.setText(book.getIntroduction());
            // Anchored at the bottom centre of the fragment's root layout.
            detailsPopup
                    .showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            // Rebuilds the popup when it is null, then retries with selectedBook, which was just
            // set to the same book.
            initDetailsPopup();
            showBookDetails(selectedBook);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateReadButton() {
        startReadLayout.setBackgroundResource(R.color.transparent);
        // Downloaded books get the yellow start-reading button and others the download button.
        // Only the look changes: the tap handler always calls openBook, which decides by checking
        // for map.xml.
        if (ReadActivity.isBookDownloaded(selectedBook)) {
            startReadLayout
                    .setBackgroundResource(R.color.bookstore_stareread_bg_yellow);
            eyeIcon.setImageResource(R.mipmap.icon_study_read_bookstore_eye);
            actionHintText.setText("开始阅读");
        } else {
            startReadLayout.setBackgroundResource(R.color.download_bg);
            eyeIcon.setImageResource(R.mipmap.icon_download_white);
            actionHintText.setText("下载");
        }
    }

    /**
     * 绑定底部详情界面的点击操作
     */
    private void bindDetailsClicks() {
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes bookList to the adapter before closing, so cart changes made in the popup
                // show in the list.
                if (detailsPopup != null && detailsPopup.isShowing()) {
                    adapter.setBooks(bookList);
                    adapter.notifyDataSetChanged();
                    detailsPopup.dismiss();
                }
            }
        });

        // Cart and buy taps are wired only when isLegacyAppId is true; otherwise those layouts
        // have no click handler.
        if(ServerConfig.getInstance().isLegacyAppId()){
            shoppingCartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hint is taken from bookList's flags as they stand after onCartToggle
                    // returns. syncBookStatus then recopies activity.cart before the adapter and
                    // list go to the listener.
                    listener.onCartToggle(false, selectedBook);
                    if (isInShoppingCart(selectedBook)) {
                        shoppingCartHintText.setText("移除");
                        shoppingCartHintText.setTextColor(getResources().getColor(
                                R.color.stydy_read_deletecolor));
                    } else {
                        shoppingCartHintText.setText("添加");
                        shoppingCartHintText.setTextColor(getResources().getColor(
                                R.color.stydy_read_addcolor));
                    }
                    syncBookStatus();
                    listener.onPopupDataReady(adapter, bookList);
                }
            });
            buyButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes after the buy request is handed to the listener.
                    listener.onBuyBook(selectedBook);
                    if (detailsPopup != null && detailsPopup.isShowing()) {
                        detailsPopup.dismiss();
                    }
                }
            });
        }


        startReadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or downloads the book shown, then closes the popup.
                openBook(selectedBook);
                if (detailsPopup != null && detailsPopup.isShowing()) {
                    detailsPopup.dismiss();
                }
            }
        });
    }

    /**
     * 判断图书是否在购物车中，并返回是否在购物车的状态
     *
     * @return 是否在购物车中
     */
    private boolean isInShoppingCart(ReadBook book) {
        boolean isContains = false; // 默认不在购物车

        // Matches by id string. A match whose flag is not 1 does not stop the scan, so a later
        // entry with the same id and flag 1 still counts. A book absent from bookList gives false.
        for (int i = 0; i < bookList.size(); i++) {
            if (bookList.get(i).getId().compareTo(book.getId()) == 0) {
                if (bookList.get(i).getIsShoppingCar() == 1) {
                    isContains = true;
                    break;
                }
            }
        }
        return isContains;
    }

    // ---------------------------图书商城底部详情界面操作-------------------------//

    public void openBook(ReadBook book) {

        // Uses the same path layout as the shelf: book id and unit id pick the unit folder under
        // the home dir, and its map.xml decides between opening and downloading.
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
            FileLoadInfo
                    .downLoadUtilZipRead(getActivity(), activity.downLoadFileListener,
                            book.getUnitId(), book.getId(), book.name, book,
                            book.getPicType(), "1");
        }
    }

    // ---------------------------图书商城底部详情界面操作-------------------------//
    @Override
    public void onRefresh() {
        refresh();
        // Stops the pull indicator as soon as the request is sent, before the response arrives.
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so that the popup window is not left attached after the fragment is
        // destroyed.
        if (detailsPopup != null && detailsPopup.isShowing()) {
            detailsPopup.dismiss();
        }
    }
}
