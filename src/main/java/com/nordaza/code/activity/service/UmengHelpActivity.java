/*
 * Online feedback screen: onCreate inflates the layout and attaches a click listener to its
 * open-help button. initTitleBar sets the title texts and makes the left text finish the screen.
 */
package com.nordaza.code.activity.service;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.ktslib.R;

/**
 * 在线反馈
 *
 */
public class UmengHelpActivity extends BaseActivity {
	private Button openHelpButton=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_umenghelp_activity);
		openHelpButton=(Button)findViewById(R.id.btn_open_umenghelp);
		openHelpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						
			}
		});
	}

	/** 初始化导航 */
	@Override
	protected void initTitleBar() {
		setCenterText("在线反馈");
		setLeftText("帮助");
		// The left text finishes this activity and returns to the screen below it.
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
