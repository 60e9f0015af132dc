/*
 * Started service that runs sync and upload jobs picked by the EXTRA_COMMAND_TYPE int of each
 * start intent: 999 fetches chosen books, 998 refreshes the book and homework lists, 1000 and 1004
 * upload course sentence scores, and 1001 uploads practice logs. The static pendingCommand marks
 * the job in flight and blocks a repeat of that same command until a response callback, an
 * exception or empty data resets it to 0. Each upload reads the records still needing update,
 * posts them through NetLoading, then matches the server's flag array against the list by
 * position, clears needUpdate, requests an upload token for flag "1" and saves each record back.
 */
package com.nordaza.code.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.Constants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.DefaultModel;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.QiNiuUtil;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

public class ServiceKTS extends Service {
    //绑定器
    private final ServiceKTSBinder binder = new ServiceKTSBinder();
    /**
     * Gives same-process clients this service instance directly.
     */
    public class ServiceKTSBinder extends Binder {
        // 获取server对象
        public ServiceKTS getService() {
            return ServiceKTS.this;
        }
    }
    //需要更新的课程列表
    private List<NewCourseModel> courseUpdateList = null;
    /**
     * Static, so the guard lives as long as the process rather than one service instance; 0 means
     * idle.
     */
    private static int pendingCommand = 0;
    private int retryCount = 0;
    //用来标志正在上传第几个日志
    private int practiceIndex = -1;
    //所有日志片合并后的练习日志
    private List<PracticeQuestionXML> practiceList = new ArrayList<>();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            //解析命令
            int commandType = intent.getIntExtra(Constants.EXTRA_COMMAND_TYPE, 0);
            // Only the same command is blocked: with 1000 in flight, another 1000 is dropped, but
            // 1001 or 998 still run.
            if(pendingCommand != 0 && pendingCommand == commandType)
            {
                //正在执行命令更新本地数据库列表，请勿操作！
            }
            else {
                switch (commandType) {
                    //课程表选课缓存到本地服务器
                    case 999://应用宝接口
                        ServerConfig.getInstance();
                        // compareTo returning 0 means the strings are equal, so only an
                        // applicationId of exactly "16384" takes the first call.
                        if (ServerConfig.applicationId.compareTo("16384") == 0) {
                            NetBookModel.getAppidChooseBook();
                        }
                        else{
                            NetBookModel.getChooseBook();
                        }
                        // The book fetches are not tracked here, so the guard is released at once.
                        pendingCommand = 0;
                        break;
                    case 998://更新书本列表
                        if (commandType == 998){
                            NetBookModel.updateBookList();
                            HomeWorkBookModel.updateHomeWorkBookList();
                        }
                        pendingCommand = 0;
                        break;
                    case 1000://课程数据更新上传接口
                    case 1004://朗读跟读再次上传
                        // 1000 uses list type 0 and upload type 0 (sentence scores); 1004 uses
                        // list type 1 and upload type 1 (read sentence scores).
                        if(commandType == 1000)pendingCommand = 1000;
                        else if(commandType == 1004)pendingCommand = 1004;

                        if(commandType == 1000)
                            courseUpdateList = NewCourseModel.getAllCouseUpdateList(0);
                        else if(commandType == 1004){
                            courseUpdateList = NewCourseModel.getAllCouseUpdateList(1);}

                        // Nothing to send, so release the guard instead of waiting for a callback
                        // that would never come.
                        if (CheckUtil.isEmpty(courseUpdateList)){
                            pendingCommand = 0;
                        }else
                            startUpload(commandType == 1000 ? 0 : 1);
                        break;
                    case 1001://上传练习日志数据接口
                        pendingCommand = 1001;
                        practiceList.clear();
                        // Only fetch and post logs when at least one record is marked for upload;
                        // otherwise release the guard.
                        if(PracticeQuestionXML.getCouseUpdateNum() >= 1){
                            practiceList = PracticeQuestionXML.getUploadAllList();
                            practiceIndex = 0;
                            uploadPracticeLogs(practiceIndex);
                        }else{
                            pendingCommand = 0;
                        }
                        break;
                    default:
                        pendingCommand = 0;
                        break;
                }
            }
        }
        // The system will not restart this service after killing it; pending work waits for the
        // next start, such as the one ReceiverConnection sends when a network connects.
        return Service.START_NOT_STICKY;
    }
    private void uploadPracticeLogs(final int index){
        // A copy, since a later 1001 clears practiceList in place while this request is in flight.
        final List<PracticeQuestionXML> sentList = new ArrayList<>(practiceList);
        if(practiceList.size() >= 0){
            NetLoading.getInstance().postPracticeLoginfoUnitList(this, practiceList, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception ex, int statusCode, String responseString, boolean isCached) {
                    // Handle the response against exactly the records that were sent, even if a
                    // later 1001 has since replaced or cleared practiceList.
                    practiceList = sentList;
                    try {
                        DefaultModel uploadPracticeLog= ModelParser.parseModel(responseString, DefaultModel.class);
                        // Failure means a non-200 status, empty data or a failed CheckCode; if the
                        // raw response text then contains "1000" or "1001" anywhere, the sent
                        // records are marked done, otherwise they keep needUpdate for a later
                        // attempt.
                        if(statusCode != 200 || CheckUtil.isEmpty(uploadPracticeLog.data) || !uploadPracticeLog.CheckCode()){
                            if(responseString.indexOf("1001") >= 0 || responseString.indexOf("1000") >= 0){
                                for(int rl = 0;rl < practiceList.size();rl++){
                                    // Only entries whose studentId matches the first entry's are
                                    // touched.
                                    if(practiceList.get(rl).studentId.compareTo(practiceList.get(0).studentId) == 0){
                                        practiceList.get(rl).needUpdate = 0;
                                        PracticeQuestionXML.saveOrUpdate(practiceList.get(rl));
                                    }
                                }
                            }
                        }else if(uploadPracticeLog.data.getFlag().length >= 1 && !CheckUtil.isEmpty(practiceList)){
                            // Flags are positional: flag[i] belongs to record i. With three
                            // records and flags {"0","1"}, record 0 is cleared, record 1 is
                            // cleared and its recordmp3 gets an upload token request, and record 2
                            // is left unchanged and not saved.
                            for(int resultLog = 0;resultLog < practiceList.size();resultLog++) {
                                if (resultLog < uploadPracticeLog.data.getFlag().length) {
                                    if (practiceList.get(resultLog).studentId.compareTo(practiceList.get(0).studentId) == 0) {
                                        // Flag values other than "0", "1" or "2" leave needUpdate
                                        // as it was, but the record is still saved below.
                                        switch (uploadPracticeLog.data.flag[resultLog]) {
                                            case "0":
                                                practiceList.get(resultLog).needUpdate = 0;
                                                break;
                                            case "1":
                                                practiceList.get(resultLog).needUpdate = 0;
                                                QiNiuUtil.getInstance().getUploadToken(practiceList.get(resultLog).recordmp3, uploadPracticeLog.data.flag[resultLog]);
                                                break;
                                            case "2":
                                                practiceList.get(resultLog).needUpdate = 0;
                                                break;
                                        }
                                        PracticeQuestionXML.saveOrUpdate(practiceList.get(resultLog));
                                    }
                                }
                            }
                        }
                        // Success and failure paths both end here, freeing the guard so the next
                        // 1001 can run.
                        retryCount = 0;
                        practiceList.clear();
                        pendingCommand = 0;
                    }catch (Exception ex1){
                        ex1.printStackTrace();
                        practiceList.clear();
                        retryCount = 0;
                        pendingCommand = 0;
                    }
                }
            });
        }else{
            retryCount = 0;
            pendingCommand = 0;
        }
    }

    /**
     * Index 0 posts sentence scores, any other value posts read sentence scores; both share one
     * response handler.
     */
    private void uploadSentenceScores(final int index){
        final List<NewCourseModel> sentList = courseUpdateList;
        if(index == 0){
            NetLoading.getInstance().studyUploadSentenceScore(KutingshuoLibrary.getInstance().appContext, courseUpdateList, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception ex, int statusCode, String responseString, boolean isCached) {
                    // Restore the list as sent, since a later 1000 or 1004 reassigns
                    // courseUpdateList while this request is in flight.
                    courseUpdateList = sentList;
                    handleSentenceScoreResponse(statusCode, responseString);
                }
            });
        }else{
            NetLoading.getInstance().studyUploadReadSentenceScore(KutingshuoLibrary.getInstance(), courseUpdateList, false, false, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception ex, int statusCode, String responseString, boolean isCached) {
                    courseUpdateList = sentList;
                    handleSentenceScoreResponse(statusCode, responseString);
                }
            });
        }
    }
    /**
     * Applies the same rules as the practice log callback to courseUpdateList and NewCourseModel:
     * on failure, a "1000" or "1001" in the response marks the first student's records done; on
     * success, each flag updates the record at the same position.
     */
    private void handleSentenceScoreResponse(int statusCode, String responseString) {
        try {
            DefaultModel model = ModelParser.parseModel(responseString, DefaultModel.class);
            if(statusCode != 200 || CheckUtil.isEmpty(model.data) || !model.CheckCode()){
                if(responseString.indexOf("1001") >= 0 || responseString.indexOf("1000") >= 0){
                    for(int rc = 0;rc < courseUpdateList.size();rc++){
                        if(courseUpdateList.get(rc).studentId.compareTo(courseUpdateList.get(0).studentId) == 0){
                            courseUpdateList.get(rc).needUpdate = 0;
                            NewCourseModel.saveOrUpdate(courseUpdateList.get(rc));
                        }
                    }
                }
            }else if(model.data.getFlag().length >= 1 && !CheckUtil.isEmpty(courseUpdateList) ){
                for(int rc = 0;rc < courseUpdateList.size();rc++){
                    if(rc < model.data.getFlag().length){
                        if(courseUpdateList.get(rc).studentId.compareTo(courseUpdateList.get(0).studentId) == 0){
                            switch (model.data.flag[rc]){
                                case "0":
                                    courseUpdateList.get(rc).needUpdate = 0;
                                    break;
                                case "1":
                                    courseUpdateList.get(rc).needUpdate = 0;
                                    QiNiuUtil.getInstance().getUploadToken(courseUpdateList.get(rc).recordmp3, model.data.flag[rc]);
                                    break;
                                case "2":
                                    courseUpdateList.get(rc).needUpdate = 0;
                                    break;
                            }
                            NewCourseModel.saveOrUpdate(courseUpdateList.get(rc));
                        }
                    }
                }
            }
            // Clearing the list and resetting the guard on both paths lets the next 1000 or 1004
            // start a fresh upload.
            courseUpdateList.clear();
            pendingCommand = 0;
            retryCount = 0;
        }catch (Exception ex){
            courseUpdateList.clear();
            ex.printStackTrace();
            pendingCommand = 0;
            retryCount = 0;
        }
    }
    /**
     * uploadType is 0 for command 1000 and 1 for command 1004, passed on as the index to
     * uploadSentenceScores.
     */
    private void startUpload(final int uploadType)
    {
        if(courseUpdateList.size() >= 0) {
            uploadSentenceScores(uploadType);
        }else{
            pendingCommand = 0;
            retryCount = 0;
        }
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
