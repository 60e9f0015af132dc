/*
 * Shows the book store as one list holding store entries and hot books, each shown first from a
 * cache for appId and then refreshed from the network. loadData runs loadLocalData once, after
 * onCreateView and while visibleFlag is set. loadLocalData shows any cached entries and hot books,
 * then calls requestStoreData, which requests both separately; each successful reply replaces its
 * cache and redraws. Both lists feed one shared adapter through showStoreEntities and
 * showHotBooks. A receiver on BOOK_STORE_ACTION refetches hot books.
 */
package com.nordaza.code.activity.newread;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.newread.adapter.ReadBookStoreAdapter;
import com.nordaza.code.activity.newread.base.LibraryNewReadFragmentActivity;
import com.nordaza.code.activity.newread.widget.BaseNewReadFragment;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.model.model.NewReadBookStoreEntity;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewReadBookStoreFragment extends BaseNewReadFragment{
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Cleared after the first load so the cache-then-network sequence starts only once per
	 * instance.
	 */
	protected boolean needLoad = true;
	protected boolean viewCreated = false;
	private ReadBookStoreAdapter adapter = null;
	private List<NewReadBookStoreEntity> storeEntities = new ArrayList<NewReadBookStoreEntity>();
	private List<NewReadBook> hotBooks = new ArrayList<NewReadBook>();
	private LinearLayout noNetworkLayout;
	private TextView retryText;
	private BookStoreBroadCastReceiver broadcastReceiver;
	private List<NewReadBook> cachedBooks = new ArrayList<>();
	private BaseNewReadActivity activity;
	private LibraryNewReadFragmentActivity.BookOpenCallback bookOpenCallback;
	/**
	 * Key for every cache and request; onCreateView replaces it with the "appid" preference,
	 * default 7.
	 */
	private int appId = 7;
	public NewReadBookStoreFragment() {
		super();
	}
	@SuppressLint("ValidFragment")
	public NewReadBookStoreFragment(BaseNewReadActivity readActivity,
			LibraryNewReadFragmentActivity.BookOpenCallback callback) {
		super(readActivity, callback);
		activity = readActivity;
		bookOpenCallback = callback;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills activity when the no-argument constructor was used, before the adapter and layout
		// manager need it.
		if (activity == null && getActivity() instanceof BaseNewReadActivity) {
			activity = (BaseNewReadActivity) getActivity();
		}
		broadcastReceiver = new BookStoreBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseNewReadActivity.BOOK_STORE_ACTION);
		// Registered on the host activity for the fragment's whole life; onDestroy removes it.
		getActivity().registerReceiver(broadcastReceiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_read_bookstore_layout, null);
		RelayoutViewTool.relayoutViewWithScale(view,Library.widthScale);
		appId = PreferencesUtil.getPreferences(String.valueOf("appid"), 7).intValue();
		recyclerView = (RecyclerView) view.findViewById(R.id.new_read_bookstore_recyclerview);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.new_read_bookstore_swiperefreshlayout);
		swipeRefreshLayout.setColorSchemeResources(
				R.color.score_blue);
		swipeRefreshLayout.setRefreshing(false);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh requests with the background flag false, while the retry text
				// below passes true.
				swipeRefreshLayout.setRefreshing(true);
				requestStoreData(false);
			}
		});
		noNetworkLayout = (LinearLayout) view.findViewById(R.id.book_store_no_network_layout);
		retryText = (TextView) view.findViewById(R.id.no_network_refresh_tv);
		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestStoreData(true);
			}
		});
		// showStoreEntities runs before loadData so this view's recycler has the adapter, even
		// with empty lists, before cached or network data arrives.
		viewCreated = true;
		showStoreEntities();
		loadData();
		return view;
	}

	private void showStoreEntities(){
		if(CheckUtil.isEmpty(adapter)){
			adapter = new ReadBookStoreAdapter(activity,itemListener);
			adapter.setEntities(storeEntities);
			recyclerView.setAdapter(adapter);
		}else{
			// A recreated view brings a new recycler with no adapter, so the existing one is
			// reattached here; showHotBooks has no such check and relies on this method having
			// attached it.
			if(recyclerView.getAdapter() != adapter){
				recyclerView.setAdapter(adapter);
			}
			adapter.setEntities(storeEntities);
			adapter.notifyDataSetChanged();
		}
	}

	private void showHotBooks(){
		if(CheckUtil.isEmpty(adapter)){
			adapter = new ReadBookStoreAdapter(activity,itemListener);
			adapter.setHotBooks(hotBooks);
			recyclerView.setAdapter(adapter);
		}else{
			adapter.setHotBooks(hotBooks);
			adapter.notifyDataSetChanged();
		}
	}

	public ReadBookStoreAdapter.StoreClickListener itemListener = new ReadBookStoreAdapter.StoreClickListener() {
		@Override
		public void onBannerClicked(int position) {
			Intent intent = new Intent(getActivity(),NewReadLevelDetailActivity.class);
			// The position is used directly as an index into storeEntities, and the entity is cast
			// to Serializable to fit the intent extra.
			intent.putExtra("new_read_book_detail",(Serializable) storeEntities.get(position));
			startActivityForResult(intent, 152);
		}

		@Override
		public void onMoreClicked() {
			Intent intent = new Intent(getActivity(), NewReadBookListActivity.class);
			intent.putExtra(NewReadBookListActivity.activityTypeKey, 0);
			intent.putExtra(NewReadBookListActivity.titleNameKey, "人气绘本");
			startActivityForResult(intent, 153);
		}

		@Override
		public void onHotBookClicked(NewReadBook book) {
			// Free ("0") opens. Paid ("1") and unbought ("0") goes to PayActivity when online or
			// shows a no-network dialog offline. Paid and bought ("1") opens. Any other is_free or
			// has_buy value does nothing.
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
						DialogManager.getInstance().showNoContentHint(activity, true, null, "无网络提醒", "没有联网哦!\n 快把网络打开吧!", "知道了", new DialogManager.OkCancelListener() {

							@Override
							public void clickOk(String str) {
							}

							@Override
							public void clickCancel() {
							}
						});
					}
				}else if(book.getHas_buy().compareTo("1") == 0){
					openBook(book);
				}
			}
		}
	};

	String bookFilePath;
	public void openBook(NewReadBook book) {
		// For picType other than "0" the path is picType and "1" prefixed to the folder name. For
		// example, picType "2", book 5 and unit 3 give home dir + "21curriculum_" + applicationId
		// + "_book_5_unit_3". For "0" the path is that folder's map.xml.
		if(book.getPicType().compareTo("0") != 0){
			bookFilePath = KutingshuoLibrary.getInstance().getHomeDir() + book.getPicType() + "1" + "curriculum_"+ ServerConfig.getInstance().applicationId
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
		// An existing file goes to the base-class callback; a missing one starts a zip download
		// instead.
		if(f.exists()){
			if(!CheckUtil.isEmpty(callback)){
				callback.openBook(book);
			}
		}else{
			FileLoadInfo.downLoadUtilZipRead(getActivity(), readActivity, book.getUnitId(),book.getBookId(),book.name ,book,
					book.getPicType(), "1");
		}
	}

	private void loadLocalData(boolean isBackgroundTask){
		List<NewReadBookStoreEntity> storeEntities = NewReadBookStoreEntity.getAll(appId);
		if(!CheckUtil.isEmpty(storeEntities)){
			// Cached store entries make the request non-background; cached hot books are shown but
			// do not change the flag.
			isBackgroundTask = false;
			this.storeEntities = storeEntities;
			showStoreEntities();
		}
		// The first argument 0 matches the one requestHotBooks uses to delete and save, so all
		// three address the same hot-book cache.
		cachedBooks = NewReadBook.getHotReadList(0,appId);
		if(!CheckUtil.isEmpty(cachedBooks)){
			hotBooks = cachedBooks;
			showHotBooks();
		}
		requestStoreData(isBackgroundTask);
	}

	private void requestStoreData(boolean isBackGroundTask){
		if(BaseActivity.isNetworkAvailable(getActivity())){
			// Making the list visible first clears an earlier no-network state.
			noNetworkLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			NetLoading.getInstance().getNewReadBookStoreData(activity, isBackGroundTask,appId, new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error,
						int statusCode, String response,boolean isRefresh) {
					if(statusCode == 200){
						NewReadBookStoreEntity entity = ModelParser.parseModel(response, NewReadBookStoreEntity.class);
						// Only a reply that parses and passes CheckCode replaces storeEntities;
						// deleting the appId cache first makes it hold just this reply.
						if (!CheckUtil.isEmpty(entity) && entity.CheckCode()) {
							storeEntities = entity.data;
							NewReadBookStoreEntity.deleteAll(appId);
							NewReadBookStoreEntity.saveOrUpdateList(storeEntities, appId);
							showStoreEntities();
						}
					}
					// The spinner is stopped only here, for any status; the hot-book request never
					// touches it.
					if(swipeRefreshLayout.isRefreshing()){
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			});
			// Runs on every online request, separately from the store entries and always with the
			// background flag false.
			requestHotBooks();
		}else{
			// Offline, the no-network layout replaces the list only when both lists are empty;
			// otherwise cached content stays visible.
			if(CheckUtil.isEmpty(storeEntities) && CheckUtil.isEmpty(hotBooks)){
				noNetworkLayout.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}else {
				noNetworkLayout.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}
			if(swipeRefreshLayout.isRefreshing()){
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	private void requestHotBooks(){
		NetLoading.getInstance().getNewReadHotRead(activity, false,  appId,new RequestInfo.NetRequestCallback() {

			@Override
			public void requestSuccess(Exception error,
					int statusCode, String response,boolean isRefresh) {
				if(statusCode == 200){
					NewReadBook book = ModelParser.parseModel(response, NewReadBook.class);
					if (!CheckUtil.isEmpty(book) && book.CheckCode()) {
						// A passing reply replaces hotBooks, clears and rewrites that cache, then
						// redraws; a failed one leaves the current list.
						hotBooks = book.data;
						NewReadBook.delHotRead(0, appId);
						NewReadBook.saveOrUpdateHotReadList(hotBooks, 0,appId);
						showHotBooks();
					}
				}
			}
		});
	}
	public class BookStoreBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only status 0 triggers a hot-book refetch; other values and a missing extra, read as
			// -1, are ignored.
			int status = intent.getIntExtra("book_list_status", -1);
			if(status == 0){
				requestHotBooks();
			}
		}
	}

	@Override
	protected void loadData() {
		// With visibleFlag false the load waits for a later call; loadLocalData starts with the
		// background flag true.
		if(viewCreated && visibleFlag && needLoad){
			loadLocalData(true);
			needLoad = false;
		}
	}
}
