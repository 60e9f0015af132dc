/*
 * Hosts the reading screen: a ViewPager with a bookshelf page, plus a bookstore page and a cart
 * button for legacy app ids. Fragments report user actions through ReadBookCallback. Cart toggles
 * edit cart.data and the badge, purchases start in PayManager and finish in onResume, and opening
 * a book loads its unit map.xml and starts ReadListenActivity. The cart is loaded in onCreate,
 * saved in onStop, and replaced by ShoppingCartActivity results under request 150. A receiver
 * registered in onCreate and unregistered in onDestroy opens books reported as downloaded.
 */
package com.nordaza.code.activity.read;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.activity.read.adapter.BaseFragment;
import com.nordaza.code.activity.read.adapter.FragmentViewPager;
import com.nordaza.code.activity.read.bookstore.BookstoreAdapter;
import com.nordaza.code.activity.read.shoppingcart.ShoppingCartActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbz1l.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadActivity extends BaseReadActivity implements OnClickListener {

	public static final int TAB_SHELF = 0;
	public static final int TAB_STORE = 1;

	/**
	 * Static, so it is shared by every instance and outlives the activity; getCurrentTab reports
	 * the tab last set by onCreate, a swipe, a radio click or a cart result.
	 */
	private static int currentTab = TAB_SHELF;

	private TextView shelfRadio = null;
	private TextView storeRadio = null;
	private TextView cartNumView = null;
	private FragmentViewPager viewPager = null;
	private ReadPagerAdapter pagerAdapter = null;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	/**
	 * Must remain the same object between onCreate and onDestroy so unregisterReceiver matches the
	 * registration.
	 */
	public BookStoreBroadcast receiver = new BookStoreBroadcast();
	/**
	 * Only its data list is used here, as the cart contents; onCreate guarantees data is non-null,
	 * which updateCartCount, onStop and onCartToggle rely on.
	 */
	public ReadBook cart = null;
	public PopupWindow popupWindow = null;
	/**
	 * Set by the last onBuyBook; onResume writes the trade number onto it after a successful
	 * payment.
	 */
	private ReadBook selectedBook = null;
	public RefreshListener refreshListener = null;
	/**
	 * Reused on every open: openReadListen replaces its unitXMLs contents instead of building a
	 * new model.
	 */
	public NetUnitModel unitModel = new NetUnitModel();

	private BookstoreAdapter popupAdapter = null;
	private List<ReadBook> popupBooks = null;

	public static interface RefreshListener {
		public void onRefresh();
	}

	public static int getCurrentTab() {
		return currentTab;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.study_read);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(AppConstants.BOOKSTORE_FRAGMENT_MSG);
		registerReceiver(receiver, myIntentFilter);

		findViewById(R.id.study_read_back).setOnClickListener(this);
		findViewById(R.id.study_read_shopping_cart).setOnClickListener(this);
		shelfRadio = (TextView) findViewById(R.id.study_read_radio_bookshelf);
		storeRadio = (TextView) findViewById(R.id.study_read_radio_bookstore);
		shelfRadio.setOnClickListener(this);
		storeRadio.setOnClickListener(this);
		cartNumView = (TextView) findViewById(R.id.study_read_shopping_cart_num);
		viewPager = (FragmentViewPager) findViewById(R.id.study_read_fragment);

		pagerAdapter = new ReadPagerAdapter(getSupportFragmentManager());

		// The caller picks the start page with the "ReadActivityMsg" extra, defaulting to the
		// shelf.
		currentTab = getIntent().getIntExtra("ReadActivityMsg", TAB_SHELF);
		cart = new ReadBook();
		cart.data = ReadBook.getCartBookList();
		// The stored list may be null or empty; a fresh list makes later add and size calls on
		// cart.data possible.
		if(CheckUtil.isEmpty(cart.data)) {
			cart.data = new ArrayList<ReadBook>();
		}
		initFragments();
		updateCartCount();

		// currentTab is already set from the intent at this point, so the colors match the
		// starting page.
		updateRadioColors(TAB_SHELF);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(0);
		// false jumps straight to the page without a scroll animation.
		viewPager.setCurrentItem(currentTab, false);
		// Legacy ids get two tabs, the cart button and a page listener that keeps currentTab and
		// the radios in step with swipes; other ids show the list layout, hide the cart and keep
		// neither listener.
		if(ServerConfig.getInstance().isLegacyAppId()) {
			findViewById(R.id.study_read_list_lay).setVisibility(View.GONE);
			findViewById(R.id.study_read_radio_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.study_read_shopping_cart).setVisibility(View.VISIBLE);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					currentTab = arg0;
					updateRadioColors(arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

			});
			viewPager.setOnTouchListener(null);
		}
		else {
			findViewById(R.id.study_read_list_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.study_read_radio_lay).setVisibility(View.GONE);
			findViewById(R.id.study_read_shopping_cart).setVisibility(View.INVISIBLE);
			viewPager.setOnPageChangeListener(null);
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}

		// Download code reports a finished book here. It is sent as a global broadcast under
		// BOOKSTORE_FRAGMENT_MSG, so BookStoreBroadcast receives it and opens it through
		// openReadListen.
		downLoadFileListener = new FileLoadInfo.DownLoadFileInterface() {

			@Override
			public void getUnitSencentdataMsg(String msg) {

			}
			@Override
			public void fragmengSendBroadcast(ReadBook book) {
				Intent intent = new Intent(AppConstants.BOOKSTORE_FRAGMENT_MSG);
				intent.putExtra("msg", book);
				sendBroadcast(intent);

			}

			@Override
			public void dialogNetStatusDialog(Context context, String netmsg) {
				BaseActivity.showOkDialog(context, netmsg);
			}
		};

	}

	public class BookStoreBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is the ReadBook put under "msg" by fragmengSendBroadcast; an empty book is
			// ignored.
			ReadBook book = (ReadBook) intent.getSerializableExtra("msg");
			if(!CheckUtil.isEmpty(book)) {
				openReadListen(book);
			}
		}
	}

	private void switchTab(int tab) {
		// Clicking the current tab does nothing; otherwise the pager scrolls to the new page with
		// animation.
		if(currentTab != tab) {
			currentTab = tab;
			updateRadioColors(currentTab);
			viewPager.setCurrentItem(currentTab);
		}
	}

	// The colors follow currentTab; pos is not read.
	private boolean updateRadioColors(int pos) {
		switch (currentTab) {
		case TAB_SHELF:
			shelfRadio.setBackgroundResource(R.drawable.read_radiobutton_normal_bg);
			storeRadio.setBackgroundResource(R.drawable.read_radiobutton_choose_bg);
			shelfRadio.setTextColor(getResources().getColor(R.color.default_blue));
			storeRadio.setTextColor(getResources().getColor(R.color.white));
			break;
		case TAB_STORE:
			shelfRadio.setBackgroundResource(R.drawable.read_radiobutton_choose_bg);
			storeRadio.setBackgroundResource(R.drawable.read_radiobutton_normal_bg);
			shelfRadio.setTextColor(getResources().getColor(R.color.white));
			storeRadio.setTextColor(getResources().getColor(R.color.default_blue));
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		PayManager pay = PayManager.getInstance();
		// Leaving the foreground always clears the paying flag.
		pay.isPaying = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An empty cart list writes nothing here; only a non-empty list is persisted.
		if(!CheckUtil.isEmpty(cart.data)) {
			cart.saveOrUpdateList(cart.data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PayManager pay = PayManager.getInstance();
		// After a successful payment, the trade number is stored on the book chosen in onBuyBook.
		// Without a prior onBuyBook, selectedBook is empty and nothing is saved. The answer is
		// then taken, so the next cart or purchase starts unpaid.
		if(pay.isPaySuccess()) {
			if(!CheckUtil.isEmpty(selectedBook)) {
				PayManager payManager = PayManager.getInstance();
				selectedBook.tradeNo = payManager.tradeNo;
				selectedBook.saveOrUpdate(selectedBook);
			}
			pay.payStatus = 2;
			pay.setPaySuccess(false);
		}
	}

	/**
	 * Called by the adapter for each page it needs, so fragments are built on demand; position 1
	 * gives the store, any other position gives a shelf.
	 */
	private BaseFragment createFragment(int position) {
		BaseFragment fragment = null;
		switch (position) {
		case TAB_STORE:
			fragment = BookStoreFragment.newInstance();
			break;
		case TAB_SHELF:
			fragment = BookSelfFragment.newInstance();
			break;
		default:
			fragment = BookSelfFragment.newInstance();
			break;
		}
		return fragment;
	}

	/**
	 * Fills fragments with one shelf entry, plus a store entry for legacy ids, the same split that
	 * getCount uses.
	 */
	private void initFragments() {
		fragments.clear();
		BookSelfFragment fragment = BookSelfFragment.newInstance(this);
		fragment.setCallbacks(this, callback);
		fragments.add(BookSelfFragment.newInstance());
		if(ServerConfig.getInstance().isLegacyAppId()) {
			BookStoreFragment fragment2 = BookStoreFragment.newInstance(this);
			fragment2.setCallbacks(this, callback);
			fragments.add(BookStoreFragment.newInstance());
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.study_read_back:
			finish();
			break;
		case R.id.study_read_radio_bookshelf:
			switchTab(TAB_SHELF);
			break;
		case R.id.study_read_radio_bookstore:
			switchTab(TAB_STORE);
			break;
		case R.id.study_read_shopping_cart:
			openShoppingCart();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled cart screen leaves cart.data unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// Result of openShoppingCart. A paid cart is emptied in memory and in storage.
			// Otherwise the list the cart screen sends back replaces ours, so removals made there
			// show here. ACTIVITY_CHANGE_FRAGMENT equal to 1 jumps to the store without animation.
			case 150:
				boolean paySuccess = data.getBooleanExtra(
						"SHOPPING_CART_PAY_SUCCESS", false);
				if(paySuccess) {
					cart.data.clear();
					cart.deleteBookList(2);
				} else {
					ReadBook result = (ReadBook) data.getSerializableExtra("SHOPPING_CART_LIST");
					cart.data = result.data;
				}
				updateCartCount();
				int type = data.getIntExtra("ACTIVITY_CHANGE_FRAGMENT", -1);
				if(type == 1) {
					currentTab = TAB_STORE;
					updateRadioColors(currentTab);
					viewPager.setCurrentItem(currentTab, false);
				}
				break;
			case 151:
				boolean isPay = data.getBooleanExtra("ACTIVITY_INTENT_READLISTEN151", false);
				break;
			}
		}
	}

	private void openShoppingCart() {
		Intent intent = new Intent(this, ShoppingCartActivity.class);
		// The whole wrapper goes to the cart screen, which returns its edited list under the same
		// key.
		intent.putExtra("SHOPPING_CART_LIST", cart);
		startActivityForResult(intent, 150);
	}

	public void openReadListen(ReadBook item) {
		// With no book given, a book built from fixed ids is opened instead.
		if(CheckUtil.isEmpty(item)) {
			item = new ReadBook();
			item.setId("126");
			item.setUnitId("4025");
		}
		try {
		ServerConfig defaultCfg = ServerConfig.getInstance();
		// Relative path built from app id, book id and unit id; for example app id 7, book 126,
		// unit 4025 gives "curriculum_7_book_126_unit_4025/map.xml".
		String unitXML = "curriculum_" + defaultCfg.applicationId + "_book_" + item.getId() + "_unit_" + item.getUnitId() + "/map.xml";
		String path = unitXML;
		List<UnitXML> unitList = UnitXML.getMapXMLData(path);
		// An empty or missing map opens nothing and gives no message.
		if(!CheckUtil.isEmpty(unitList)) {
			unitModel.unitXMLs.clear();
			unitModel.unitXMLs.addAll(unitList);
			unitModel.isDownload = 1;
			unitModel.setBookId(item.getId());
			unitModel.setId(item.getUnitId());
			// The unit id must be numeric; otherwise parseInt throws, the catch below swallows it
			// and nothing opens.
			unitModel.getUnitXMLs().get(0).unitId = Integer.parseInt(unitModel.id);
			Intent intent = new Intent(ReadActivity.this, ReadListenActivity.class);
			intent.putExtra("ACTIVITY_INTENT_READLISTEN_BOOK", unitModel);
			intent.putExtra("SHOPPING_CART_LIST", item);
			startActivityForResult(intent, 151);
		}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateCartCount() {
		// Hidden when the cart is empty; three books shows "3".
		if (cart.data.size() <= 0) {
			cartNumView.setVisibility(View.INVISIBLE);
		} else {
			cartNumView.setVisibility(View.VISIBLE);
			cartNumView.setText(cart.data.size() + "");
		}
	}

	private class ReadPagerAdapter extends FragmentStatePagerAdapter {

		public ReadPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages for legacy ids, one otherwise, matching which tabs onCreate shows.
			if(ServerConfig.getInstance().isLegacyAppId()) {
				return 2;
			} else {
				return 1;
			}
		}

		@Override
		public Fragment getItem(int arg0) {
			return createFragment(arg0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Uses the same path as openReadListen, prefixed by the home directory, and checks only that
	 * map.xml exists.
	 */
	public static boolean isBookDownloaded(ReadBook data) {
		String path = KutingshuoLibrary.getInstance().getHomeDir();
		ServerConfig cfg = ServerConfig.getInstance();
		String units = path + "curriculum_" + cfg.applicationId + "_book_" + data.getId() + "_unit_" + data.getUnitId() + "/map.xml";
		File file = new File(units);
		return file.exists();
	}

	/**
	 * Given to fragments so they can act on this activity's cart, payment and popup state.
	 */
	private ReadBookCallback callback = new ReadBookCallback() {

		@Override
		public boolean onCartToggle(boolean isAddCart, ReadBook book) {
			boolean isAdd = true;
			// Matches by id using compareTo. A match is unmarked, saved and removed, and false is
			// returned; no match is marked, saved and appended, and true is returned. isAddCart is
			// not read. Example: with cart [A, B], toggling B leaves [A] and returns false;
			// toggling C gives [A, B, C] and returns true.
			if (CheckUtil.isEmpty(cart.data) || (cart.data.size() <= 0)) {
				book.setIsShoppingCar(1);
				book.saveOrUpdate(book);
				cart.data.add(book);
			} else {
				for (int i = 0; i < cart.data.size(); i++) {
					if (cart.data.get(i).getId().compareTo(book.getId()) == 0) {
						isAdd = false;
						cart.data.get(i).setIsShoppingCar(0);
						ReadBook.saveOrUpdate(cart.data.get(i));
						cart.data.remove(i);
						break;
					}
				}
				if (isAdd) {
					book.setIsShoppingCar(1);
					book.saveOrUpdate(book);
					cart.data.add(book);
				}
			}
			updateCartCount();
			return isAdd;
		}

		@Override
		public boolean onBuyBook(ReadBook book) {
			// The book and student id are recorded before paying, because the outcome only arrives
			// later in onResume.
			selectedBook = book;
			selectedBook.setStudentId(Token.getInstance().userMsgModel.id);
			PayManager pay = PayManager.getInstance();
			pay.startPay(ReadActivity.this, ReadActivity.this, book.id, selectedBook.getPrice());
			return false;
		}

		@Override
		public boolean onBookOpen(ReadBook book) {
			ReadActivity.this.openReadListen(book);
			return false;
		}

		@Override
		public boolean onBackKey() {
			return false;
		}

		@Override
		public void onPopupReady(PopupWindow popupWindow, boolean popupShowing) {
			// Kept so the back key can close the popup instead of leaving the screen.
			ReadActivity.this.popupWindow = popupWindow;
			ReadActivity.this.popupShowing = popupShowing;
		}

		@Override
		public void onPopupDataReady(BookstoreAdapter popupAdapter,
				List<ReadBook> popupBooks) {
			ReadActivity.this.popupAdapter = popupAdapter;
			ReadActivity.this.popupBooks = popupBooks;
		}
	};

	public static interface ReadBookCallback {
		public boolean onCartToggle(boolean add, ReadBook book);
		public boolean onBuyBook(ReadBook book);
		public boolean onBookOpen(ReadBook book);
		public boolean onBackKey();
		public void onPopupReady(PopupWindow popupWindow, boolean popupShowing);
		public void onPopupDataReady(BookstoreAdapter adapter, List<ReadBook> data);
	}

	private boolean popupShowing = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled; held-key repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// With a popup flagged, back closes it and restores popupAdapter to the saved
			// popupBooks list, if any; the flag is then cleared whether or not a window was
			// showing. Otherwise back finishes the activity.
			if(popupShowing) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					if (!CheckUtil.isEmpty(popupAdapter) && !CheckUtil.isEmpty(popupBooks) && popupBooks.size() > 0) {
						popupAdapter.setBooks(popupBooks);
						popupAdapter.notifyDataSetChanged();
					}
				}
				popupShowing = false;
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
