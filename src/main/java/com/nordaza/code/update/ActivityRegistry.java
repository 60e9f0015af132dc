/*
 * Checks the server for a newer app build and offers it to the user. checkUpdate reads the
 * installed version name and requests the update list when a network is available. It takes the
 * first entry with source "0" and status "0" or "1". If that entry's version id differs from "v"
 * plus the installed version name, it saves the entry and shows an update dialog whose confirm
 * starts the APK download, forced when the status is "0".
 */
package com.nordaza.code.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.AutoUpdateEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.service.apkautoupdate.ApkDownloader;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.widget.DialogManager;

public class ActivityRegistry {
	private static ActivityRegistry instance = null;
	private String currentVersion = "";
	/**
	 * Set from the first matching entry and read when confirm is clicked, not when the dialog
	 * opens, so a later check can replace it.
	 */
	private String updatePath = "";

	public static ActivityRegistry getInstance() {
		if (instance == null) {
			instance = new ActivityRegistry();
		}
		return instance;
	}

	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Same test that checkUpdate applies inline. With installed version "2.3", an entry with
	 * source "0", status "1" and version id "v2.4" returns true, while "v2.3" or status "2"
	 * returns false.
	 */
	public static boolean needsUpdate(Context context, AutoUpdateEntity autoModel) {
		if (autoModel.getSource().compareTo("0") == 0 && (autoModel.getStatus().compareTo("0") == 0 || autoModel.getStatus().compareTo("1") == 0)
				&& autoModel.getVersion_id().compareTo("v" + getVersionName(context)) != 0) {
			return true;
		}
		return false;
	}

	public void checkUpdate(final Context context) {
		currentVersion = getVersionName(context);
		// When offline nothing is requested and no dialog appears.
		if (BaseActivity.isNetworkAvailable(context)) {
			NetLoading.getInstance().getAutoUpdate(context, new RequestInfo.NetRequestCallback() {
				@Override
				public void requestSuccess(Exception error, int statusCode, String data, boolean fromCache) {
					if (statusCode == 200) {
						AutoUpdateEntity autoModelEntity = ModelParser.parseModel(data, AutoUpdateEntity.class);
						if (autoModelEntity != null) {
							autoModelEntity.cleanAutoModel();
						}
						if (!CheckUtil.isEmpty(autoModelEntity) && autoModelEntity.CheckCode() && !CheckUtil.isEmpty(autoModelEntity.getData())
								&& !CheckUtil.isEmpty(autoModelEntity.getData().getVersion())) {
							for (int index = 0; index < autoModelEntity.getData().getVersion().size(); index++) {
								AutoUpdateEntity autoModel = autoModelEntity.getData().getVersion().get(index);
								if (autoModel.getSource().compareTo("0") == 0 && (autoModel.getStatus().compareTo("0") == 0 || autoModel.getStatus().compareTo("1") == 0)) {
									updatePath = autoModel.getPath();
									if (autoModel.getVersion_id().compareTo("v" + currentVersion) != 0) {
										autoModel.saveAutoModel();
										final boolean forceDownload = autoModel.getStatus().compareTo("0") == 0;
										DialogManager.getInstance().showAutoUpdateDialog(context, autoModel,
												new DialogManager.HintActionListener() {
													@Override
													public void onConfirmClick() {
														if (!CheckUtil.isEmpty(updatePath)) {
															ApkDownloader.startDownload(context, updatePath, forceDownload);
														}
													}

													@Override
													public void onCancelClick() {
													}
												});
									}
									// The first matching entry ends the scan whether or not it is
									// newer, so later entries are never examined.
									return;
								}
							}
						}
					}
				}
			});
		}
	}
}
