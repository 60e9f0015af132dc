/*
 * Shows the video units of the book passed in the intent, and opens a unit for playback or sends
 * the user to payment. loadData shows units cached in the database at once, then refreshes them
 * from the network and writes the new list back. The adapter reads the public unitList and
 * bookModel fields directly, so refreshData must follow every change to unitList. A unit the user
 * may not watch starts PayActivity with this activity as its callback, and onResume reloads the
 * list after a payment. A share button is added to the title bar once share data arrives.
 */
package com.nordaza.code.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.model.VideoUnitListModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.xbz1l.R;
import com.nordaza.xbz1l.wxapi.WxPayHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源 - 视频单元列表页面
 */
public class VideoUnitActivity extends BaseActivity implements View.OnClickListener, PayActivity.PayCallback {

	private XRecyclerView			recyclerView	= null;
	private VideoUnitAdapter		adapter			= null;
	/**
	 * Read by the adapter on every bind; it must be set before loadData, because each load
	 * dereferences its id.
	 */
	public NetBookModel				bookModel		= null;
	/**
	 * Shared with the adapter, which shows zero rows while this is null or empty.
	 */
	public List<VideoUnitListModel>	unitList		= null;
	private long					lastBackTime	= 0;
	/**
	 * When true, a back press only exits if it comes within 2000 ms of the previous one.
	 */
	public boolean					isExiting		= false;								// 是否显示双击退出

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.study_videounit_activity);
		recyclerView = (XRecyclerView) findViewById(R.id.study_lookandsay__list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(null);
		// The book must be in the intent under this key; every later load calls getId on it
		// without a null check.
		bookModel = (NetBookModel) getIntent().getSerializableExtra("CHOOSE_TOUCHBOOK_SELECT");
		adapter = new VideoUnitAdapter(this, new VideoUnitAdapter.ItemClickListener() {

			@Override
			public void onItemClick(final int position) {
				onUnitClicked(position);
			}
		});
		// unitList is still null here, so this pass binds zero rows.
		adapter.refreshData();
		recyclerView.setAdapter(adapter);
		loadData();
		loadShareData();
	}

	/**
	 * forceUpdate goes straight to NetLoading. A failed or unparsable reply only shows a toast and
	 * keeps whatever list is already displayed.
	 */
	private void loadUnitList(boolean forceUpdate) {
		if (isNetworkAvailable(this)) {

			NetLoading.getInstance().getVideoUnitList(this, forceUpdate, bookModel.getId(), new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int statusCode, String data, boolean loadedFromCache) {
					// A parse result of null goes to the failure toast below.
					VideoUnitListModel unitListModel = ModelParser.parseModel(data, VideoUnitListModel.class);
					if (statusCode == 200 && unitListModel != null && unitListModel.CheckCodeMsg()) {
						// Refilling the existing list keeps the object that the adapter reads,
						// instead of handing it a new one.
						if (unitList == null){
							unitList = new ArrayList<VideoUnitListModel>();
						}else{
							unitList.clear();
						}
						unitList.addAll(unitListModel.getData());
						adapter.refreshData();
						// Saving the list lets the next loadData show these units before the
						// network answers.
						VideoUnitListModel.saveOrUpdateList(unitList);
					} else {
						ToastUtil.toast("返回课本信息失败，请稍候再试");
					}
				}
			});
		} else {
			ToastUtil.toast("返回课本信息失败，请稍候再试");
		}

	}

	protected void loadData() {
		// With cached rows, the list shows them and then refreshes without forcing. With no cached
		// rows, it forces a network load.
		unitList = VideoUnitListModel.getDbData(bookModel.getId());
		if (!CheckUtil.isEmpty(unitList)) {
			adapter.refreshData();
			loadUnitList(false);
		} else {
			loadUnitList(true);
		}
	}

	public void onClick(View v) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		//if pay success, reget unit data.
		if(!PayManager.getInstance().isPaySuccess()){
			if(PayManager.getInstance().payStatus != 1){
				return;
			}
		}
		loadUnitList(true);
		PayManager.getInstance().payStatus = 2;
		PayManager.getInstance().isPaying = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void initTitleBar() {
		setLeftText("返回");
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow returns the same result, 1105 with true, as the back key does.
				setBackResult(1105, true);
				finish();
			}
		});
		setCenterText("视频播放列表");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Auto-repeat events from a held key are ignored. Returning true consumes the press so the
		// default back handling doesn't run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isExiting) {
				// 如果按键间隔大于两秒，则不退出
				if ((System.currentTimeMillis() - lastBackTime) > 2000) {
					ToastUtil.toast(getResources().getString(R.string.exit_info));
					lastBackTime = System.currentTimeMillis();
				} else {
					setBackResult(1105, true);
					finish();
					System.exit(0);
				}

			} else {
				setBackResult(1105, true);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void loadShareData() {
		if (isNetworkAvailable(this)) {
			try {
				// The share button appears only when the reply parses, passes CheckCode and
				// carries a non-empty data id. A non-200 status or a failed check shows a toast
				// and logs a failure event.
				NetLoading.getInstance().getShareDataVideo(this, "17", bookModel.getId(), new RequestInfo.NetRequestCallback() {
					@Override
					public void requestSuccess(Exception error, int statusCode, String data, boolean loadedFromCache) {
						if (statusCode == 200) {
							final BannerEntity.ListenShareEntity mEntity = ModelParser.parseModel(data, BannerEntity.ListenShareEntity.class);
							if (!CheckUtil.isEmpty(mEntity) && mEntity.CheckCode() && !CheckUtil.isEmpty(mEntity.data)) {
								// An empty id skips the button and logs neither analytics event.
								if (!CheckUtil.isEmpty(mEntity.data.getId())) {
									listenShareData = mEntity.data;
									setRightBackgroundAndClick(R.mipmap.icon_banner_web_share, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!CheckUtil.isEmpty(listenShareData)) {
												shareListenEntity(17, listenShareData, bookModel.getId(), "", 17, "-");
											}
										}
									});
									MobclickAgent.onEvent(VideoUnitActivity.this, "pointRead_share_success");// 统计分享统计
								}
							} else {
								MobclickAgent.onEvent(VideoUnitActivity.this, "pointRead_share_fail");// 统计分享统计
								ToastUtil.superToast(VideoUnitActivity.this, "info 数据访问失败");
							}
						} else {
							ToastUtil.superToast(VideoUnitActivity.this, "info 分享信息获取失败错误码:" + statusCode);
							MobclickAgent.onEvent(VideoUnitActivity.this, "pointRead_share_fail");// 统计分享统计
						}
					}
				});
			} catch (Exception e) {

			}
		}
	}

	/**
	 * A unit plays if is_free is "1", or if is_free is "0" and the book is priced "0.00" or
	 * has_buy is "1". Any other value leads to payment. The adapter picks its play or buy icon by
	 * the same rule, so both must change together.
	 */
	private void onUnitClicked(final int position) {
		if (unitList.get(position).getIs_free().compareTo("1") == 0
				|| (unitList.get(position).getIs_free().compareTo("0") == 0 && (bookModel.price.compareTo("0.00") == 0 || bookModel.getHas_buy().compareTo("1") == 0))) {
			if (!CheckUtil.isEmpty(unitList.get(position).getSwf_url())) {

				Intent intent1 = new Intent(this, WeiKeVideoActivity.class);
				intent1.putExtra("WEIKE_UNIT_MODELmsg", unitList.get(position));
				startActivity(intent1);

			} else {
				ToastUtil.superToast(this, "视频播放地址错误");
			}
			return;
		}
		// The static payFrom and callback are set before PayActivity starts, so that it can call
		// back into this instance. The book id comes from the static NetBookModel.getBookId.
		PayActivity.setPayFrom("wxpayyiqi/index");
		PayActivity.setPayCallback(this);
		Intent it = new Intent(this, PayActivity.class);
		it.putExtra("pay_book_id", String.valueOf(NetBookModel.getBookId()));
		it.putExtra("is_from", 0);
		startActivity(it);
	}

	@Override
	public void onPayRequest(Context context, int typeId, boolean isUseCoins, String from, String bookId, String moduleId) {
		// Pay requests coming back from PayActivity are forwarded unchanged to the base class's
		// openShareUrl.
		openShareUrl(typeId, isUseCoins, from, bookId, moduleId);
	}

	@Override
	public void onPayEntity(Context context, PayEntity entity) {
		// Only entity.data is handed to the WeChat pay helper.
		WxPayHelper.getInstance(context).pay(context, entity.data);
	}
}
