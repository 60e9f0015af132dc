/*
 * Describes one download request and drives zip downloads of book, exercise and music content. An
 * instance carries either a single URL and save path or a queue of FileListModel entries consumed
 * head first, along with display flags, a parameter map and a callback. The static helpers follow
 * one path: check connectivity, ask NetLoading for a download URL, build a zip name, show or skip
 * a confirmation dialog depending on WIFI and mode, download, then unzip into a folder named after
 * the archive without ".zip". Results go out through a broadcast or DownLoadFileInterface;
 * failures go to the interface's dialogNetStatusDialog or a toast, and exceptions in the finish
 * helpers are printed rather than thrown.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.activity.newread.base.LibraryBaseNewReadActivity;
import com.nordaza.code.activity.touchread.TouchReadActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.QiNiuLoadFileModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.util.ZipUtil;
import com.nordaza.code.widget.DialogManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileLoadInfo {

    /**
     * Extra request parameters; no constructor fills it, so it starts empty until a caller adds
     * entries.
     */
    public Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Whether a progress bar is shown; only the seven-argument constructor can turn it off, and
     * the list constructor sets it true explicitly.
     */
    boolean isShowBar = true;
    /**
     * Set only by the seven-argument constructor; it stays true for instances built any other way.
     */
    boolean isResurt = true;
    public boolean progressCan = true;
    public boolean showNotify = false;
    /**
     * Both default to the empty string, so an instance built from a file list has no single URL or
     * save path.
     */
    String url = "",savePath = "";
    public RequestInfo.NetRequestCallback netRequestCallback = null;
    public Context context = null;
    /**
     * Default progress text; a constructor given a null or empty message keeps this default.
     */
    public String showBarMsg = "数据加载中……";
    /**
     * True only for instances made by the list constructor, which tells them apart from single-URL
     * requests.
     */
    public boolean isFileList = false;
    /**
     * Zip name shared by both downLoadUtilZipRead overloads; each reply that carries a URL
     * overwrites it before it is used, so overlapping calls see whichever value was written last.
     */
    static String mfilename;
    /**
     * Pending files handled head first; the list constructor copies the caller's entries into this
     * list rather than keeping the caller's list.
     */
    private List<FileListModel> fileListModels = new ArrayList<>();
    /**
     * Returns the head without removing it, or a placeholder built from two empty strings when the
     * queue is empty, so hasMoreFiles is what tells a real entry from the placeholder.
     */
    public FileListModel getFirstFile(){
        return !CheckUtil.isEmpty(fileListModels) ? fileListModels.get(0) : new FileListModel("","");
    }

    /**
     * True while at least one entry is left; together with getFirstFile and removeFistFile it
     * walks the queue: read the head, handle it, remove it, repeat.
     */
    public boolean hasMoreFiles(){
        return !CheckUtil.isEmpty(fileListModels);
    }

    /**
     * Drops the head entry; on an empty queue it does nothing, so an extra call changes no state.
     */
    public void removeFistFile(){
        if (!CheckUtil.isEmpty(fileListModels)) {
            fileListModels.remove(0);
        }
    }

    public static void downLoadFileListFinish(){

    }


    public List<FileListModel> getFileListModels() {
        return fileListModels;
    }
    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * up here, unlike the list constructor, which copies.
     */
    public void setFileListModels(List<FileListModel> fileListModels) {
        this.fileListModels = fileListModels;
    }

    /**
     * List mode: copies the given entries, leaving the queue empty for a null or empty list, and
     * marks the instance as a file-list request with the progress bar on.
     */
    public FileLoadInfo(Context context, List<FileListModel> fileListModels, RequestInfo.NetRequestCallback netRequestCallback) {
        this.context =  context;
        if(!CheckUtil.isEmpty(fileListModels)) {
            this.fileListModels.addAll(fileListModels);
        }
        this.isFileList = true;
        this.isShowBar  =  true;
        this.netRequestCallback = netRequestCallback;
    }

    /**
     * Single-file mode with default flags, so the progress bar and isResurt both stay true.
     */
    public FileLoadInfo(Context context,String url, String savePath,String showBarMsg, RequestInfo.NetRequestCallback netRequestCallback) {
        this.url = url;
        this.savePath = savePath;
        if(!CheckUtil.isEmpty(showBarMsg)) {
            this.showBarMsg = showBarMsg;
        }
        this.context =  context;
        this.netRequestCallback = netRequestCallback;
    }

    /**
     * Single-file mode where the caller chooses every flag.
     */
    public FileLoadInfo(boolean isShowBar, boolean isResurt, String url,
                              String savePath,String showBarMsg, Context context,
                              RequestInfo.NetRequestCallback netRequestCallback) {
        this.isShowBar = isShowBar;
        this.isResurt = isResurt;
        this.url = url;
        this.savePath = savePath;
        if(!CheckUtil.isEmpty(showBarMsg)) {
            this.showBarMsg = showBarMsg;
        }
        this.context =  context;
        this.netRequestCallback = netRequestCallback;
    }

    /**
     * 弹出下载框提示用户
     */
    public static void showDownloadDialog(final Activity base,final DownLoadFileInterface downLoadFileInterface,String title,String messMsg, final String downUrl, final String fileName) {
        // WIFI state only changes the dialog text here; the user is asked to confirm on every
        // network.
        boolean toFlag = NetworkUtils.isWifiConnected(base);
        // Closes whatever dialog DialogManager is showing so the download prompt replaces it.
        DialogManager.getInstance().dismissDialog(true);
        DialogManager.getInstance().showDefaultDialog(base,
                "",
                toFlag ? messMsg : messMsg + "\n未连接WIFI，是否下载!\n",
                null, "下载", "取消",
                new DialogManager.OkCancelListener() {
                    @Override
                    public void clickOk(String str) {


                        // The archive is saved directly under the home directory, which is where
                        // downLoadFileFinish looks for it by the same name.
                        String filePath = KutingshuoLibrary.getInstance().getHomeDir() +
                                fileName;
                        NetLoading.getInstance().downLoadFile(base, downUrl, filePath,
                                new RequestInfo.NetRequestCallback() {
                                    @Override
                                    public void requestSuccess(Exception e, int code, String msg, boolean fromCache) {
                                        // Only code 200 counts as success; any other code goes to
                                        // the interface's error dialog when an interface was
                                        // given.
                                        if (code == 200) {
                                            // Unzips the archive and hands the resulting folder
                                            // name to the interface.
                                            downLoadFileFinish(downLoadFileInterface,fileName);
                                        } else {
                                            if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                                downLoadFileInterface.dialogNetStatusDialog(base,
                                                        "下载失败!\n请检查网络或稍候重试!");
                                            }
                                        }
                                    }
                                });
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
    }

    /**
     * 弹出下载框提示用户
     */
    public static void showDownloadDialogRead(final Activity context,final DownLoadFileInterface downLoadFileInterface,String title,String messMsg, final String downUrl,final String fileName,final BaseModel readBook) {
        boolean toFlag = NetworkUtils.isWifiConnected(context);
        DialogManager.getInstance().dismissDialog(true);
        // On WIFI the download starts at once with no prompt; otherwise the user must confirm
        // first.
        if (toFlag){
            String filePath = KutingshuoLibrary.getInstance().getHomeDir() +
                    fileName;
            NetLoading.getInstance().downLoadFile(context, downUrl, filePath,
                    new RequestInfo.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception e, int code, String msg, boolean fromCache) {
                            if (code == 200) {
                                downLoadFileFinishRead(context, fileName,readBook);
                            } else {
                                if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                    downLoadFileInterface.dialogNetStatusDialog(context,
                                            "下载失败!\n请检查网络或稍候重试!");
                                }
                            }
                        }
                    });
        } else {
            // toFlag is always false in this branch, so the prompt always carries the no-WIFI
            // warning appended to messMsg.
            DialogManager.getInstance().showDefaultDialog(context,
                    "",
                    toFlag ? messMsg : messMsg + "\n未连接WIFI，是否下载!\n",
                    null, "下载", "取消",
                    new DialogManager.OkCancelListener() {
                        @Override
                        public void clickOk(String str) {
                            String filePath = KutingshuoLibrary.getInstance().getHomeDir() +
                                    fileName;
                            NetLoading.getInstance().downLoadFile(context, downUrl, filePath,
                                    new RequestInfo.NetRequestCallback() {
                                        @Override
                                        public void requestSuccess(Exception e, int code, String msg, boolean fromCache) {
                                            if (code == 200) {
                                                downLoadFileFinishRead(context, fileName,readBook);
                                            } else {
                                                if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                                    downLoadFileInterface.dialogNetStatusDialog(context,
                                                            "下载失败!\n请检查网络或稍候重试!");
                                                }
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void clickCancel() {

                        }
                    });
        }
    }

    /**
     * 弹出下载框提示用户
     * @param downloadMode 1为 直接下载  2为 提示框判断是否下载
     */
    public static void showDownloadDialogRead(final Activity context, final DownLoadFileInterface downLoadFileInterface, String title, String message, final String downUrl, final String fileName, final BaseModel readBook,final int downloadMode) {
        boolean toFlag = NetworkUtils.isWifiConnected(context);
        // Counts how many times the user has confirmed a download off WIFI; it is stored under
        // "download_mobile_tip" and starts at 0.
        int mobileTipNum = PreferencesUtil.getPreferences("download_mobile_tip", 0);
        // While fewer than two mobile downloads have been confirmed, the caller's message is
        // replaced with a mobile-data warning. For example, with the counter at 1 the warning
        // shows; once a second confirmation raises it to 2, the caller's message shows instead.
        // The new text only matters in the dialog branch below.
        if (mobileTipNum < 2 && !toFlag){
            message = "当前网络模式在非wifi网络下，是否继续下载";
        }
        DialogManager.getInstance().dismissDialog(true);
        // WIFI takes precedence over downloadMode: on WIFI there is never a prompt, whatever the
        // mode.
        if (toFlag){
            String filePath = KutingshuoLibrary.getInstance().getHomeDir() + fileName;
            NetLoading.getInstance().downLoadFile(context, downUrl, filePath, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int code, String msg, boolean fromCache) {
                    if (code == 200) {
                        downLoadFileFinishRead(context, fileName,readBook);
                    } else {
                        if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                            downLoadFileInterface.dialogNetStatusDialog(context,
                                    "下载失败!\n请检查网络或稍候重试!");
                        }
                    }
                }
            });
        } else if (downloadMode == 1){
            String filePath = KutingshuoLibrary.getInstance().getHomeDir() + fileName;
            NetLoading.getInstance().downLoadFile(context, downUrl, filePath, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int code, String msg, boolean fromCache) {
                    if (code == 200) {
                        downLoadFileFinishRead(context, fileName,readBook);
                    } else {
                        // Only this direct mobile-data path logs the analytics event when the
                        // download fails.
                        MobclickAgent.onEvent(context, "pointReadDownloadingCancel_click");
                        if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                            downLoadFileInterface.dialogNetStatusDialog(context,
                                    "下载失败!\n请检查网络或稍候重试!");
                        }
                    }
                }
            });
        } else {
            // Off WIFI, any mode other than 1 asks first, and only this path updates the counter.
            DialogManager.getInstance().showDefaultDialog(context, "",message, null, "下载", "取消",
                    new DialogManager.OkCancelListener() {

                @Override
                public void clickOk(String str) {
                    String filePath = KutingshuoLibrary.getInstance().getHomeDir() + fileName;
                    // Re-reads the counter at click time rather than reusing the value read before
                    // the dialog, and raises it only if WIFI is still off when the user confirms.
                    int mobileTipNum = PreferencesUtil.getPreferences("download_mobile_tip", 0);
                    if (!NetworkUtils.isWifiConnected(context)){
                        mobileTipNum = mobileTipNum + 1;
                        PreferencesUtil.putPreferences("download_mobile_tip",mobileTipNum);
                    }
                    NetLoading.getInstance().downLoadFile(context, downUrl, filePath,
                            new RequestInfo.NetRequestCallback() {
                                @Override
                                public void requestSuccess(Exception e, int code, String msg, boolean fromCache) {
                                    if (code == 200) {
                                        downLoadFileFinishRead(context, fileName,readBook);
                                    } else {
                                        if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                            downLoadFileInterface.dialogNetStatusDialog(context,
                                                    "下载失败!\n请检查网络或稍候重试!");
                                        }
                                    }
                                }
                            });

                }

                @Override
                public void clickCancel() {

                }
            });
        }
    }

    /**
     * 弹出下载框提示用户
     */
    public static void showDownloadDialogMusic(final Activity context,final DownLoadFileInterface downLoadFileInterface,String messMsg, final String downUrl,final String fileName) {
        boolean toFlag = NetworkUtils.isWifiConnected(context);
        DialogManager.getInstance().dismissDialog(true);
        DialogManager.getInstance().showDefaultDialog(context,
                "",
                toFlag ? messMsg : messMsg + "\n未连接WIFI，是否下载!\n",
                null, "下载", "取消",
                new DialogManager.OkCancelListener() {
                    @Override
                    public void clickOk(String str) {
                        // Unlike the book dialogs, fileName is used as the full save path with no
                        // home-directory prefix, and downLoadFileFinishMusic expects that same
                        // full path.
                        NetLoading.getInstance().downLoadFile(context, downUrl, fileName,
                                new RequestInfo.NetRequestCallback() {
                                    @Override
                                    public void requestSuccess(Exception e, int code, String msg, boolean fromCache) {
                                        if (code == 200) {
                                            downLoadFileFinishMusic(context,fileName);
                                        } else {
                                            if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                                downLoadFileInterface.dialogNetStatusDialog(context,
                                                        "下载失败!\n请检查网络或稍候重试!");
                                            }
                                        }
                                    }
                                });
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
    }

    /**
     * Downloads without any prompt; downLoadUtilZipMusic calls it after resolving the URL, and
     * fileName is the full save path.
     */
    public static void downloadMusicData(final Activity context,final DownLoadFileInterface downLoadFileInterface,String url,final String fileName){
        NetLoading.getInstance().downLoadFile(context, url, fileName, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String msg,
                                       boolean fromCache) {
                if (code != 200) {
                    if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                        downLoadFileInterface.dialogNetStatusDialog(context,
                                "下载失败!\n请检查网络或稍候重试!");
                        // The activity is finished only inside the interface check, so with a null
                        // interface a failed download shows nothing and leaves the activity open.
                        context.finish();
                    }
                } else {
                    downLoadFileFinishMusic(context,fileName);
                }
            }
        });
    }


    /**
     * Looks for the archive under the home directory and unzips it into a sibling folder named by
     * the text before the first ".zip". For example, "book_7_unit_3.zip" unzips into
     * "book_7_unit_3", and that folder name, not a full path, goes to getUnitSencentdataMsg. A
     * missing file does nothing; a name without ".zip" makes substring throw, the catch prints it,
     * and nothing is unzipped or reported.
     */
    public static void downLoadFileFinish(DownLoadFileInterface dlfi,String fileName) {
        try {
            File f = new File(KutingshuoLibrary.getInstance().getHomeDir() +
                    fileName);
            if (f.exists()) {
                ZipUtil.unzip(new File(KutingshuoLibrary.getInstance().getHomeDir() +
                                fileName),
                        new File(KutingshuoLibrary.getInstance().getHomeDir() +
                                fileName.substring(0, fileName.indexOf(".zip"))));

                if(!CheckUtil.isEmpty(dlfi)) {
                    dlfi.getUnitSencentdataMsg(
                                    fileName.substring(0, fileName.indexOf(".zip")));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Performs the same unzip as downLoadFileFinish, then notifies the screen that started the
     * download through a broadcast instead of the interface.
     */
    public static void downLoadFileFinishRead(Context context,String fileName,BaseModel readBook) {
        try {
            File f = new File(KutingshuoLibrary.getInstance().getHomeDir() +
                    fileName);
            if (f.exists()) {
                ZipUtil.unzip(new File(KutingshuoLibrary.getInstance().getHomeDir() +
                                fileName),
                        new File(KutingshuoLibrary.getInstance().getHomeDir() +
                                fileName.substring(0, fileName.indexOf(".zip"))));
                // The activity type picks the broadcast action, and the checks run in this order,
                // so the first matching type wins. The first branch sends the integer 1 under
                // "msg", the others send readBook under the same key, and any other context gets
                // the bookstore action.
                if(context instanceof BaseNewReadActivity){
                    // The shelf reads "msg" 1 as "redraw the rows".
                    Intent intent = new Intent(AppConstants.DOWNBOOK_SELF_FRAGMENT_MSG)
                    .putExtra("msg", 1);
                    context.sendBroadcast(intent);
                } else if (context instanceof LibraryBaseNewReadActivity){
                    Intent intent = new Intent(AppConstants.NEW_LIB_READACTIVITY_MSG)
                        .putExtra("msg", readBook);
                    context.sendBroadcast(intent);
                } else if (context instanceof TouchReadActivity) {
                    Intent intent = new Intent(AppConstants.ACTION_TOUCHPOINTREAD)
                            .putExtra("msg", readBook);
                    context.sendBroadcast(intent);
                }else {
                    Intent intent = new Intent(AppConstants.BOOKSTORE_FRAGMENT_MSG)
                    .putExtra("msg", readBook);
                    context.sendBroadcast(intent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * file is a full path here, so the zip and its output folder sit wherever the caller saved it;
     * the broadcast carries the zip path, not the folder.
     */
    public static void downLoadFileFinishMusic(Context context,String file) {
        try {
            File f = new File(file);
            if (f.exists()) {
                ZipUtil.unzip(new File(file),new File(file.substring(0, file.indexOf(".zip"))));
                Intent intent = new Intent(AppConstants.ACTION_MUSIC)
                        .putExtra(AppConstants.FILE_PATH, file);
                context.sendBroadcast(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unzips only, with no broadcast or callback; a missing file does nothing and a failure only
     * prints its stack trace.
     */
    public static void downLoadFileFinishBack(String file) {
        try {
            File f = new File(file);
            if (f.exists()) {
                // This output folder is the full archive path with ".zip" and everything after it
                // cut off.
                ZipUtil.unzip(new File(file), new File(
                        file.substring(0, file.indexOf(".zip"))));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * use this to check download net status
     */
    public static boolean isContentStatus(Context context) {
        // True when any one of the three network checks passes, so WIFI, another connection or WAP
        // each count as online.
        return NetworkUtils.isConnectNetwork(context) ||
                NetworkUtils.isWifiConnected(context) || NetworkUtils.isWap(context);
    }
    /**
     * 开始下载zip包
     */
    public static void downLoadUtilZip(final Activity context,final DownLoadFileInterface downLoadFileInterface,int from,int index,String unitId,String bookid,String lowUnitId) {
        // Stops before contacting the server, showing the same failure text as a failed download.
        if(!isContentStatus(context)){
            if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                downLoadFileInterface.dialogNetStatusDialog(context, "下载失败!\n请检查网络或稍候重试!");
            }
            return;
        }

        // The server is asked for the URL with from, unitId and the fixed value "1"; the zip name
        // is only built after a reply with a non-empty data.url.
        NetLoading.getInstance().getZipDownloadUrl(context, from,
                unitId, "1", new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int code, String msg,
                                               boolean fromCache) {
                        // Any exception while parsing or building the name is caught and dropped
                        // with no message to the user.
                        try {
                        if (code == 200) {
                            QiNiuLoadFileModel model = ModelParser.parseModel(msg, QiNiuLoadFileModel.class);
                            if (!CheckUtil.isEmpty(model) && !CheckUtil.isEmpty(model.data) && !CheckUtil.isEmpty(model.data.url)) {
                                String filename = "curriculum_" +
                                        ServerConfig.getInstance().applicationId +
                                        "_book_" + bookid +
                                        "_unit_" +
                                        unitId + ".zip";
                                // from 1 selects exercise content, so the name uses
                                // "_exercise_unit_" instead of "_unit_". For example, bookid 7 and
                                // unitId 3 give
                                // "curriculum_<applicationId>_book_7_exercise_unit_3.zip".
                                if (from == 1) {
                                    filename = "curriculum_" +
                                            ServerConfig.getInstance().applicationId +
                                            "_book_" + bookid +
                                            "_exercise_unit_" +
                                            unitId + ".zip";
                                }
                                // Always goes through the confirmation dialog, and the unzipped
                                // folder name later reaches getUnitSencentdataMsg.
                                showDownloadDialog(context, downLoadFileInterface,"","内容未下载哦!", model.data.url,filename);
                            } else {
                                ToastUtil.toast("无法获取下载地址！");
                            }
                        } else {
                            if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                downLoadFileInterface.dialogNetStatusDialog(context,
                                        "下载失败!\n请检查网络或稍候重试!");
                            }
                        }
                        }catch (Exception e1){

                        }
                    }
                });
    }



    /**
     * 开始下载zip包
     */
    public static void downLoadUtilZipRead(final Activity context, final DownLoadFileInterface downLoadFileInterface, String unitId, String bookid, String downbookversion,final BaseModel readBook,String picType,final String pathType) {
        if (!isContentStatus(context)) {
            if (!CheckUtil.isEmpty(downLoadFileInterface)) {
                downLoadFileInterface.dialogNetStatusDialog(context, "下载失败!\n请检查网络或稍候重试!");
            }
            return;
        }

        // The logged-in user id from preferences, or the empty string when none is stored, is sent
        // with the URL request.
        String uin = PreferencesUtil.getPreferences("USER_ID_LOGIN","");
        NetLoading.getInstance().getZipDownloadUrlRead(context, uin,bookid, "1", picType,pathType,
                new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int code, String msg,
                                               boolean fromCache) {
                        try {
                            if (code == 200) {
                                QiNiuLoadFileModel model = ModelParser.parseModel(msg, QiNiuLoadFileModel.class);
                                // A reply without a URL stops here with a toast; any exception
                                // thrown on the way, such as from parsing, lands in the catch and
                                // shows the same toast.
                                if(CheckUtil.isEmpty(model.data.url)) {
                                    ToastUtil.toast("无法获取下载地址！");
                                    return;
                                }
                                if (!CheckUtil.isEmpty(model)) {
                                    // picType "0" keeps the plain unit name; any other value is
                                    // prefixed together with pathType, so "1" and "a" give
                                    // "1acurriculum_...".
                                    if(picType.compareTo("0") == 0) {
                                        mfilename = "curriculum_" +
                                                ServerConfig.getInstance().applicationId +
                                                "_book_" + bookid +
                                                "_unit_" +
                                                unitId + ".zip";
                                    } else {
                                        mfilename = picType+pathType+"curriculum_" +
                                                ServerConfig.getInstance().applicationId +
                                                "_book_" + bookid +
                                                "_unit_" +
                                                unitId + ".zip";
                                    }
                                    // Removes any old archive and its folder under this name
                                    // before downloading again.
                                    File tempFile = new File(mfilename);
                                    if(tempFile.exists()) {


                                        tempFile.delete();
                                    }
                                    tempFile = new File(mfilename.substring(0, mfilename.indexOf(".zip")));
                                    if(tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    // Passes the name rather than a full path;
                                    // showDownloadDialogRead prefixes the home directory, and
                                    // downLoadFileFinishRead then unzips and broadcasts readBook.
                                    showDownloadDialogRead(context, downLoadFileInterface, "", "内容未下载哦!", model.data.url, mfilename, readBook);
                                }
                            } else {
                                if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                    downLoadFileInterface.dialogNetStatusDialog(context, "下载失败!\n请检查网络或稍候重试!");
                                }
                            }
                        } catch (Exception e1) {
                            ToastUtil.toast("无法获取下载地址！");
                        }
                    }
                });
    }

    /**
     * 开始下载zip包
     */
    public static void downLoadUtilZipRead(final Activity context, boolean hasen, final DownLoadFileInterface downLoadFileInterface, final String bookclassify, final String bookid, String downbookversion,final BaseModel readBook,String picType,final String pathType,final String PATH_DIR) {
        if (!isContentStatus(context)) {
            if (!CheckUtil.isEmpty(downLoadFileInterface)) {
                downLoadFileInterface.dialogNetStatusDialog(context, "下载失败!\n请检查网络或稍候重试!");
            }
            return;
        }

        String uin = PreferencesUtil.getPreferences("USER_ID_LOGIN","");
        // hasen is sent with the URL request and also selects the file name below.
        NetLoading.getInstance().getZipDownloadUrlReads(context,uin,bookid,hasen,
                new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int code, String msg,
                                               boolean fromCache) {
                        try {
                            if (code == 200) {
                                QiNiuLoadFileModel model = ModelParser.parseModel(msg, QiNiuLoadFileModel.class);
                                if(CheckUtil.isEmpty(model.data.url)) {
                                    ToastUtil.superToast(context, "无法获取下载地址！");
                                    return;
                                }
                                if (!CheckUtil.isEmpty(model)) {


                                    // For example, hasen true and bookid 42 give "encrypt42.zip",
                                    // which later unzips into "encrypt42"; hasen false gives
                                    // "42.zip".
                                    mfilename = (hasen ? "encrypt" : "") + bookid + ".zip";
                                    // Stale copies under PATH_DIR are cleared before the fresh
                                    // download.
                                    File tempFile = new File(PATH_DIR+ mfilename);
                                    if(tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    tempFile = new File(PATH_DIR+mfilename.substring(0, mfilename.indexOf(".zip")));
                                    if(tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    Log.w("getZipDownloadUrlReads::" + mfilename);

                                    // downloadMode 1 means no prompt, so the download starts on
                                    // WIFI and on mobile data alike.
                                    showDownloadDialogRead(context, downLoadFileInterface, "", "内容未下载哦!", model.data.url, mfilename, readBook,1);
                                }
                            } else {
                                // A non-200 reply logs the same analytics event as a failed direct
                                // mobile download.
                                MobclickAgent.onEvent(context, "pointReadDownloadingCancel_click");
                                if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                    downLoadFileInterface.dialogNetStatusDialog(context, "下载失败!\n请检查网络或稍候重试!");
                                }
                            }
                        } catch (Exception e1) {
                            ToastUtil.superToast(context, "无法获取下载地址！");
                        }
                    }
                });
    }

    public static void downLoadUtilZipMusic(final Activity context,final DownLoadFileInterface downLoadFileInterface, String appid ,String bookid) {
        if (!isContentStatus(context)) {
            if (!CheckUtil.isEmpty(downLoadFileInterface)) {
                downLoadFileInterface.dialogNetStatusDialog(context, "下载失败!\n请检查网络或稍候重试!");
            }
            return;
        }
        NetLoading.getInstance().getZipDownloadUrlMusic(context,appid,bookid,"1",
                new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int code, String msg,
                                               boolean fromCache) {
                        try {
                            if (code == 200) {
                                QiNiuLoadFileModel model = ModelParser.parseModel(msg, QiNiuLoadFileModel.class);

                                // Besides a missing model or URL, the model's own CheckCode must
                                // pass; any of these failures closes the activity after the toast.
                                if(CheckUtil.isEmpty(model) || !model.CheckCode() || CheckUtil.isEmpty(model.data.urls)) {
                                    ToastUtil.toast("无法获取下载地址！");
                                    context.finish();
                                    return;
                                }
                                if (!CheckUtil.isEmpty(model)) {
                                    // Builds a full path under the home directory keyed by appid
                                    // and bookid; for example, appid 5 and bookid 9 give
                                    // "appid_5_bookid_9.zip".
                                    final String fileName = KutingshuoLibrary.getInstance().getHomeDir() + "appid_" + appid + "_bookid_" + bookid + ".zip";
                                    File tempFile = new File(fileName);
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    tempFile = new File(fileName.substring(0, fileName.indexOf(".zip")));
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }

                                    // model.data.urls is passed as the single download URL string.
                                    downloadMusicData(context,downLoadFileInterface,model.data.urls,fileName);
                                }
                            } else {
                                if(!CheckUtil.isEmpty(downLoadFileInterface)) {
                                    downLoadFileInterface.dialogNetStatusDialog(context, "下载失败!\n请检查网络或稍候重试!");
                                }
                            }
                        } catch (Exception e1) {
                            // Any exception, including a failed parse, also closes the activity.
                            ToastUtil.toast("无法获取下载地址！");
                            context.finish();
                        }
                    }
                });
    }

    /**
     * Callback the static helpers report through; each call site here first checks it with
     * CheckUtil.isEmpty, so passing null drops the error dialogs and the folder-name report.
     */
    public interface DownLoadFileInterface {
        /**
         * Receives the fixed failure text when there is no connection or the server or download
         * returns a code other than 200.
         */
        public void dialogNetStatusDialog(Context context,String messMsg);
        /**
         * Receives the unzipped folder name, relative to the home directory, after
         * downLoadFileFinish.
         */
        public void getUnitSencentdataMsg(String highUnitName);
        public void fragmengSendBroadcast(ReadBook ru);
    }

}
