/*
 * Shows a modal message box with a title, a subtitle and an optional tip line, from either plain
 * strings or styled text. Each constructor only records the texts and two flags, spanned and
 * hasTip. onCreate later dims the screen behind, inflates ccalert_wait, looks up the three text
 * views and copies the recorded texts into them, collapsing the tip view when no tip was given.
 * The texts can be set only through the constructors, so new content needs a new dialog.
 */
package com.quavevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavevik.highlights.R;

public class AlertDialog2 extends Dialog {
	private TextView titleView;
	private TextView subtitleView;
	private TextView tipTitleView;
	Context context;
    private String titleText;
    private String subtitleText;
	private SpannableStringBuilder titleSpanned;
    private SpannableStringBuilder subtitleSpanned;
    private SpannableStringBuilder tipSpanned;
    /**
     * Chooses which set of fields onCreate reads: the SpannableStringBuilder ones when true, the
     * String ones otherwise.
     */
    boolean spanned = false;
	private boolean hasTip = false;
	private String tipText = null;
	
	public AlertDialog2(Context context) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context = context;
	}
	public AlertDialog2(Context context, String title, String subtitle) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
	    this.context = context;
	    this.titleText = title;
	    this.subtitleText = subtitle;
	}

	public AlertDialog2(Context context, String title, String subtitle, String tip) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context = context;
	    this.titleText = title;
	    this.subtitleText = subtitle;
	    this.tipText = tip;
	    this.hasTip = true;
	}
	
    public AlertDialog2(Context context, SpannableStringBuilder title, SpannableStringBuilder subtitle) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
	    this.context = context;
	    this.spanned = true;
	    this.titleSpanned = title;
	    this.subtitleSpanned = subtitle;
	}
    
	public AlertDialog2(Context context, SpannableStringBuilder title, SpannableStringBuilder subtitle,
			SpannableStringBuilder tip) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context = context;
		this.spanned = true;
	    this.titleSpanned = title;
	    this.subtitleSpanned = subtitle;
	    this.tipSpanned = tip;
	    this.hasTip = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Dims whatever is behind the dialog, at a dim amount of 0.8 on the 0 to 1 scale.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);
		setContentView(R.layout.ccalert_wait);
		this.bindViews();
		// Without a tip, the view gets zero height as well as INVISIBLE, since INVISIBLE alone
		// would still reserve its space in the layout.
		if(!hasTip) {
			this.tipTitleView.setText("");
			ViewGroup.LayoutParams lp2 = this.tipTitleView.getLayoutParams();
			lp2.height = 0;
			this.tipTitleView.setLayoutParams(lp2);
			this.tipTitleView.setVisibility(View.INVISIBLE);
		} else {
			// With a tip, the view wraps its text and is shown, whatever height the layout file
			// gave it.
			ViewGroup.LayoutParams lp2 = this.tipTitleView.getLayoutParams();
			lp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			this.tipTitleView.setLayoutParams(lp2);
			this.tipTitleView.setVisibility(View.VISIBLE);
		}
		if(spanned){
			this.titleView.setText(titleSpanned);
			this.subtitleView.setText(subtitleSpanned);
			if(hasTip){
				this.tipTitleView.setText(tipSpanned);
			}
		} else {
			// These private helpers fill the dialog's own text views, not the window title that
			// Dialog.setTitle would set.
			this.setTitle(titleText);
			this.setSubtitle(subtitleText);
			if(hasTip){
				this.setTip(tipText);
			}
		}
	}

	private void setTitle(String title) {
		this.titleView.setText(title);
	}
	
	private void setSubtitle(String subtitle) {
		this.subtitleView.setText(subtitle);
	}

	private void setTip(String tip) {
		this.tipTitleView.setText(tip);
	}
	
	/**
	 * Must run after setContentView, since findViewById searches the layout that call inflated.
	 */
	private void bindViews() {
		this.titleView = (TextView) findViewById(R.id.alert_title_text);
		this.subtitleView = (TextView) findViewById(R.id.alert_subtitle_text);
		this.tipTitleView = (TextView) findViewById(R.id.alert_tiptitle_text);
	}

}
