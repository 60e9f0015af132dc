/*
 * Application object that owns app-wide services: HTTP and database tools, cloud push
 * registration, the image loader, crash reporting, analytics, and static wrappers around the
 * speech Recorder. onCreate first runs the base setup in Library, then builds the database
 * configuration and registers for push. The heavier initServices is a separate public step that
 * onCreate does not run. The Recorder wrappers catch native-link and runtime failures and only
 * print them.
 */
package com.nordaza.code.base;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.DbTools;
import com.android.volley.ext.tools.HttpTools;
import com.norvovio.libspeechane.Recorder;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.BookDBUtil;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.NewCourseModel2;
import com.nordaza.code.model.BookDB.PracticeUnitModel;
import com.nordaza.code.model.BookDB.PracticeUnitModel2;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.BookDB.UserMessageModel2;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.QiNiuUtil;
import com.nordaza.code.net.Token;
import com.nordaza.code.net.netobserver.NetMonitor;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.server.CrashReportHelper;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class KutingshuoLibrary extends Library {

    public static final String TAG = "KutingshuoLibrary";

    public HttpTools httpTools = null;
    public DbTools dbTools = null;
    /** False once a bitmap ran out of memory: later bitmaps load in the smaller format. */
    public boolean memoryCanUsed = true;
    /**
     * Static, so the configuration built in initDatabase is reachable without the instance; it
     * stays null until onCreate has run.
     */
    public static DbTools.DaoConfig daoConfig = null;

    private static KutingshuoLibrary instance;

    /**
     * If the framework has already created the application, its constructor has set instance and
     * that object is returned. Otherwise a bare object is built that has not run onCreate.
     */
    public static synchronized KutingshuoLibrary getInstance() {
        if (instance == null)
            instance = new KutingshuoLibrary();
        return instance;
    }

    public KutingshuoLibrary() {
        instance = this;
    }

    @Override
    public void onCreate() {
        // super.onCreate must come first because it sets appContext, which initDatabase passes to
        // DaoConfig.
        super.onCreate();
        initDatabase();
        initPush(this);
        //网络状态
        NetMonitor.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the network monitoring that onCreate started.
        NetMonitor.getInstance().destory();
    }

    public void initHttpTools() {
        // Always builds a new HttpTools and replaces any previous one.
        httpTools = new HttpTools(KutingshuoLibrary.getInstance().getAppContext());
        httpTools.init(KutingshuoLibrary.getInstance().getAppContext());
    }

    /**
     * Unlike initHttpTools, this keeps an existing HttpTools and only repeats init on it.
     */
    public void ensureHttpTools() {
        if (CheckUtil.isEmpty(httpTools))
            httpTools = new HttpTools(KutingshuoLibrary.getInstance().getAppContext());
        httpTools.init(KutingshuoLibrary.getInstance().getAppContext());
    }

    /**
     * Token, HttpTools, the book database, ServerConfig and QiNiuUtil are all set up before
     * ServiceKTS is started, and crash reporting and the image loader follow after it.
     */
    public void initServices() {
        Token.getInstance();
        initHttpTools();
        BookDBUtil.createDB();
        ServerConfig.getInstance();
        QiNiuUtil.getInstance();
        getInstance();
        Intent intent = new Intent(getAppContext(), ServiceKTS.class);
        intent.putExtra(Constants.SERVICE_START_TYPE, 998);
        startService(intent);
        initCrashReport();
        initImageLoader();
        onStartupHookB();
    }

    private void initPush(Context context) {
        PushServiceFactory.init(context);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The device id is read before registering and captured by the callback, so the value
        // posted to the server is the one known at this point.
        final String deviceId = pushService.getDeviceId();


        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.w("url==云推送成功" + deviceId );
                // An empty id is not posted. A 200 response is only logged, and any other code is
                // ignored.
                if(!CheckUtil.isEmpty(deviceId)){
                    NetLoading.getInstance().postUmengDeviceToken(KutingshuoLibrary.getInstance(), deviceId, new RequestInfo.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception exception, int responseCode, String responseJson, boolean showToast) {
                            if(responseCode == 200) {
                                Log.w("url==云推送成功" + deviceId );
                            }
                        }
                    });
                }

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failed registration is only logged and is not retried.
                Log.w("url==云推送失败", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

    }

    public void initRecorder() {
        try {
            // Passes the home and models directories, which resolve to the same path; any failure
            // is printed and not rethrown.
            Recorder.getInstance().init(1.0f, getHomeDir(), getModelsDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean initDatabase() {
        // The home directory is created before the database, whose file setDbDir places in the
        // models directory (the same path).
        FileUtils.mkHomeDir(getHomeDir());
        FileUtils.copyAssetsModels();
        daoConfig = new DbTools.DaoConfig(getAppContext());
        daoConfig.setDbName("book.db");
        daoConfig.setDbDir(getModelsDir() );
        daoConfig.setDbVersion(4);
        daoConfig.setDbUpgradeListener(new DbTools.DbUpgradeListener() {
            @Override
			public void onUpgrade(DbTools tools, int oldVersion, int newVersion) {
                // Migration runs only while the NewCourseModel table is empty. For each of the
                // three model pairs, rows of the "2" model are copied into the model without the
                // suffix and then deleted. A pair is touched only when its source list has rows.
                if(oldVersion !=newVersion){
                    if (NewCourseModel.getAllListCount() <= 0){
                        List<NewCourseModel2> list = NewCourseModel2.getAllList(tools);
                        if (!CheckUtil.isEmpty(list)) {
                            NewCourseModel.initTable(tools);
                            NewCourseModel.saveOrUpdateList(tools, list);
                            NewCourseModel2.deleteAll(tools);
                        }
                        List<UserMessageModel2> list1 = UserMessageModel2.getAllList(tools);
                        if (!CheckUtil.isEmpty(list1)) {
                            UserMessageModel.initTable(tools);
                            UserMessageModel.saveOrUpdateList(tools, list1);
                            UserMessageModel2.deleteAll(tools);
                        }
                        List<PracticeUnitModel2> list2 = PracticeUnitModel2.getAllList(tools);
                        if (!CheckUtil.isEmpty(list2)) {
                            PracticeUnitModel.initTable(tools);
                            PracticeUnitModel.saveOrUpdateList(tools, list2);
                            PracticeUnitModel2.deleteAll(tools);
                        }
                    }
                }
			}
        });
        dbTools = DbTools.create(daoConfig);

        return true;
    }


    public void initImageLoader(){
      // The guard means repeated calls keep the first configuration.
      if(!ImageLoader.getInstance().isInited()) {
          File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "nordaza/pic");

          ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                  getApplicationContext())
                  .threadPoolSize(3)
                  .threadPriority(3)
                  .denyCacheImageMultipleSizesInMemory()
                  .memoryCache(new LRULimitedMemoryCache((int) Runtime.getRuntime().maxMemory() / 4))
                  .diskCache(new LimitedAgeDiskCache(cacheDir, 60 * 60 * 24 * 7))
                  .imageDownloader(new BaseImageDownloader(this))
                  .build();//开始构建

          ImageLoader.getInstance().init(config);
      }
    }
    private  void initCrashReport(){
        CrashReportHelper.initialize(getApplicationContext());
    }
    public void initUmengAnalytics(String umengAppKey,String channel){
        // Not called from onCreate, so analytics starts only when a caller supplies the key and
        // channel.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, umengAppKey, channel, MobclickAgent.EScenarioType.E_UM_NORMAL,true));
    }



    private void onStartupHookB() {

    }

    private void onStartupHookA() {

    }

    public boolean isMemoryCanUsed() {
        return memoryCanUsed;
    }

    /** The video played when a screen is given none. */
    public String getDefaultVideoPath() {
        return getHomeDir() + "default.mp4";
    }

    /** Set once speech recognition has ended on an audio failure. */
    public static boolean recordIatTerminated = false;

    /**
     * Only ever sets the flag; nothing in this class clears it.
     */
    public static void setRecordIatTerminated() {
        recordIatTerminated = true;
    }

    //音频录制
    public static void startRecording(String filepath) {
        // Each Recorder wrapper catches UnsatisfiedLinkError on its own because it is an Error,
        // not an Exception. Failures are printed and the call returns normally.
        try {
            if (!CheckUtil.isEmpty(com.norvovio.libspeechane.Recorder.getInstance())) {
	    	    com.norvovio.libspeechane.Recorder.getInstance().startRecord(filepath);
	        }
        }catch(UnsatisfiedLinkError le){
            le.printStackTrace();
        }catch(RuntimeException e5){
            e5.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void closeRecorder() {
        // Uses the same guard and error handling as startRecording.
        try {
            if (!CheckUtil.isEmpty( com.norvovio.libspeechane.Recorder.getInstance())) {
                com.norvovio.libspeechane.Recorder.getInstance().closeRecording();
            }
        }catch(UnsatisfiedLinkError le){
            le.printStackTrace();
        }catch(RuntimeException e5){
            e5.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void stopRecording() {
        // Uses the same guard and error handling as startRecording.
        try {
            if (!CheckUtil.isEmpty( com.norvovio.libspeechane.Recorder.getInstance())) {
                com.norvovio.libspeechane.Recorder.getInstance().stopRecord();
            }
        }catch(UnsatisfiedLinkError le){
            le.printStackTrace();
        }catch(RuntimeException e5){
            e5.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getRecordResult() {
        // Returns an empty string when the Recorder is absent or the call fails, so callers cannot
        // tell a failure from an empty result.
        try {
            if (!CheckUtil.isEmpty( com.norvovio.libspeechane.Recorder.getInstance())) {
                return com.norvovio.libspeechane.Recorder.getInstance().getResult();
            }
        }catch(UnsatisfiedLinkError le){
            le.printStackTrace();
        }catch(RuntimeException e5){
            e5.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    public long currentTimeSeconds() {
        // Integer division drops the milliseconds: 12345 ms gives 12 seconds.
        return System.currentTimeMillis() / 1000;
    }

}
