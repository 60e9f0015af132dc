package com.nordaza.code.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

import java.io.File;

/**
 * Base application that captures app-wide statics on create: context, resources, preferences and
 * display metrics. It deletes a model file when the app version changes, and computes screen scale
 * factors against a design size. The scale factors are computed on first launch, stored in
 * preferences and reused afterwards, so later display changes do not alter them. getHomeDir and
 * getModelsDir share static caches that are filled lazily.
 */
public abstract  class Library extends Application {
	 public static int globalValue;
	 public static String globalText;
	 public static Context appContext; 
	 public static Resources resources;
	 public static DisplayMetrics displayMetrics;
	 public static SharedPreferences preferences;
     public static String packageName;
     public static String globalLabel;
	 private	static String modelsDirCache = "";
     private static String homeDirCache = "";
    public static float widthScale = 1;
    public static float heightScale = 1;
	 /**
	  * These defaults are replaced in onCreate by getDesignSizeArray when it returns two values.
	  */
	 private static float designWidth = 720;
	 private static float designHeight = 1280;
  @Override 
  public void onCreate() { 
	  super.onCreate();
      MultiDex.install(this);

		 appContext = getApplicationContext();
		 preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		 // The version code stored at the last launch, or 0 on first launch.
		 int app_version_code = PreferencesUtil.getPreferences("version_code_msg", 0);
        int version_code = 0;
        try {
            version_code = this.getPackageManager().getPackageInfo(appContext.getPackageName(),
                    0).versionCode;
            // When the installed version differs from the stored one (first launch included),
            // train.txt under the models directory is deleted before the new version is stored.
            if(app_version_code != version_code) {
                final String modle_path = KutingshuoLibrary.getInstance().getModelsDir() + "/models/train.txt";
                File file = new File(modle_path);
                if(file.exists()) {
                    file.delete();
                }
            }
            PreferencesUtil.putPreferences("version_code_msg" , version_code);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		 resources = getResources();
	     packageName = getPackageName();
		 displayMetrics = getResources().getDisplayMetrics();
		 float[] size_ = getDesignSizeArray();
		 if(size_.length == 2){
			 setDesignSize(size_[0],size_[1]);
		 }
		 // -1 marks a value that was never stored.
		 if(PreferencesUtil.getPreferences("screenWidthScale",-1f) == -1){
			 // Uses the shorter screen side over the design width in any orientation: a 1080x1920
			 // screen gives 1080/720 = 1.5.
			 widthScale = (displayMetrics.widthPixels<displayMetrics.heightPixels)?(displayMetrics.widthPixels/designWidth):(displayMetrics.heightPixels/designWidth);
			 PreferencesUtil.putPreferences("screenWidthScale",widthScale);
		 }else {
			 widthScale = PreferencesUtil.getPreferences("screenWidthScale",1f);
		 }

		 // Height uses the longer side divided by the design height: 1920/1280 gives 1.5.
		 if(PreferencesUtil.getPreferences("screenHeightScale",-1f) == -1){
			 heightScale = (displayMetrics.widthPixels < displayMetrics.heightPixels)?(displayMetrics.heightPixels/designHeight):(displayMetrics.widthPixels/designHeight);
			 PreferencesUtil.putPreferences("screenHeightScale",heightScale);
		 } else {
			 heightScale = PreferencesUtil.getPreferences("screenHeightScale",1f);
		 }
		// Fills the directory caches early.
		getModelsDir();
  }
  

    /**
     * 获取应用数据存储基础目录.
     */

	public String getHomeDir() {
		// Both getters fill both caches with the same path under getFilesDir, so whichever runs
		// first decides the value for both.
		if(CheckUtil.isEmpty(homeDirCache)){
			modelsDirCache = this.getFilesDir().getPath() + "/KuTingShuo/";
			homeDirCache = modelsDirCache;
		}
		 return homeDirCache;
	}

	public String getModelsDir() {
		if(CheckUtil.isEmpty(modelsDirCache)){
			modelsDirCache = this.getFilesDir().getPath() + "/KuTingShuo/";
			homeDirCache = modelsDirCache;
		}
		return modelsDirCache;
	}


	protected void setDesignSize(float width,float height){
		designWidth = width;
		designHeight = height;
	}
	/**
	 * Subclasses may override this; an array whose length is not two leaves the 720x1280 defaults
	 * in place.
	 */
	protected float[] getDesignSizeArray() {
		return new float[]{720f,1280f};
	}
	public boolean enabled = true;
	public boolean isEnabled() {
		return enabled;
	}
	public static Context getAppContext() {
		return appContext;
	}
	public static void setAppContext(Context appContext) {
		Library.appContext = appContext;
	}
	 
}
