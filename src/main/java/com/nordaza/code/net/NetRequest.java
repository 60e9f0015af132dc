/*
 * Routes network work through the shared httpTools held by KutingshuoLibrary: plain requests,
 * single and chained file downloads, and uploads. The request and download entry points create
 * httpTools on first use, may show a dialog, and turn HttpCallback events into
 * NetRequestCallback.requestSuccess calls: 200 for results, 500 for errors and thrown exceptions,
 * and 300 for onErrorFaild and cancelled uploads. The singleton keeps one spinner dialog and one
 * percent dialog with its bar and text. Progress updates therefore go to whichever percent dialog
 * was bound last. For plain requests, bodies carrying the reload code are sent to the login screen
 * through a static StartActivityInterface hook.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.update.DownloadNotificationManager;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

/**
 * 统一网络请求
 * 
 * */
public class NetRequest {
	/**
	 * Reload code; RELOAD_STRING below embeds the same number as raw JSON text.
	 */
	public static final int RELOAD_CODE = 1020;
	/**
	 * Matched as a plain substring of the response body, so it only hits when nothing sits between
	 * the colon and the number, e.g. {"code":1020,...}; "code": 1020 with a space would not match.
	 */
	public static final String RELOAD_STRING = "code\":1020";
	private static NetRequest instance;
	/**
	 * One spinner dialog reused across plain requests; replaced when a request comes from a
	 * different context.
	 */
	private Dialog progressBarDialog;
	/**
	 * Bound to the newest percent dialog by startPercentProgressBar and read by the download and
	 * upload onLoading callbacks; it stays set after that dialog closes.
	 */
	private ProgressBar percnet_progress_bar = null;
	private TextView dialog_loading_percnet_txt = null;
	/**
	 * Only one percent dialog at a time: startPercentProgressBar declines while this one is
	 * showing.
	 */
	private ProgressDialog progressPercentDialog = null;

	/**
	 * Lazily created, synchronized singleton; the dialog fields above live on this one instance.
	 */
	public static synchronized NetRequest getInstance() {
		if (instance == null) {
			instance = new NetRequest();
		}
		return instance;
	}

	/**
	 * Static login hook shared by all callers; while it is null, startLogin returns true and no
	 * login screen opens.
	 */
	private static StartActivityInterface startActivityInterface = null;

	public static StartActivityInterface getStartActivityInterface() {
		return startActivityInterface;
	}

	public static void setStartActivityInterface(
			StartActivityInterface startActivityInterface) {
		NetRequest.startActivityInterface = startActivityInterface;
	}

	/**
	 * Returns true when the caller should deliver the result as usual. Only a body containing
	 * RELOAD_STRING changes anything: the stored user message is cleared and getUserMsg is called
	 * on the token's user model. Then, if a hook is set, login opens and false is returned so the
	 * result is withheld. With no hook, the reload body still passes through.
	 */
	public static boolean startLogin(Context context, String result) {
		boolean isStartLogin = true;
		if (!CheckUtil.isEmpty(result)
				&& result.indexOf(NetRequest.RELOAD_STRING) >= 0) {
			UserMsgModel.clearUserMsg();
			Token.getInstance().userMsgModel.getUserMsg();
			if (!CheckUtil.isEmpty(startActivityInterface)) {
				isStartLogin = false;
				startActivityInterface.startLoginActivity(context, true);
			}
		}
		return isStartLogin;
	}

	/**
	 * Unconditional variant: opens login through the hook and returns false when a hook is set;
	 * returns true when there is none.
	 */
	public static boolean startLogin(Context context) {
		boolean isStartLogin = true;
		if (!CheckUtil.isEmpty(startActivityInterface)) {
			isStartLogin = false;
			startActivityInterface.startLoginActivity(context, true);
		}
		return isStartLogin;
	}

	/**
	 * 网络请求接口
	 * 
	 * */
	public void request(final RequestInfo info) {
		// A null context makes the whole call a no-op: no dialog, no request and no callback.
		if (info.context != null) {
			// The spinner needs an Activity; any other context still sends the request, just
			// without a spinner.
			if (info.isShowBar && info.context instanceof Activity) {
				startProgressBar((Activity) info.context, info.showBarMsg,
						false, false);
			}
			try {
				// httpTools is created on first use and is rebuilt again after any failure in the
				// catch below.
				if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().httpTools)) {
					KutingshuoLibrary.getInstance().initHttpTools();
				}
				KutingshuoLibrary
						.getInstance()
						.httpTools
						.sendRequest(info.requestMethod, info,
								new HttpCallback() {
									@Override
									public void onCancelled() {
										Log.i("net onCancelled");
										closeProgressBar(info.isShowBar);
									}

									// onError and onErrorFaild report with an empty result and the
									// exception attached; only onCancelled and onFinish close the
									// spinner.
									@Override
									public void onError(Exception exception) {
										Log.i("net onError");
										info.netRequestCallback.requestSuccess(
												exception, 500, "", false);
									}

									@Override
									public void onErrorFaild(Exception exception) {
										info.netRequestCallback.requestSuccess(
												exception, 300, "", false);
									}

									@Override
									public void onFinish() {
										Log.i("net onFinish");
										closeProgressBar(info.isShowBar);
									}

									@Override
									public void onLoading(long total, long current) {
										Log.i("net onLoading");
									}

									@Override
									public void onResult(String result) {
										Log.i("net onResult" + result);
										// When startLogin opens the login screen, the callback is
										// never invoked for this response.
										if (startLogin(info.context, result)) {
											info.netRequestCallback
													.requestSuccess(null, 200,
															result, false);
										}
									}

									@Override
									public void onStart() {
										Log.i("net onStart");

									}

								});
			} catch (Exception e) {

				// An exception thrown while sending is reported as a 500 just like a network
				// error, and httpTools is then rebuilt for the next call.
				if (!CheckUtil.isEmpty(info)) {
					closeProgressBar(info.isShowBar);
					if (!CheckUtil.isEmpty(info.netRequestCallback)) {
						info.netRequestCallback.requestSuccess(e, 500, "",
								false);
					}
				}
				KutingshuoLibrary.getInstance().initHttpTools();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 网络请求接口
	 * 
	 * */
	public void request(boolean isAsys, final RequestInfo info) {
		// Same flow as request(RequestInfo), with isAsys passed through to sendRequest; its
		// callbacks map codes in the same way.
		if (info.context != null) {
			if (info.isShowBar && info.context instanceof Activity) {
				startProgressBar((Activity) info.context, info.showBarMsg,
						false, false);
			}
			try {
				if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().httpTools)) {
					KutingshuoLibrary.getInstance().initHttpTools();
				}
				KutingshuoLibrary
						.getInstance()
						.httpTools
						.sendRequest(isAsys, info.requestMethod, info,
								new HttpCallback() {
									@Override
									public void onCancelled() {
										Log.i("net onCancelled");
										closeProgressBar(info.isShowBar);
									}

									@Override
									public void onError(Exception exception) {
										Log.i("net onError");
										info.netRequestCallback.requestSuccess(
												exception, 500, "", false);
									}

									@Override
									public void onErrorFaild(Exception exception) {
										info.netRequestCallback.requestSuccess(
												exception, 300, "", false);
									}

									@Override
									public void onFinish() {
										Log.i("net onFinish");
										closeProgressBar(info.isShowBar);
									}

									@Override
									public void onLoading(long total, long current) {
										Log.i("net onLoading");
									}

									@Override
									public void onResult(String result) {
										Log.i("net onResult" + result);
										if (startLogin(info.context, result)) {
											info.netRequestCallback
													.requestSuccess(null, 200,
															result, false);
										}
									}

									@Override
									public void onStart() {
										Log.i("net onStart");

									}

								});
			} catch (Exception e) {

				if (!CheckUtil.isEmpty(info)) {
					closeProgressBar(info.isShowBar);
					if (!CheckUtil.isEmpty(info.netRequestCallback)) {
						info.netRequestCallback.requestSuccess(e, 500, "",
								false);
					}
				}
				KutingshuoLibrary.getInstance().initHttpTools();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载列表文件
	 * 
	 * */
	public void downLoadFileList(final FileLoadInfo info) {
		// Downloads only the head of info's file list per call; onFinish advances through
		// nextFileInfo, so a list is fetched one file at a time in order.
		if (info.context != null) {
			if (info.isShowBar && info.context instanceof Activity) {
				// Never cancelable and with no finish action; if info.isFileList is set, the
				// dialog hides its progress layout, and this method's onLoading reports nothing.
				startPercentProgressBar(info, false, false);
			}
			try {
				if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().httpTools)) {
					KutingshuoLibrary.getInstance().initHttpTools();
				}
				KutingshuoLibrary
						.getInstance()
						.httpTools
						.download(info.getFirstFile().getFileUrl(),
								info.getFirstFile().getFilePath(), false,
								new HttpCallback() {
									@Override
									public void onCancelled() {
										Log.i("net onCancelled");
										closePercentProgressBar(info.isShowBar);
									}

									@Override
									public void onError(Exception exception) {
										info.netRequestCallback.requestSuccess(
												exception, 500, "", false);
									}

									@Override
									public void onErrorFaild(Exception exception) {
										info.netRequestCallback.requestSuccess(
												exception, 300, "", false);
									}

									@Override
									public void onFinish() {
										// Chaining is driven by finish, not by result; onResult
										// reports a 200 for each file that yields one. Example:
										// files A, B, C: A finishes, A is removed, B starts; after
										// C is removed hasMoreFiles is false and the dialog
										// closes.
										nextFileInfo(info);
									}

									@Override
									public void onLoading(long total, long current) {
									}

									@Override
									public void onResult(String result) {
										info.netRequestCallback.requestSuccess(
												null, 200, result, false);
									}

									@Override
									public void onStart() {
									}
								});
			} catch (Exception e) {
				// On a thrown exception the dialog closes, the download queue is quit and a 500 is
				// reported before httpTools is rebuilt; the remaining files are not attempted.
				if (!CheckUtil.isEmpty(info)) {
					closePercentProgressBar(info.isShowBar);
					KutingshuoLibrary.getInstance().httpTools.quitDownloadQueue();
					if (!CheckUtil.isEmpty(info.netRequestCallback)) {
						info.netRequestCallback.requestSuccess(e, 500, "",
								false);
					}
				}
				KutingshuoLibrary.getInstance().initHttpTools();
			}
		}
	}

	private void nextFileInfo(FileLoadInfo info) {
		// The head must be removed before hasMoreFiles is checked, so the finished file is not
		// fetched again.
		info.removeFistFile();
		if (info.hasMoreFiles()) {
			// Recurses through the singleton, which is this same instance.
			getInstance().downLoadFileList(info);
		} else {
			closePercentProgressBar(info.isShowBar);
		}
	}

	/**
	 * 下载文件
	 * 
	 * */
	public void downLoadFile(final FileLoadInfo info) {
		if (info.context != null) {
			if (info.isShowBar) {
				if (info.context instanceof Activity) {
					// progressCan drives both the back-key cancel and the cancel button's
					// abort-and-finish behaviour in the percent dialog.
					startPercentProgressBar(info, info.progressCan,
							info.progressCan);
				}
				// The notification is set up only inside the isShowBar branch, so showNotify
				// without isShowBar gets no setup.
				if (info.showNotify) {
					DownloadNotificationManager.getInstance().init(info.context);
				}
			}
			try {
				if (CheckUtil.isEmpty(KutingshuoLibrary.getInstance().httpTools)) {
					KutingshuoLibrary.getInstance().initHttpTools();
				}
				KutingshuoLibrary
						.getInstance()
						.httpTools
						.download(info.url, info.savePath, false,
								new HttpCallback() {
									@Override
									public void onCancelled() {
										Log.i("net onCancelled");
										closePercentProgressBar(info.isShowBar);
									}

									@Override
									public void onError(Exception exception) {
										info.netRequestCallback.requestSuccess(
												exception, 500, "", false);
									}

									@Override
									public void onErrorFaild(Exception exception) {
										info.netRequestCallback.requestSuccess(
												exception, 300, "", false);
									}

									@Override
									public void onFinish() {
										// A single download closes the dialog straight away,
										// whereas downLoadFileList chains to the next file
										// instead.
										closePercentProgressBar(info.isShowBar);
									}

									@Override
									public void onLoading(long total, long current) {
										Log.i(total + "net onLoading" + current);
										// Updates are skipped when no percent dialog has ever been
										// bound; otherwise they go to the last one created.
										if (percnet_progress_bar != null) {
											long progrssLong = current;
											// Percent is current divided by one hundredth of
											// total, e.g. total 2000, current 500 gives 500 / 20 =
											// 25%. When current equals total, or total is under
											// 100 so total / 100 is 0, the raw current is kept and
											// the cap below trims it: total 2000, current 2000
											// gives 100%; total 50, current 30 gives 30%.
											if (total != current && total / 100 != 0) {
												progrssLong = current
														/ (total / 100);
											}
											// The cap keeps those raw-value cases within 0 to 100
											// for the bar, the text and the notification.
											progrssLong = progrssLong < 100 ? progrssLong
													: 100;
											percnet_progress_bar
													.setProgress((int) progrssLong);
											if (!CheckUtil
													.isEmpty(dialog_loading_percnet_txt)) {
												dialog_loading_percnet_txt
														.setText(progrssLong
																+ "%");
											}
											// Notification progress uses the same percent, but
											// only while a progress bar field is bound.
											if (info.showNotify) {
												DownloadNotificationManager
														.getInstance().showProgress(
																(int) progrssLong);
											}
										}

									}

									@Override
									public void onResult(String result) {
										info.netRequestCallback.requestSuccess(
												null, 200, result, false);
									}

									@Override
									public void onStart() {
									}
								});
			} catch (Exception e) {
				if (!CheckUtil.isEmpty(info)) {
					closePercentProgressBar(info.isShowBar);
					KutingshuoLibrary.getInstance().httpTools.quitDownloadQueue();
					if (!CheckUtil.isEmpty(info.netRequestCallback)) {
						info.netRequestCallback.requestSuccess(e, 500, "",
								false);
					}
				}
				KutingshuoLibrary.getInstance().initHttpTools();
			}
		}
	}

	/**
	 * 文件上传
	 * 
	 * */
	public void upLoadFile(final FileLoadInfo info) {
		if (info.context != null) {
			// Proceeds when no bar is wanted, when the context is not an Activity, or when
			// startPercentProgressBar built a new dialog. If a percent dialog is already showing,
			// the upload is skipped and no callback fires.
			if (!info.isShowBar
					|| !(info.context instanceof Activity && !startPercentProgressBar(
							info, false, false))) {
				// Unlike the other entry points, this one neither creates httpTools nor catches
				// exceptions, so httpTools must already exist.
				KutingshuoLibrary.getInstance().httpTools.upload(info.url, info.params,
						new HttpCallback() {
							@Override
							public void onCancelled() {
								Log.i("net onCancelled");
								closePercentProgressBar(info.isShowBar);
								// A cancelled upload is reported as 300 with no exception, while a
								// cancelled download only closes its dialog.
								info.netRequestCallback.requestSuccess(null,
										300, "", false);
							}

							@Override
							public void onError(Exception exception) {
								Log.i("net onError");
								info.netRequestCallback.requestSuccess(exception,
										500, "", false);
							}

							@Override
							public void onErrorFaild(Exception exception) {
								info.netRequestCallback.requestSuccess(exception,
										300, "", false);
							}

							@Override
							public void onFinish() {
								Log.i("net onFinish");
								closePercentProgressBar(info.isShowBar);
							}

							@Override
							public void onLoading(long total, long current) {
								Log.i(total + "net onLoading" + current);
								if (percnet_progress_bar != null) {
									// Progress here has no cap and no equal-size case. A total
									// under 100 shows zero.
									long progrssLong = total / 100 != 0 ? current / (total / 100) : 0;
									percnet_progress_bar
											.setProgress((int) progrssLong);
								}
							}

							@Override
							public void onResult(String result) {
								Log.i("net onResult" + result);
								info.netRequestCallback.requestSuccess(null,
										200, result, false);
							}

							@Override
							public void onStart() {
								Log.i("net onStart");

							}

						});
			}
		}
	}

	/**
	 * 加载loading页面
	 * 
	 * */
	public void startProgressBar(Activity activity, String showBarMsg,
			final boolean isCancelable, boolean isCanceledOnTouchOutside) {
		// Reuses the current spinner only when its context equals the activity's application
		// context; the new message is not applied on that path, so the earlier text stays.
		if (!CheckUtil.isEmpty(progressBarDialog)
				&& progressBarDialog.getContext().equals(
						activity.getApplicationContext())) {
			progressBarDialog.show();
		} else {
			// Dismisses any old spinner that is showing before the reference is replaced.
			closeProgressBar(true);
			progressBarDialog = null;
			View contentView = View.inflate(activity, R.layout.dialog_progressbar, null);
			// The layout is scaled by Library.widthScale before the dialog is built around it.
			RelayoutViewTool.relayoutViewWithScale(contentView, Library.widthScale);
			progressBarDialog = DialogManager.getInstance().createDialog(
					activity, contentView, false);
			TextView dialog_loading_txt = (TextView) contentView
					.findViewById(R.id.dialog_loading_txt);
			dialog_loading_txt.setText(showBarMsg);

			progressBarDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back closes the spinner only when it is cancelable and only on the first
					// press (repeat count 0); any other key event is left to default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK && isCancelable
							&& event.getRepeatCount() == 0) {
						closeProgressBar(true);
						return true;
					} else {
						return false;
					}
				}
			});
		}
	}

	/**
	 * Returns true only when it dismissed a showing spinner; passing false does nothing, so
	 * callbacks can simply pass their request's isShowBar.
	 */
	public boolean closeProgressBar(boolean isShowBar) {
		if (isShowBar && !CheckUtil.isEmpty(progressBarDialog)
				&& progressBarDialog.isShowing()) {
			progressBarDialog.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 加载loading页面
	 * 
	 * */
	private synchronized boolean startPercentProgressBar(
			final FileLoadInfo info, final boolean isCancelable,
			final boolean finishActivity) {
		// Synchronized and guarded so only one percent dialog shows. While one is showing, nothing
		// changes and false is returned, which upLoadFile uses to skip its upload.
		if (progressPercentDialog == null || !progressPercentDialog.isShowing()) {
			View contentView = View.inflate(info.context,
					R.layout.dialog_percent_progressbar, null);
			progressPercentDialog = DialogManager.getInstance()
					.createProgressDialog(info.context, contentView, false);
			if (info.isFileList) {
				contentView.findViewById(R.id.percnet_progress_bar_layout)
						.setVisibility(View.GONE);
			} else {
				contentView.findViewById(R.id.percnet_progress_bar_layout)
						.setVisibility(View.VISIBLE);
			}
			TextView dialog_loading_percnet_cancel = (TextView) contentView
					.findViewById(R.id.dialog_loading_percnet_cancel);
			// A non-cancelable dialog gets a new cancel label; the click handler below still acts
			// only when finishActivity is set.
			if (!isCancelable) {
				dialog_loading_percnet_cancel.setText("下载中");
			}
			dialog_loading_percnet_cancel
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Abort path. The callback is swapped so that only a later 200 runs
							// the finish hooks. isShowBar is cleared so the old callbacks, which
							// read it at call time, stop closing dialogs. Then the download queue
							// is quit, the dialog closes, and a DetailActivity host is finished.
							if (finishActivity) {
								info.netRequestCallback = new RequestInfo.NetRequestCallback() {
									@Override
									public void requestSuccess(
											Exception exception, int code,
											String result, boolean isCache) {
										if (code == 200) {
											if (info.isFileList) {
												FileLoadInfo
														.downLoadFileListFinish();
											} else {
												FileLoadInfo
														.downLoadFileFinishBack(info.savePath);
											}
										}
									}
								};
								info.isShowBar = false;
								KutingshuoLibrary.getInstance().httpTools.quitDownloadQueue();
								closePercentProgressBar(true);
								if (info.context instanceof DetailActivity) {
									((DetailActivity) info.context).finish();
								}
							}
						}
					});
			// These shared fields are rebound to the new dialog's views, so onLoading writes to
			// this dialog.
			dialog_loading_percnet_txt = (TextView) contentView
					.findViewById(R.id.dialog_loading_percnet_txt);
			dialog_loading_percnet_txt.setText("0%");
			percnet_progress_bar = (ProgressBar) contentView
					.findViewById(R.id.percnet_progress_bar);
			// The bar starts hidden at 0.
			percnet_progress_bar.setVisibility(View.GONE);
			percnet_progress_bar.setProgress(0);
			progressPercentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (isCancelable) {
							// As with the cancel button, the back-key callback reports completion
							// only for a 200. Back is always consumed, even when the dialog is not
							// cancelable.
							info.netRequestCallback = new RequestInfo.NetRequestCallback() {
								@Override
								public void requestSuccess(Exception exception,
										int code, String result, boolean isCache) {
									if (code == 200) {
										if (info.isFileList) {
											FileLoadInfo.downLoadFileListFinish();
										} else {
											FileLoadInfo
													.downLoadFileFinishBack(info.savePath);
										}
									}
								}
							};
							info.isShowBar = false;
							KutingshuoLibrary.getInstance().httpTools.quitDownloadQueue();
							closePercentProgressBar(true);
						}
						return true;
					} else {
						return false;
					}
				}
			});
			// True means a new dialog was built and bound.
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when it dismissed the percent dialog. If isShowBar is set and no dialog is
	 * showing, it cancels the download notification instead, e.g. for a notifying download started
	 * from a non-Activity context.
	 */
	private synchronized boolean closePercentProgressBar(boolean isShowBar) {
		if (isShowBar) {
			if (progressPercentDialog != null && progressPercentDialog.isShowing()) {
				progressPercentDialog.dismiss();
				return true;
			}
			DownloadNotificationManager.getInstance().cancel();
		} 
		return false;
	}

	/*
	 * 登录框加载页面
	 */
	public interface StartActivityInterface {
		/**
		 * startLogin always passes true for isLogin.
		 */
		public void startLoginActivity(Context context, boolean isLogin);
	}

}
