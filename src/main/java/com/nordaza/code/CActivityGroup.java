package com.nordaza.code;

import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordaza.code.location.StatusBarHelper;
import com.nordaza.code.activity.ReportActivity;
import com.nordaza.code.activity.ServiceActivity;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.location.AppDataInitializer;
import com.nordaza.code.base.Library;
import com.nordaza.code.service.apkautoupdate.DownloadService;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbz1l.R;

public class CActivityGroup extends ActivityGroup implements View.OnClickListener{

    public static final String ACTIVITY_TAG = "CActivityGroup";
    public static final String OPEN_SERVICE_KEY = "isOpenService";
    public static final String GROUP_PAGE_NUM_KEY = "GroupPageNum";

    private ImageView studyImg = null;
    private ImageView reportImg = null;
    private ImageView serviceImg = null;

    private TextView studyText = null;
    private TextView reportText = null;
    private TextView serviceText = null;

    private TabHost tabHost = null;

    private BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int page_flag = intent.getIntExtra("action_change_page",0);
            switch (page_flag){
                case 0:
                    switchTab(0);
                    break;
                case 1:
                    switchTab(1);
                    break;
                case 2:
                    switchTab(2);
                    break;
                case 3:
                    switchTab(3);
                    break;
                case 4:
                    DownloadService.startDownload(CActivityGroup.this);
                    break;
                case 5:
                    int progress=intent.getIntExtra("ACTION_CHANGE_PAGE_D_PROGRESS",0);
                    DownloadService.updateProgress(progress);
                    break;
                case 6:
                    break;
                default:
                    switchTab(page_flag);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutWithScale(R.layout.main_group_activity);
        PreferencesUtil.putPreferences("REPORT_RESET",0);
        registerPageReceiver();
        initTabs();
        String key = PreferencesUtil.getPreferences("USER_ID_LOGIN","") + "school";
        int flag = PreferencesUtil.getPreferences(key,0);
        if(flag == 0) {
            AppDataInitializer.getInstance();
            AppDataInitializer.restartLocation();
        }
        initStatusBar();
    }

    protected void initStatusBar(){
        if (Build.VERSION.SDK_INT >= 19) {//4.4以上透明状态栏
            setStatusBarTranslucent(true);
        }
        //状态栏的颜色
        StatusBarHelper h = new StatusBarHelper(this);
        h.setStatusBarTintEnabled(true);
        h.setNavigationBarTintEnabled(true);
        h.setStatusBarTintResource(R.color.top_bg_color);
        h.setNavigationBarTintResource(R.color.top_bg_color);

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        Window ww = getWindow();
        WindowManager.LayoutParams winParams = ww.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (makeTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        ww.setAttributes(winParams);
    }

    protected void setLayoutWithScale(int layoutId){
        View itemLayout = View.inflate(this, layoutId, null);
        RelayoutViewTool.relayoutViewWithScale(itemLayout, Library.widthScale);
        setContentView(itemLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PayManager.getInstance();
        PayManager.setPayInfo("");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(pageChangeReceiver);
    }

    private void initTabs(){
        tabHost=(TabHost)findViewById(R.id.tabhost);
        tabHost.setup(this.getLocalActivityManager());

        findViewById(R.id.group_bar_study_layout).setOnClickListener(this);
        studyImg = (ImageView)findViewById(R.id.group_bar_study_img);
        studyText = (TextView)findViewById(R.id.group_bar_study_text);
        findViewById(R.id.group_bar_report_layout).setOnClickListener(this);
        reportImg = (ImageView)findViewById(R.id.group_bar_report_img);
        reportText = (TextView)findViewById(R.id.group_bar_report_text);
        findViewById(R.id.group_bar_service_layout).setOnClickListener(this);
        serviceImg = (ImageView)findViewById(R.id.group_bar_service_img);
        serviceText = (TextView)findViewById(R.id.group_bar_service_text);

        studyImg.setImageResource(R.mipmap.icon_study_select);
        studyText.setTextColor(getResources().getColor(R.color.main_default_color));

        Intent studyInt = new Intent(this,StudyActivity.class);
        studyInt.putExtra("CActivityGroup",true);
        studyInt.putExtra(OPEN_SERVICE_KEY,true);
        tabHost.addTab(tabHost.newTabSpec("StudyActivity").setIndicator("",null).setContent(studyInt));

        Intent reportInt = new Intent(this,ReportActivity.class);
        reportInt.putExtra("CActivityGroup",true);
        reportInt.putExtra(OPEN_SERVICE_KEY,true);
        tabHost.addTab(tabHost.newTabSpec("ReportActivity").setIndicator("",null).setContent(reportInt));

        Intent serviceInt = new Intent(this,ServiceActivity.class);
        serviceInt.putExtra("CActivityGroup",true);
        serviceInt.putExtra(OPEN_SERVICE_KEY,true);
        tabHost.addTab(tabHost.newTabSpec("ServiceActivity").setIndicator("",null).setContent(serviceInt));
        tabHost.setCurrentTab(0);

        tabHost.setBackgroundColor(Color.parseColor(""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.group_bar_study_layout:
                switchTab(0);
                break;
            case R.id.group_bar_report_layout:
                switchTab(1);
                break;
            case R.id.group_bar_service_layout:
                switchTab(2);
                break;
            default:
                break;
        }
    }

    private void resetTabIcons(){
        studyImg.setImageResource(R.mipmap.icon_study_no_select);
        studyText.setTextColor(getResources().getColor(R.color.normal_font_color));
        reportImg.setImageResource(R.mipmap.icon_report_no_select);
        reportText.setTextColor(getResources().getColor(R.color.normal_font_color));
        serviceImg.setImageResource(R.mipmap.icon_service_no_select);
        serviceText.setTextColor(getResources().getColor(R.color.normal_font_color));
    }

    protected void switchTab(int type){
        switch (type) {
            case 0:
                resetTabIcons();
                studyImg.setImageResource(R.mipmap.icon_study_select);
                studyText.setTextColor(getResources().getColor(R.color.main_default_color));
                break;
            case 1:
                resetTabIcons();
                reportImg.setImageResource(R.mipmap.icon_report_select);
                reportText.setTextColor(getResources().getColor(R.color.main_default_color));
                break;
            case 2:
                resetTabIcons();
                serviceImg.setImageResource(R.mipmap.icon_service_select);
                serviceText.setTextColor(getResources().getColor(R.color.main_default_color));
                break;
            case 3:
                finish();
                return;
        }
        tabHost.setCurrentTab(type);

        if(type == 1){
            Intent intent = new Intent("action_change_page_report");
            intent.putExtra("action_change_page_report",0);
            sendBroadcast(intent);
        }
    }

    private void registerPageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_change_page");
        registerReceiver(pageChangeReceiver, filter);
    }

    private long lastBackPressTime = 0;
    public boolean doubleBackToExit = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (doubleBackToExit) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtil.toast(getResources().getString(R.string.exit_info));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    this.finish();
                    System.exit(0);
                }
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
