/*
 * Shows the cart received as the "SHOPPING_CART_LIST" extra, a ReadBook whose data list holds the
 * books. initTitleBar reads that extra, and initViews and every handler use cart afterwards.
 * Selection lives in each book's isSelect flag, which this activity and ShoppingCartAdapter share
 * through the same list. updateTotal recomputes the count and sum and enables paying only when
 * something is selected. Paying sends the selected ids and total to PayManager, and each exit
 * returns the cart and a payment flag through setResultData.
 */
package com.nordaza.code.activity.read.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbz1l.R;
import com.nordaza.xbz1l.wxapi.WxPayHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, PayManager.PayCallback {

	private XListView					listView				= null;
	private ReadBook						cart					= null;
	private ShoppingCartAdapter			adapter					= null;
	private TextView					totalText				= null;
	private LinearLayout				payNowLayout			= null;
	private LinearLayout				goBookstoreLayout		= null;
	private ImageView					cardImage				= null;
	private LinearLayout				noBookLayout			= null;
	private LinearLayout				haveBookLayout			= null;
	/**
	 * Always prints two decimals, so a sum of 35.5 becomes "35.50".
	 */
	private DecimalFormat				priceFormat				= new DecimalFormat("0.00");
	
	private ReadBook							sampleBook				= null;
	private boolean						enabled					= true;
	
	private List<ReadBook> selectedBooks 	= new ArrayList<ReadBook>();
	
	public boolean						finishOnBack			= true;//按物理返回键时是否关闭页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.study_read_shoppingcart_activity_layout);
		RelayoutViewTool.relayoutViewWithScale(contentView, Library.widthScale);

		initViews();

	}

	private void initViews() {
		
		haveBookLayout = (LinearLayout) findViewById(R.id.shoppingcart_havebook_layout);
		listView = (XListView) findViewById(R.id.shoppingcart_listview);
		totalText = (TextView) findViewById(R.id.shoppingcart_payment_details_tv);
		cardImage = (ImageView) findViewById(R.id.shoppingcart_card);
		payNowLayout = (LinearLayout) findViewById(R.id.shoppingcart_payment_now_layout);
		payNowLayout.setOnClickListener(this);
		
		payNowLayout.setBackgroundResource(R.color.default_font_color);
		payNowLayout.setEnabled(false);
		cardImage.setBackgroundResource(R.mipmap.icon_shoppingcart_card_white);
		
		noBookLayout = (LinearLayout) findViewById(R.id.shoppingcart_nobook_layout);
		goBookstoreLayout = (LinearLayout) findViewById(R.id.shoppingcart_nobook_gobookstore_layout);
		goBookstoreLayout.setOnClickListener(this);
		
		// A missing or empty cart shows the empty layout. Otherwise every book starts selected,
		// the total is computed, and then the adapter is built.
		if (CheckUtil.isEmpty(cart) || CheckUtil.isEmpty(cart.data) || cart.data.size() == 0) {
			noBookLayout.setVisibility(View.VISIBLE);
			haveBookLayout.setVisibility(View.GONE);
		}else{

			noBookLayout.setVisibility(View.GONE);
			haveBookLayout.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < cart.data.size(); i++) {
				cart.data.get(i).isSelect = true;
			}
			updateTotal();
			
			setupAdapter();
		}
	
	}
	
	/**
	 * Only switches to the empty layout, and is called after a removal leaves no books.
	 */
	private void refreshEmptyState() {
		if (cart.data.size() == 0) {
			noBookLayout.setVisibility(View.VISIBLE);
			haveBookLayout.setVisibility(View.GONE);
		}
	}

	private void setupAdapter() {
		
		adapter = new ShoppingCartAdapter(this, new ShoppingCartAdapter.ShoppingCartListener() {

			@Override
			public void onItemToggle(int position) {
				// Flips the shared isSelect flag. The adapter reads that same flag, so
				// notifyDataSetChanged redraws the tick.
				if (cart.data.get(position).isSelect) {
					cart.data.get(position).isSelect = false;
				}else{
					cart.data.get(position).isSelect = true;
				}
				updateTotal();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemRemove(int position) {
				// The adapter holds this same list, so removing here is what it sees on the next
				// redraw.
				if (!CheckUtil.isEmpty(cart.data) && cart.data.size() > 0) {
					cart.data.remove(position);
					adapter.notifyDataSetChanged();
				}
				refreshEmptyState();
				updateTotal();
			}
		});
		adapter.setItems(cart.data);
		listView.setAdapter(adapter);
		// The whole cart arrives at once, so pull-to-load-more is turned off.
		listView.setPullLoadEnable(false);

	}

	/**
	 * Parses each selected price with Double.valueOf, so a non-numeric price throws
	 * NumberFormatException. For example, selected prices "20" and "15.5" give a count of 2 and a
	 * shown total of "35.50".
	 */
	private void updateTotal() {
		double price = 0;
		int selected = 0;
		for (int i = 0; i < cart.data.size(); i++) {
			if (cart.data.get(i).isSelect) {
				selected++;
				price += Double.valueOf(cart.data.get(i).price);
			}
		}
		String priceDeci = priceFormat.format(price);
		totalText.setText(selected + "" + priceDeci);

		// No selection greys out and disables the pay button. One or more selections turn it
		// yellow and enable it.
		if(selected == 0){
			payNowLayout.setBackgroundResource(R.color.default_font_color);
			payNowLayout.setEnabled(false);
			cardImage.setBackgroundResource(R.mipmap.icon_shoppingcart_card_white);
		}else if (selected > 0) {
			payNowLayout.setBackgroundResource(R.color.bookstore_stareread_bg_yellow);
			payNowLayout.setEnabled(true);
			cardImage.setBackgroundResource(R.mipmap.icon_shoppingcart_card);
		}
	
	}

	/**
	 * The same ReadBook object is added ten times, so changing one entry changes all ten.
	 */
	private List<ReadBook> createSampleBooks() {
		List<ReadBook> items = new ArrayList<ReadBook>();
		sampleBook = new ReadBook();
		sampleBook.name = "android app";
		sampleBook.photo = "";
		sampleBook.price = "20";
		sampleBook.isSelect = false;
		for (int i = 0; i < 10; i++) {
			items.add(sampleBook);
		}
		return items;
	}
	
	@Override
	protected void initTitleBar() {
		
		// cart comes from the intent extra and is read here before the page's views use it.
		cart = (ReadBook) getIntent().getSerializableExtra("SHOPPING_CART_LIST");

		if(CheckUtil.isEmpty(cart.data)){
			setRightText("");
		}else{
			setRightTextAndClick("", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CheckUtil.isEmpty(cart.data) && cart.data.size() > 0) {
						// When every book is already selected this deselects them all, and
						// otherwise it selects them all.
						if (allSelected()) {
							
							for (int i = 0; i < cart.data.size(); i++) {
								cart.data.get(i).isSelect = false;
							}
							setRightText("");
						}else{
							for (int i = 0; i < cart.data.size(); i++) {
								cart.data.get(i).isSelect = true;
							}
							setRightText("");
						}
						adapter.notifyDataSetChanged();
					}
					updateTotal();
				}
			});
		}
		
		setLeftText("");
		setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResultData(false, 0);
				finish();
			}
		});
	}
	
	/**
	 * Returns false at the first unselected book, and true for an empty list.
	 */
	private boolean allSelected() {
		
		boolean allSelect = false;
		
		for (int i = 0; i < cart.data.size(); i++) {
			if (!cart.data.get(i).isSelect) {
				return allSelect;
			}
		}
		allSelect = true;
		return allSelect;
	}
	
	/**
	 * Result extras carry the payment flag, the current cart and a fragment code. Callers pass 0
	 * on back, 1 for going to the bookstore and -1 after a successful payment.
	 */
	private void setResultData(boolean data, int changeFragment){
		Intent intent = new Intent();
		intent.putExtra("SHOPPING_CART_PAY_SUCCESS", data);
		intent.putExtra("SHOPPING_CART_LIST", cart);
		intent.putExtra("ACTIVITY_CHANGE_FRAGMENT", changeFragment);
		setResult(RESULT_OK, intent);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On returning from a payment flow, a success reported by PayManager closes the page with
		// a true result.
		PayManager.getInstance();
		if (PayManager.getInstance().isPaySuccess()) {
			setResultData(true, -1);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shoppingcart_payment_now_layout:
			if (!CheckUtil.isEmpty(cart.data)) {
				if (!CheckUtil.isEmpty(selectedBooks)) {
					selectedBooks.clear();
				}
				
				String ids = "";
				Double prices = 0.0;
				
				// All books are copied, then only the selected ones count. Ids 12 and 34 build
				// "12_34_", and the trailing underscore is trimmed to "12_34". The button is
				// enabled only while at least one book is selected.
				selectedBooks.addAll(cart.data);
				for (int i = 0; i < selectedBooks.size(); i++) {
					if (selectedBooks.get(i).isSelect) {
						ids = ids + selectedBooks.get(i).id + "_";
						prices = prices + Double.valueOf(selectedBooks.get(i).getPrice());
					}
				}
				ids = ids.substring(0, ids.length() -1 );
				
				PayManager.getInstance();
				// The total is sent through Double.toString, so 35.5 is passed as "35.5".
				PayManager.startPay(this, this, ids, prices.toString());
				
			}
			
			break;
		case R.id.shoppingcart_nobook_gobookstore_layout:
			setResultData(false, 1);
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled. When finishOnBack is false the press is consumed
		// without closing the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(finishOnBack){
				setResultData(false, 0);
				finish();
			}
		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPayCallback(int payType, boolean payResult, String orderNum, String payAmount, String extJson) {
		// Hands the payment outcome unchanged to openShareUrl.
		openShareUrl(payType, payResult, orderNum, payAmount, extJson);
	}
	
	
	
	
	@Override
	public void onWechatPay(PayEntity entity) {
	    // For WeChat payments, passes the entity's data to WxPayHelper to start the payment.
	    WxPayHelper.getInstance(this).pay(this, entity.data);
	}

}
