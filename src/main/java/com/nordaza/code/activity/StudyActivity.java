package com.nordaza.code.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.banner.BannerWebActivity;
import com.nordaza.code.activity.banner.ImageCycleView;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.newhomework.NewHomeWorkActivity;
import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.activity.study.TextReadUnitActivity;
import com.nordaza.code.activity.touchread.TouchReadActivity;
import com.nordaza.code.activity.video.VideoUnitActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;
import com.nordaza.xbz1l.wxapi.WxPayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习: the first tab of CActivityGroup. Shows the banner, the chosen book's name and one entry
 * per module of that book; each entry opens its module's screen.
 */
public class StudyActivity extends BaseActivity implements View.OnClickListener, PayActivity.PayCallback {
	/** The picture-book modules: their picture/moduledisplay module id, the host's "appid". */
	private static final int PICTURE_BOOK_APP_ID = 11;
	/**
	 * The cool-cat picture-book module's appid. It is stored in "appid" when that entry is opened,
	 * in the same way as PICTURE_BOOK_APP_ID.
	 */
	private static final int COOL_CAT_APP_ID = 9;

	private ImageCycleView bannerView = null;
	private TextView bookNameText = null;
	private GridView moduleGrid = null;
	/**
	 * The grid's adapter is built on this list, so a grid position is an index into it.
	 * showModules clears and refills it before setting a new adapter.
	 */
	private List<Module> modules = new ArrayList<Module>();
	private boolean inGroup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScaledContentViewOnly(R.layout.study_activity);

		// This is true only when CActivityGroup started the page. It decides who handles the back
		// key.
		inGroup = getIntent().getBooleanExtra(CActivityGroup.ACTIVITY_TAG, false);
		bannerView = (ImageCycleView) findViewById(R.id.study_banner);
		bookNameText = (TextView) findViewById(R.id.study_book_name_tv);
		findViewById(R.id.study_change_book_tv).setOnClickListener(this);
		moduleGrid = (GridView) findViewById(R.id.study_module_grid);
		moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openModule(modules.get(position));
			}
		});

		// The main screen opens the study tab with the background upload of the stored logs.
		if (getIntent().getBooleanExtra(CActivityGroup.OPEN_SERVICE_KEY, false)) {
			startBackgroundService();
		}
		// Banners are requested once per creation, not on every resume.
		loadBanners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The book may have been changed on the choose-book screen, so the name and the entries
		// (which carry the book) are built again on every return.
		bookNameText.setText(NetBookModel.getBookName());
		showModules();
		// This restarts the scrolling that onPause stopped.
		bannerView.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		bannerView.stopAutoScroll();
	}

	@Override
	protected void initTitleBar() {
		setCenterText(getString(R.string.group_study));
	}

	private void showModules() {
		// The book is looked up before the entries are built. The touch-read and video entries
		// then carry the book chosen at this resume.
		NetBookModel book = getChosenBook();
		modules.clear();
		// An appId of 0 leaves the "appid" preference as it is. The order of these calls is the
		// order of the grid.
		addModule("课本点读", new Intent(this, PointReadUnitActivity.class), 0);
		addModule("课文跟读", new Intent(this, TextReadUnitActivity.class), 0);
		addModule("同步练习", new Intent(this, PracticeUnitActivity.class), 0);
		addModule("点读书", new Intent(this, TouchReadActivity.class).putExtra("CHOOSE_TOUCHBOOK_SELECT", book), 0);
		addModule("微课视频", new Intent(this, VideoUnitActivity.class).putExtra("CHOOSE_TOUCHBOOK_SELECT", book), 0);
		addModule("课文听力", new Intent(this, DetailActivity.class), 0);
		addModule("作业", new Intent(this, NewHomeWorkActivity.class), 0);
		// The picture-book modules show only when picture/moduledisplay said "1" for them.
		if ("1".equals(PreferencesUtil.getPreferences("SplashActivitydisplay", "0"))) {
			addModule("绘本", new Intent(this, BaseNewReadActivity.class), PICTURE_BOOK_APP_ID);
		}
		if ("1".equals(PreferencesUtil.getPreferences("cool_cat_taste_display", "0"))) {
			addModule("酷猫绘本", new Intent(this, BaseNewReadActivity.class), COOL_CAT_APP_ID);
		}
		addModule("阅读", new Intent(this, ReadActivity.class), 0);
		moduleGrid.setAdapter(new ArrayAdapter<Module>(this, android.R.layout.simple_list_item_1, modules));
	}

	private void addModule(String name, Intent intent, int appId) {
		Module module = new Module();
		module.name = name;
		module.intent = intent;
		module.appId = appId;
		modules.add(module);
	}

	private void openModule(Module module) {
		// Only the picture-book entries have a non-zero appId. Every other entry opens with
		// whatever "appid" was stored last.
		if (module.appId != 0) {
			// The picture-book host keys its shelf and store by the "appid" preference.
			PreferencesUtil.putPreferences("appid", module.appId);
		}
		// Registers this page as the pay callback of the module's pay screens, so their orders
		// reach onPayEntity.
		PayActivity.setPayFrom("wxpayyiqi/index");
		// This is set on every open, before startActivity, so the last page to open a module is
		// the one registered.
		PayActivity.setPayCallback(this);
		startActivity(module.intent);
	}

	@Override
	public void onPayRequest(Context context, int typeId, boolean isUseCoins, String from, String bookId, String moduleId) {
		openShareUrl(typeId, isUseCoins, from, bookId, moduleId);
	}

	@Override
	public void onPayEntity(Context context, PayEntity entity) {
		// entity.data goes to WxPayHelper as it stands.
		WxPayHelper.getInstance(context).pay(context, entity.data);
	}

	/**
	 * The chosen book as the book list stored it (with its price, purchase and encryption
	 * flags), or, when the list does not hold it, as the saved choice describes it.
	 */
	private NetBookModel getChosenBook() {
		// The saved id is turned into a String so it can be compared with the ids in the list.
		String bookId = "" + NetBookModel.getBookId();
		List<NetBookModel> books = NetBookModel.getAllList();
		if (!CheckUtil.isEmpty(books)) {
			for (NetBookModel book : books) {
				if (bookId.equals(book.getId())) {
					return book;
				}
			}
		}
		// This fallback is built from the saved choice. A preference that was never stored comes
		// back as "".
		NetBookModel book = new NetBookModel();
		book.setId(bookId);
		book.setName(NetBookModel.getBookName());
		book.setHas_buy(PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME_BUY", ""));
		book.setPrice(PreferencesUtil.getPreferences("CHOOSE_BOOK_PRICE", ""));
		book.setType(PreferencesUtil.getPreferences("CHOOSE_BOOK_TYPE", ""));
		return book;
	}

	private void loadBanners() {
		// With no network nothing is requested. Only showBanners makes the banner visible.
		if (!isNetworkAvailable(this)) {
			return;
		}
		NetLoading.getInstance().getBannerData(this, new RequestInfo.NetRequestCallback() {
			@Override
			public void requestSuccess(Exception e, int statusCode, String content, boolean fromCache) {
				// A non-200 status, a failed check code, an empty reply or an empty list all leave
				// the banner as it was.
				if (statusCode == 200) {
					BannerList banners = ModelParser.parseModel(content, BannerList.class);
					if (!CheckUtil.isEmpty(banners) && banners.CheckCode() && !CheckUtil.isEmpty(banners.data)) {
						showBanners(banners.data);
					}
				}
			}
		});
	}

	private void showBanners(List<BannerEntity> banners) {
		bannerView.setVisibility(View.VISIBLE);
		bannerView.setData(banners, new ImageCycleView.BannerListener() {
			@Override
			public void loadImage(String url, ImageView imageView) {
				ImageLoading.getInstance().downLoadImage(imageView, url, R.mipmap.default_book_img, 0);
			}

			@Override
			public void onItemClick(BannerEntity bannerEntity, int position, View view) {
				Intent intent = new Intent(StudyActivity.this, BannerWebActivity.class);
				intent.putExtra("banner_share_info", bannerEntity);
				startActivity(intent);
			}
		});
		bannerView.startAutoScroll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.study_change_book_tv:
				// Without "CHOOSE_BOOK" the choose-book screen shows its back button and returns
				// here when a book is chosen; onResume then shows the new book.
				startActivity(new Intent(this, NewChooseBookActivity.class));
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside the main screen the back key is the group's (press twice to leave the app).
		if (inGroup && keyCode == KeyEvent.KEYCODE_BACK) {
			// getParent() is the group activity, which owns the back-key rule.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reply of share/banner: data is the list of banners.
	 */
	public static class BannerList extends BaseModel {
		public List<BannerEntity> data = null;
	}

	private static class Module {
		String name;
		Intent intent;
		int appId;

		@Override
		public String toString() {
			return name;
		}
	}
}
