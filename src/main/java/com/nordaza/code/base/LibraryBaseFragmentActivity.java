/*
 * Base fragment activity that scales inflated layouts to the screen, tints the system bars and
 * routes broadcasts to two overridable hooks. A single actionReceiver is registered through
 * registerActionReceiver and unregistered in onDestroy. Broadcasts carrying the "act-fgm-intent"
 * extra, as sent by sendFragmentBroadcast, go to onFragmentAction, and all others go to
 * onIntentReceived.
 */
package com.nordaza.code.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

public abstract class LibraryBaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

	}
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
	@Override
	public void setContentView(int layouresid) {
		// Inflating without a parent lets the view tree be rescaled by widthScale before it is
		// attached. Only this overload scales and tints; setContentView(View) does neither.
		View view = View.inflate(this, layouresid, null);
		RelayoutViewTool.relayoutViewWithScale(view,Library.widthScale);
		setContentView(view);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19) on, hence this check and the
		// TargetApi annotation on setTranslucentStatus.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		com.nordaza.code.location.StatusBarHelper tintManager = new com.nordaza.code.location.StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.top_bg_color);
		tintManager.setNavigationBarTintResource(R.color.top_bg_color);

	}
	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			// Clears only the translucent bit and keeps the other window flags.
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered; that is caught and logged here.
			unregisterReceiver(actionReceiver);
		} catch(IllegalArgumentException e) {
			Log.w(LibraryBaseFragmentActivity.class.getName(), e.getMessage());
		}
	}

	protected void registerActionReceiver(String filter) {
		IntentFilter intent = new IntentFilter();
		intent.addAction(filter);
		registerReceiver(actionReceiver, intent);
	}

	protected void onFragmentAction(String action) {

	}

	protected void onIntentReceived(Intent intent) {

	}

	protected void sendIntentAction(String action, Intent data) {
		// Overwrites the action on the caller's intent.
		data.setAction(action);
		sendBroadcast(data);
	}

	protected void sendFragmentBroadcast(String intent, String value) {
		Intent fragmentIntent = new Intent(intent);
		fragmentIntent.putExtra("act-fgm-intent", value);
		sendBroadcast(fragmentIntent);
	}

	public Activity getRootActivity() {
		Activity my = this;
		// Walks up the parent chain to the outermost activity, and returns this when there is no
		// parent.
		while (my.getParent() != null) {
			my = my.getParent();
		}
		return my;
	}

	public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String fragmentAction = intent.getStringExtra("act-fgm-intent");
			if (CheckUtil.isEmpty(fragmentAction)) {
				LibraryBaseFragmentActivity.this.onIntentReceived(intent);
			} else {
				LibraryBaseFragmentActivity.this.onFragmentAction(fragmentAction);
			}
		}
	};
}
