/*
 * Startup screen that prepares shared services, then sends the user to the guide, login, profile
 * completion, book choice or the main tab group. onCreate sets up server and feedback
 * configuration, gives NetRequest a way to open the login screen, and fetches two module display
 * flags into preferences. onResume starts initApp from a worker thread; on Android 6.0 and above
 * this is gated by a runtime permission check, whose result callback also calls initApp. initApp
 * runs its setup on another thread, waits two seconds and posts MSG_INIT_DONE, so onInitFinished
 * runs on the handler's thread. Every routing path there starts an activity and finishes the
 * splash.
 */
package com.nordaza.code;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.BaseSplashActivity;
import com.nordaza.code.activity.guide.GuideActivity;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.activity.user.ImproveUserInfoActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.ShareUrlParser;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.ModuleDisplay;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.MemoryInfo;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PermissionsChecker;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

public class SplashActivity extends BaseSplashActivity implements View.OnClickListener {

    /**
     * Data URI of the launching intent, captured in onCreate; it is null when the intent carries
     * no data.
     */
    private String intentData="";
    protected ShareUrlParser uriHandler = new ShareUrlParser();
    private final int MSG_INIT_DONE=100;
    private final int MSG_INIT_FAILED=101;
    private String display ="";
    /**
     * Lets the permission check run only on the first resume on Android 6.0 and above.
     */
    private boolean firstResume  = true;

    /**
     * Built on the main thread with the default constructor, so messages from the init thread are
     * handled on the main thread, where activities can be started. MSG_INIT_FAILED is received but
     * causes no action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_DONE:
                    onInitFinished();
                    break;
                case MSG_INIT_FAILED:
                    break;
            }
        }

    };
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues start-up once the permission request from onResume is answered, whether or not
        // the permissions were granted.
        if(requestCode == PermissionsChecker.PERMISSIONS_REQUEST_READ_CONTACTS){
            initApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs off the main thread. On Android 5.1 and below there are no runtime permissions, so
        // initApp runs on every resume. Newer versions go through the permission path only on the
        // first resume.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
                    initApp();
                }else if(firstResume){
                    // When permissions are missing, initApp is not called here and waits for
                    // onRequestPermissionsResult instead.
                    if(permissionsChecker.lacksPermissions()){
                        permissionsChecker.getPermissionInit();
                    }else{
                        initApp();
                    }
                }
                firstResume = false;
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Server and feedback setup happens before super.onCreate, so both are in place before the
        // base class's creation code runs.
        ServerConfig.getInstance();

        ServerConfig.setApplicationId("");

        FeedbackAPI.initAnnoy( KutingshuoLibrary.getInstance(), "" );
        super.onCreate(savedInstanceState);
        setScaledContentViewOnly(R.layout.act_splash);
        intentData = getIntent().getDataString();

        NetRequest.getInstance();
        // Gives the network layer a way to open LoginActivity, passing reLogin under
        // "LoginActivityreLoginActivity". If starting the activity fails, the error is only
        // printed.
        NetRequest.getInstance().setStartActivityInterface(new NetRequest.StartActivityInterface() {
            @Override
            public void startLoginActivity(Context context, boolean reLogin) {
                try {
                    Intent intent = new Intent(context,LoginActivity.class);
                    intent.putExtra("LoginActivityreLoginActivity",reLogin);
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // 创建 Android 6.0 权限检测管理类；
        permissionsChecker = new PermissionsChecker(this);
        // Each request's result is stored under its own preference key by saveDisplay.
        loadModuleDisplay(11);
        loadModuleDisplay(9);
    }

    /**
     * Does nothing when offline, so the stored flag keeps its previous value. Online, a 200
     * response with a valid model and a non-empty display saves that value; any other outcome
     * saves "0".
     */
    public void loadModuleDisplay(final int module){

        if (BaseActivity.isNetworkAvailable(this)) {
            NetLoading.getInstance().getNewReadModuledisplay(this, false,module, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception error, int statusCode, String content, boolean fromCache) {
                    if(statusCode == 200){
                        ModuleDisplay data = ModelParser.parseModel(content, ModuleDisplay.class);
                        if(!CheckUtil.isEmpty(data) && data.CheckCode() && !CheckUtil.isEmpty(data.data) && !CheckUtil.isEmpty(data.data.getDisplay())){
                            display = data.data.getDisplay();
                            com.nordaza.code.util.Log.i("display=  ",display);
                            saveDisplay(module,display);
                        }else{
                            saveDisplay(module,"0");
                        }
                    } else {
                        saveDisplay(module,"0");
                    }
                }
            });
        }
    }

    /**
     * Modules 11 and 9 each have their own key; any other module number is not stored.
     */
    private void saveDisplay(int module,String display){
        if(module == 11){
            PreferencesUtil.putPreferences("SplashActivitydisplay",display);
        }else if(module==9){
            PreferencesUtil.putPreferences("cool_cat_taste_display",display);
        }
    }

    @Override
    protected void initTitleBar() {

    }

    /**
     * A new thread does the setup so the two-second wait does not block the caller. memoryCanUsed
     * defaults to true when "PMEMORY_CAN_USED" was never saved. An interruption posts
     * MSG_INIT_FAILED, while other exceptions are printed and post nothing.
     */
    private void initApp() {
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean can_flag = PreferencesUtil.getPreferences("PMEMORY_CAN_USED",true);
                    KutingshuoLibrary.getInstance().memoryCanUsed = can_flag;
                    KutingshuoLibrary.getInstance().initUmengAnalytics("","default");
                    MemoryInfo.getMemortCanUsed(SplashActivity.this);
                    KutingshuoLibrary.getInstance().initServices();
                    // Keeps the splash shown for two seconds after setup, before routing.
                    Thread.sleep(2000);
                    handler.sendMessage(Message.obtain(null,
                            MSG_INIT_DONE));
                } catch (InterruptedException e) {
                    Message msg = new Message();
                    msg.what = MSG_INIT_FAILED;
                    msg.obj = "initialization failure";

                    handler.sendMessage(msg);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void onInitFinished() {

        boolean isOpenShareActivity=false;
        if(!CheckUtil.isEmpty(intentData)){
            if(intentData.indexOf("sharekutingshuo://") >=0){
                isOpenShareActivity = uriHandler.handleShareUrl(this,intentData);
            }
        }
        // Signed-out users always leave the splash here: to GuideActivity when isFirstLoad is set,
        // otherwise to LoginActivity.
        if(!Token.getInstance().isUserLogin()){
            if(Token.getInstance().isFirstLoad){
                // The first run shows the guide once; its buttons lead to login and register.
                PreferencesUtil.putPreferences("IS_FIRST_LOAD", false);
                startActivity(new Intent(this,GuideActivity.class));
            }else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            finish();
        }else{
            if(!isOpenShareActivity) {
                checkUserInfoAndRoute();
            }
        }

    }

    /**
     * Online and offline paths apply the same rule. A profile with both mobile and nickname goes
     * on to book routing. Otherwise ImproveUserInfoActivity opens with the current values and no
     * left button, and the splash finishes.
     */
    public void checkUserInfoAndRoute(){
        boolean isNetOK = BaseActivity.isNetworkAvailable(this);
        if(!isNetOK){
            if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile()) &&
                    !CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {
                routeByChosenBook();
            } else {
                Intent intent = new Intent(SplashActivity.this, ImproveUserInfoActivity.class);
                intent.putExtra("USER_PHONE_LOGIN", Token.getInstance().userMsgModel.getMobile());
                intent.putExtra("USER_NICKNAME", Token.getInstance().userMsgModel.getNickname());
                intent.putExtra(AppConstants.SHOW_LEFT_BUTTON,false);
                startActivity(intent);
                finish();
            }
        }else{
                if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile()) &&
                        !CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {
                    routeByChosenBook();
                } else {
                    Intent intent = new Intent(SplashActivity.this, ImproveUserInfoActivity.class);
                    intent.putExtra("USER_PHONE_LOGIN", Token.getInstance().userMsgModel.getMobile());
                    intent.putExtra("USER_NICKNAME", Token.getInstance().userMsgModel.getNickname());
                    intent.putExtra(AppConstants.SHOW_LEFT_BUTTON,false);
                    startActivity(intent);
                    finish();
                }
        }
    }

    /**
     * Set once any book of type "4" is seen. Because it is a field, it stays true for later calls.
     */
    private boolean hasListenBook = false;

    /**
     * Books of type "4" are saved as listen data. Types "0" and "1" are saved as the chosen book
     * and have their unit list loaded when they have an id. If no type "4" book appears, the
     * listen data is refreshed instead; for example, a list of types "0" and "1" saves both,
     * refreshes listen data and opens the main group. An invalid or empty list opens book choice,
     * and a non-200 status falls back to the locally stored choice.
     */
    private void loadStudyBooks() {

        NetLoading.getInstance().getNewStudyBook(this, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int statusCode, String content, boolean fromCache) {
                if (statusCode == 200) {
                    NetBookModel bModel = ModelParser.parseModel(content, NetBookModel.class);
                    if (!CheckUtil.isEmpty(bModel) && bModel.CheckCode() && !CheckUtil.isEmpty(bModel.data)) {
                        for (int i = 0; i < bModel.data.size(); i++) {
                            NetBookModel nModel = bModel.data.get(i);
                            if (nModel.getType().compareTo("4") == 0) {
                                hasListenBook = true;
                                NetBookModel.saveListenData(nModel);
                            } else if (nModel.getType().compareTo("0") == 0 || nModel.getType().compareTo("1") == 0) {
                                NetBookModel.saveChooseBookMsg(nModel);
                                if(!CheckUtil.isEmpty(nModel.getId())){
                                    NetBookModel.getUnitList(nModel.getId());
                                }
                            }
                        }
                        if (!hasListenBook) {
                            NetBookModel.refreshListenData();
                        }
                        openMainGroup();
                    } else {
                        openChooseBook();
                    }
                } else {
                    routeByChosenBook();
                }
            }
        });
    }

    /**
     * Opens book choice in "CHOOSE_BOOK" mode without a left button, then finishes the splash so
     * back does not return to it.
     */
    private void openChooseBook() {
        Intent intent = new Intent(SplashActivity.this, NewChooseBookActivity.class);
        intent.putExtra(AppConstants.SHOW_LEFT_BUTTON,false);
        intent.putExtra("CHOOSE_BOOK",true);
        startActivity(intent);
        finish();
    }

    private void openMainGroup() {
        Intent intent = new Intent(SplashActivity.this, CActivityGroup.class);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the book name saved per user id; for id 42 it reads "USER_CHOOSE_BOOK42". An empty
     * value means no book has been chosen yet.
     */
    private void routeByChosenBook() {
        String key = "USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id;
        String chosenName = PreferencesUtil.getPreferences(key,"");
        if(CheckUtil.isEmpty(chosenName)){
            openChooseBook();
        }else{
            openMainGroup();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
