package com.nordaza.code.service;

import android.app.Activity;
import android.content.Intent;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;

import java.util.HashMap;

public class UrlParamParser {

	public boolean parsed = false;

	public HashMap<String, String> params = new HashMap<String, String>();
	public UrlParamParser() {
		
	}
	public void parseUrl(String url){
		String[] urls = null;
		// Pairs without exactly one '=' are dropped, e.g. "a=1&b&c=2=3" keeps only a; a repeated
		// key overwrites the earlier value, and params keeps entries across calls.
		if(url.indexOf("pay/callback") >= 0){
			String key = new String("pay/callback?");
			int npos = url.indexOf(key)+ key.length();
			urls = url.substring(npos,url.length()).split("&");
			for(int i=0;i<urls.length;i++){
				String[] values = urls[i].split("=");
				if(values.length==2){
					System.out.println(values[0] + "  "+values[1]);
					params.put(values[0], values[1]);
					Log.d("tg", "====shareDataMsg= productId=>2"+values[0]+values[1]);
				}
			}
		} else if(url.indexOf("sharekutingshuo://web") >= 0){
			String key = new String("//web");
			int npos = url.indexOf(key)+ key.length();
			urls = url.substring(npos,url.length()).split("&");
			for(int i=0;i<urls.length;i++){
				String[] values = urls[i].split("=");
				if(values.length==2){
					System.out.println(values[0] + "  "+values[1]);
					params.put(values[0], values[1]);
					Log.d("tg", "====shareDataMsg= productId=>2"+values[0]+values[1]);
				}
			}
		} else {
			String key = "";
			int npos = -1;
			String content = "";
			if(url.indexOf("data/") <= -1){
				url.indexOf("data?");
				key = new String("data?");
				npos = url.indexOf(key)+ key.length();
				content = url.substring(npos,url.length());
			}else{
				key = new String("data/");
				npos = url.indexOf(key)+ key.length();
				content = url.substring(npos,url.length());
			}

			urls = content.split("&");
			for(int i=0;i<urls.length;i++){
				String[] values = urls[i].split("=");
				if(values.length==2){
					System.out.println(values[0] + "  "+values[1]);
					params.put(values[0], values[1]);
					Log.d("tg", "====shareDataMsg= productId=>2"+values[0]+values[1]);
				}
			}
		}
		
		
		// parsed becomes true when any pair is stored, including pairs left from earlier calls.
		if(!params.isEmpty()){
			parsed = true;
		}
	}
	
	/**
	 * Returns "" only when params is empty; a missing key in a non-empty map gives null.
	 */
	public String getParam(String key){
		String retValue = "";
		if (!CheckUtil.isEmpty(params)){
			retValue = params.get(key);
		}
		return retValue;
	}
	
	/**
	 * parsed is replaced by dispatchAction's result, which is false on every path, so this returns
	 * false both after dispatching and when nothing was parsed.
	 */
	public boolean handleUrl(Activity activity,String content){
		parseUrl( content);
		if(parsed){
			parsed = dispatchAction( activity);
		}
		return parsed;
	}
	
	/**
	 * A non-empty url parameter is opened through the activity, which must be a BaseActivity;
	 * otherwise an action_change_page broadcast with extra 0 is sent.
	 */
	public boolean dispatchAction(Activity ac){
		boolean ret = false;
		final Activity activity = ac;
		String value = "";
		value = params.get("url");
		if(!CheckUtil.isEmpty(value)){
			((BaseActivity)activity).openUrl( 0,0, false, "", value,"");
		}else{
			Intent intent = new Intent("action_change_page");
			intent.putExtra("action_change_page", 0);
			activity.sendBroadcast(intent);
		}
		
		return ret;
	}
	
}
