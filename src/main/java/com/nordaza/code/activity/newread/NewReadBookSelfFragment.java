/*
 * Shows the user's shelf of level-reading books in a pull-to-refresh list, first from the local
 * cache for appId and then from the network, writing each parsed server reply back to that cache.
 * onCreateView builds the views and calls loadData, which runs loadCachedBooks once the view
 * exists and visibleFlag is set; loadCachedBooks shows cached books and then calls
 * loadFromNetwork. Every list goes through showBooks, which keeps the single adapter and the books
 * field in step. A broadcast receiver lives from onCreate to onDestroy so download events can
 * redraw or refetch the list.
 */
package com.nordaza.code.activity.newread;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.newread.adapter.LevelReadBookAdapter;
import com.nordaza.code.activity.newread.base.LibraryNewReadFragmentActivity;
import com.nordaza.code.activity.newread.widget.BaseNewReadFragment;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.model.LevelReadBook;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewReadBookSelfFragment extends BaseNewReadFragment{
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Cleared after the first load so the cache-then-network sequence runs once per instance,
	 * however often loadData is called.
	 */
	protected boolean needLoad = true;
	protected boolean viewCreated = false;
	
	private LinearLayout contentLayout;
	private LinearLayout noNetworkLayout;
	private LevelReadBookAdapter adapter = null;
	/**
	 * The list currently shown; when offline, loadFromNetwork shows the no-network layout only if
	 * this is empty.
	 */
	public List<LevelReadBook> books = new ArrayList<LevelReadBook>();
	private LinearLayout blankLayout;
	private RelativeLayout noBookLayout;
	private BookSelfHandler handler;
	private BaseNewReadActivity activity;
	private LibraryNewReadFragmentActivity.BookOpenCallback bookOpenCallback;
	/**
	 * Cache and request key; onCreateView replaces it with the stored "appid" preference, which
	 * also falls back to 7.
	 */
	private int appId = 7;
	/**
	 * Static, so one listener is shared by every instance; both bookstore buttons do nothing while
	 * it is null.
	 */
	private static OnGoToBookStoreListener bookStoreListener = null;

	private List<NewReadBook> bookList = new ArrayList<NewReadBook>();
    private List<LevelReadBook> tempBooks = new ArrayList<LevelReadBook>();
	private BookSelfBroadcast broadcastReceiver;
	public NewReadBookSelfFragment() {
		super();
	}


	/**
	 * The no-argument constructor leaves activity unset, and onAttach fills it in.
	 */
	@SuppressLint("ValidFragment")
	public NewReadBookSelfFragment(BaseNewReadActivity readActivity,
			LibraryNewReadFragmentActivity.BookOpenCallback callback) {
		super(readActivity, callback);
		activity = readActivity;
		this.bookOpenCallback = callback;
	}
	
	
	public static OnGoToBookStoreListener getBookStoreListener() {
		return bookStoreListener;
	}


	public static void setBookStoreListener(OnGoToBookStoreListener bookStoreListener) {
		NewReadBookSelfFragment.bookStoreListener = bookStoreListener;
	}


	@Override
	protected void loadData() {
		// With visibleFlag false the load waits for a later call, and needLoad turns repeat calls
		// into no-ops.
		if(viewCreated && visibleFlag &&needLoad){
			loadCachedBooks();
			needLoad = false;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_read_bookself_layout, null);
		RelayoutViewTool.relayoutViewWithScale(view,Library.widthScale);
		appId = PreferencesUtil.getPreferences(String.valueOf("appid"), 7).intValue();
		noBookLayout = (RelativeLayout) view.findViewById(R.id.book_self_no_book_layout);
		recyclerView = (RecyclerView) view.findViewById(R.id.new_read_bookself_recyclerview);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The first attached row's top goes negative once it is partly scrolled off the
				// top, which disables pull-to-refresh so the gesture scrolls the list; an empty
				// list counts as 0 and keeps it enabled.
				int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
						0 : recyclerView.getChildAt(0).getTop();
				swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.new_read_bookself_swiperefreshlayout);
		swipeRefreshLayout.setColorSchemeResources(
				R.color.score_blue);
		swipeRefreshLayout.setRefreshing(false);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh passes false as the background flag; the spinner is stopped in
				// loadFromNetwork's callback or offline branch.
				swipeRefreshLayout.setRefreshing(true);
				loadFromNetwork(false);
			}
		});


		view.findViewById(R.id.go_to_bookstore).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CheckUtil.isEmpty(bookStoreListener)) {
					bookStoreListener.onGoToBookStore(activity);
				}
			}
		});
		
		view.findViewById(R.id.ll_add_readbook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CheckUtil.isEmpty(bookStoreListener)) {
					bookStoreListener.onGoToBookStore(activity);
				}
			}
		});
		
		noNetworkLayout = (LinearLayout) view.findViewById(R.id.book_self_no_network_layout);
		view.findViewById(R.id.no_network_refresh_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFromNetwork(true);
			}
		});

		// viewCreated is set only after every view is found, so loadData can use them; showBooks
		// then runs with the current books, so the adapter is created even when no cached list was
		// shown.
		handler = new BookSelfHandler();
		viewCreated = true;
		loadData();
		showBooks(books);
		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the host activity here and unregistered in onDestroy, so it spans the
		// fragment's lifetime rather than its view's.
		broadcastReceiver = new BookSelfBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD_SECCESSFUL");
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof BaseNewReadActivity) {
			activity = (BaseNewReadActivity) context;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}


	public class BookSelfBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A msg of 1 only redraws the current rows, and 2 refetches the shelf with the
			// background flag false; any other value, including a missing extra read as -1, is
			// ignored.
			int msg = intent.getIntExtra("msg", -1);
			if (msg == 1) {
				if (!CheckUtil.isEmpty(adapter)) {
					adapter.notifyDataSetChanged();
				}
			}else if (msg == 2) {
				loadFromNetwork(false);
			}
		}
	}
	public interface OnGoToBookStoreListener {
		void onGoToBookStore(BaseNewReadActivity activity);
	}

	String bookFilePath;
	public void openBook(NewReadBook book) {
		// For picType other than "0" the path is picType and "1" prefixed to the curriculum folder
		// name. For example, picType "2", book 5 and unit 3 give home dir + "21curriculum_" +
		// applicationId + "_book_5_unit_3". For picType "0" the path is that folder's map.xml.
		if(book.getPicType().compareTo("0") != 0){
			bookFilePath = KutingshuoLibrary.getInstance().getHomeDir() + book.getPicType() + "1" + "curriculum_"+ServerConfig.getInstance().applicationId
					+"_book_" + book.getBookId()
					+"_unit_"+book.getUnitId();
		}else{
			bookFilePath = KutingshuoLibrary.getInstance().getHomeDir() +
					"curriculum_"+ServerConfig.getInstance().applicationId
					+"_book_" + book.getBookId()
					+"_unit_"+book.getUnitId()
					+"/map.xml";
		}
		File f = new File(bookFilePath);
		// An existing file goes to the base-class callback, not bookOpenCallback; a missing one
		// starts a zip download instead of opening.
		if(f.exists()){
			if(!CheckUtil.isEmpty(callback)){
				callback.openBook(book);
			}
		}else{
			FileLoadInfo.downLoadUtilZipRead(getActivity(), readActivity, book.getUnitId(),book.getBookId(),book.name ,book,
					book.getPicType(), "1");
		}
	}
	
	private void loadFromNetwork(final boolean isBackGroundTask){
		// Making the list visible first clears an earlier no-network or empty-shelf state.
		if(BaseActivity.isNetworkAvailable(getActivity())){
			noNetworkLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			NetLoading.getInstance().getNewReadBookSelfData(getActivity(),isBackGroundTask,appId ,new RequestInfo.NetRequestCallback() {
	
				@Override
				public void requestSuccess(Exception error,
						int statusCode, String response,boolean isRefresh) {
					if(statusCode == 200){
						final LevelReadBook levelReadBook = ModelParser.parseModel(response, LevelReadBook.class);
                        // A parsed reply with empty data hides the list and shows the no-book
                        // layout, and any other parsed reply hides that layout; an unparsed reply
                        // leaves the layouts as they are.
                        if(!CheckUtil.isEmpty(levelReadBook) && CheckUtil.isEmpty(levelReadBook.getData())){
                            noNetworkLayout.setVisibility(View.GONE);
                			recyclerView.setVisibility(View.GONE);
                			noBookLayout.setVisibility(View.VISIBLE);
                        }else if(!CheckUtil.isEmpty(levelReadBook)){
                            noBookLayout.setVisibility(View.GONE);
                        }
						if (!CheckUtil.isEmpty(levelReadBook) && levelReadBook.CheckCode()) {
							Log.i("levelReadBook=="+levelReadBook.getData());
							showBooks(levelReadBook.getData());
						}
						// Runs for every parsed 200 response, even when CheckCode fails, replacing the
						// cached shelf for this appId with whatever data was parsed.
						if (!CheckUtil.isEmpty(levelReadBook)) {
							saveBooks(levelReadBook.getData());
						}
					}
					// Runs for every status code, so a failed request still ends the spinner.
					if(swipeRefreshLayout.isRefreshing()){
						swipeRefreshLayout.setRefreshing(false);
					}
				}
	
			});
		}else{
			if(swipeRefreshLayout.isRefreshing()){
				swipeRefreshLayout.setRefreshing(false);
			}
			if(CheckUtil.isEmpty(books)){
				noNetworkLayout.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);	
			}
		}
	}
		
	private void loadCachedBooks(){
		// Cached books are shown at once and make the network request non-background; with an
		// empty cache the flag stays true. The network fetch runs either way.
		boolean isNeedBackLoad = true;
		List<LevelReadBook> levelReadBooks = LevelReadBook.getBookSelfList(appId);
		if(!CheckUtil.isEmpty(levelReadBooks)){
			isNeedBackLoad = false;
			this.books = levelReadBooks;
			showBooks(levelReadBooks);
		}
		loadFromNetwork(isNeedBackLoad);
	}
	
	private void saveBooks(List<LevelReadBook> levelReadBooks){
		// Deleting first makes the cache hold exactly the last saved list rather than a merge.
		LevelReadBook.delBookSelfList(appId);
		LevelReadBook.saveOrUpdateBookSelfList(levelReadBooks, appId);
	}
	
	public void showBooks(List<LevelReadBook> levelBooks){
		// The first call creates the adapter and records the list in books. Later calls only swap
		// the adapter data and update books to the list now shown.
		if(CheckUtil.isEmpty(adapter)){
			adapter = new LevelReadBookAdapter(activity,new LevelReadBookAdapter.LevelBookListener() {
				@Override
				public void onLevelSelected(int levelId) {
			}
				@Override
				public void onBookSelected(NewReadBook book) {
					if (!CheckUtil.isEmpty(book)) {
						// A free book ("0") opens. A paid book ("1") goes to PayActivity when
						// unbought and online, shows a no-network dialog when unbought and
						// offline, and opens for any other has_buy value. Other is_free values do
						// nothing.
						if(book.getIs_free().compareTo("0") == 0){
							openBook(book);
						}else if(book.getIs_free().compareTo("1") == 0){
							if(book.getHas_buy().compareTo("0") == 0){
								if(BaseActivity.isNetworkAvailable(activity)){
									Intent intent = new Intent(activity,PayActivity.class);
									intent.putExtra("pay_book_id", book.getBookId());
									intent.putExtra("is_from", 1);
									startActivity(intent);
								}else {
									//无网络
									DialogManager.getInstance().showNoContentHint(activity, true, null, "无网络提醒", "没有联网哦!\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener() {
										
										@Override
										public void clickOk(String str) {
										}
										
										@Override
										public void clickCancel() {
										}
									});
								}
							}else{
								openBook(book);
							}
						}
					}
				}
			});
			this.books = levelBooks;
			adapter.setLevels(levelBooks);
			recyclerView.setAdapter(adapter);
		}else {
			this.books = levelBooks;
			adapter.setLevels(levelBooks);
			adapter.notifyDataSetChanged();
		}
	}
	
	class BookSelfHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 shows and caches tempBooks; other messages are ignored.
			if (msg.what == 1) {
				showBooks(tempBooks);
		        saveBooks(tempBooks);
			}
		}
		
	}
	
}
