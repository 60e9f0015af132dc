/*
 * Uploads local files to Qiniu storage through one UploadManager, using each file's path relative
 * to the library home directory as its key. Building the singleton configures the manager and
 * starts fetching a default upload token into a static cache. Uploads either use that cached token
 * or first ask NetLoading for a path-specific token and upload once it arrives.
 */
package com.nordaza.code.net;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.QiNiuLoadFileModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONObject;

/**
 * 七牛文件上传的工具
 * 
 * 
 * */
public class QiNiuUtil {
	private static QiNiuUtil qiNiuUnit;
	private static UploadManager uploadManager = null;

	public static synchronized QiNiuUtil getInstance() {
		if (qiNiuUnit == null) {
			qiNiuUnit = new QiNiuUtil();
		}
		return qiNiuUnit;
	}

	private QiNiuUtil() {
		// An empty uploadHost keeps the SDK defaults; otherwise uploads go over plain HTTP to a
		// fixed zone holding only that host.
		if (CheckUtil.isEmpty(ServerConfig.uploadHost)) {
			uploadManager = new UploadManager();
		} else {
			uploadManager = new UploadManager(new Configuration.Builder().useHttps(false)
					.zone(new FixedZone(new String[] {ServerConfig.uploadHost})).build());
		}
		// Started from the constructor, so the cached token arrives asynchronously and may still
		// be empty right after getInstance.
		getUploadToken();
	}

	/**
	 * Default token; starts empty and is replaced by each successful generic fetch.
	 */
	private static String updateToken="";
	public void getUploadToken() {
		NetLoading.getInstance().getUploadToken(KutingshuoLibrary.getInstance(), "",
				new RequestInfo.NetRequestCallback() {

					@Override
					public void requestSuccess(Exception exception, int code,
							String result, boolean isCache) {
						try {
							QiNiuLoadFileModel qiNiuLoadFileModel = ModelParser
									.parseModel(result,
											QiNiuLoadFileModel.class);
							// A failed code or parse leaves the previous token in place;
							// exceptions are only printed.
							if (code == 200 && qiNiuLoadFileModel.CheckCodeMsg()
									&& !CheckUtil.isEmpty(qiNiuLoadFileModel)) {
								updateToken = qiNiuLoadFileModel.data.token;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void getUploadToken(final String filePath, String fileType) {
		try {
			// Only fileType "1" with a non-empty path triggers a fetch; any other type does
			// nothing.
			if (!CheckUtil.isEmpty(filePath)
					&& fileType.compareTo("1") == 0) {
				NetLoading.getInstance().getUploadToken(KutingshuoLibrary.getInstance(),
						filePath, new RequestInfo.NetRequestCallback() {

							@Override
							public void requestSuccess(Exception exception,
									int code, String result, boolean isCache) {
								QiNiuLoadFileModel qiNiuLoadFileModel = ModelParser
										.parseModel(result,
												QiNiuLoadFileModel.class);
								if (code == 200 && !CheckUtil.isEmpty(qiNiuLoadFileModel)
										&& qiNiuLoadFileModel.CheckCodeMsg()) {
									// The fresh path-specific token is passed directly, bypassing
									// the cache.
									uploadFile(filePath, qiNiuLoadFileModel.data.token);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void uploadFile(String filePath, String token) {
		// An empty token falls back to the cached one.
		if(CheckUtil.isEmpty(token)){
			token=updateToken;
		}
		if (!CheckUtil.isEmpty(filePath)) {
			// The path is appended to the home directory with no separator added and is also used
			// as the object key.
			File file = new File(KutingshuoLibrary.getInstance().getHomeDir() + filePath);
			uploadManager.put(file, filePath, token, new UpCompletionHandler() {
				public void complete(String key, ResponseInfo info,
						JSONObject res) {
					if (!CheckUtil.isEmpty(info)) {
						Log.i(info.toString());
					}
				}
			}, null);

		}
	}
	public void uploadFile(String filePath) {
		if (!CheckUtil.isEmpty(filePath)) {
			File file = new File(KutingshuoLibrary.getInstance().getHomeDir() + filePath);
			// Always uses the cached token; completion is only logged, so callers get no result.
			uploadManager.put(file, filePath, updateToken, new UpCompletionHandler() {
				public void complete(String key, ResponseInfo info,
						JSONObject res) {
					if (!CheckUtil.isEmpty(info)) {
						Log.i(info.toString());
					}
				}
			}, null);

		}
	}

}
