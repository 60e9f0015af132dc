/*
 * LinearLayout page that shows the image for one sentence, picked by its index into the activity's
 * sentences list. The constructor inflates the page layout, scales it by Library.widthScale and
 * tries to load the image at once. loadImage and recycle share the imageLoaded flag, so the bitmap
 * is fetched from the activity at most once between recycles. recycle clears the bitmap.
 */
package com.nordaza.code.activity.read.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.read.ReadListenActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.xbz1l.R;

public class ReadListenPage extends LinearLayout{

	private ReadListenActivity activity=null;
	private OnSentenceClickListener sentenceListener=null;
	
	private int index=0;
	
	private RelativeLayout contentLayout=null;
	private LinearLayout imageLayout=null;
	private ImageView image=null;
	
	private boolean imageLoaded=false;
	
	public ReadListenPage(ReadListenActivity activity, int index, OnSentenceClickListener listener)
	{
		super(activity);
		
		this.activity=activity;
		this.sentenceListener=listener;
		this.index=index;
		
		initView();
	}
	public void recycle()
	{
		imageLoaded=false;
		if(!CheckUtil.isEmpty(image))
			image.setImageBitmap(null);
	}
	public void loadImage()
	{
		// Skips a sentence with no img_url, an image already loaded, or a page whose inflation
		// failed and left image null.
		if(!CheckUtil.isEmpty(getSentence().img_url)&&!imageLoaded&&!CheckUtil.isEmpty(image))
		{
			image.setImageBitmap(activity.getBitmapByKey(getSentence().img_url));
			imageLoaded=true;
		}
	}
	public void initView()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// On OutOfMemoryError the low-memory state is recorded both in memory and in preferences,
		// and the page is left empty.
		try
		{
			contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.study_readlistener_viewpage,  null);
			// Scales the inflated views by the library's width factor before they are attached.
			RelayoutViewTool.relayoutViewWithScale(contentLayout, Library.widthScale);
		}
		catch (OutOfMemoryError e) 
		{
			KutingshuoLibrary.getInstance().memoryCanUsed=false;
			PreferencesUtil.putPreferences("PMEMORY_CAN_USED", false);
			// Returning here leaves image null, so later loadImage and recycle calls do nothing to
			// the view.
			return;
		}
		addView(contentLayout,params);
		setGravity(Gravity.TOP);
		
		imageLayout=(LinearLayout) contentLayout.findViewById(R.id.study_readlisten_layout_img);
		image=(ImageView) contentLayout.findViewById(R.id.study_readlisten_img);
		
		
		loadImage();
	}
	/**
	 * Reads the activity's list on every call, so index must stay within the current size of
	 * activity.sentences.
	 */
	public SentenceXML getSentence()
	{
		return activity.sentences.get(index);
	}
	public interface OnSentenceClickListener
	{
		public void onSentenceClick(int index);
	}
}
