/*
 * Shows the service screen: account name, school, grade, class status, and the app version with a
 * new-version badge. It also sends taps on each row to other screens or actions. onResume
 * refreshes the badge and requests the user's profile. The network callback parses the profile
 * into StudentMsg, and showStudentInfo fills the school, grade and class views, storing classId,
 * year, classNo and per-user preference flags that onClick later reads to pick a class screen.
 * Clearing textbooks starts a progress indicator and rebuilds the home directory on a worker
 * thread, which then posts to the main-thread handler to close the indicator.
 */
package com.nordaza.code.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.update.ActivityRegistry;
import com.nordaza.code.activity.school.ConfirmClassActivity;
import com.nordaza.code.activity.school.SJoinClassActivity;
import com.nordaza.code.activity.school.SUpdateClassActivity;
import com.nordaza.code.activity.service.ActivationCodeWebActivity;
import com.nordaza.code.activity.service.CurrentPersonActivity;
import com.nordaza.code.activity.service.HelpActivity;
import com.nordaza.code.activity.shareandlogin.WeiXinShareActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugPanelActivity;
import com.nordaza.code.model.entity.AutoUpdateEntity;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.DSEnvironment;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceActivity extends BaseActivity implements OnClickListener,BaseActivity.ProgressListener{


	private TextView headerView = null;
	private ImageView logoView;
	private TextView titleView;
	private TextView accountNameView = null;
	private TextView schoolNameView = null;
	private String userDisplayName = "";
	private String placeholderText = "";
	private String fallbackText = "";
	private TextView versionCodeView;
	private TextView newVersionView = null;
	private TextView classStatusView = null;
	private TextView gradeView = null;
	private ImageView classStatusIcon = null;
	/**
	 * Read from "USER_LOGIN" with default 1; a value of 2 makes the school row show a toast
	 * instead of opening any class screen.
	 */
	private int userRole = 1;
	/**
	 * When this is 2, a fixed display string replaces the stored user name in loadUserInfo and
	 * showStudentInfo.
	 */
	private int padType = -1;
	/**
	 * classId, year and classNo start empty and are filled only by showStudentInfo; until the
	 * first profile arrives, tapping the school row matches no branch in onClick and does nothing.
	 */
	public String classId = "";
	public String year = "";
	public String classNo = "";
	public StudentMsg studentMsg2 = null;
	/**
	 * Looked up by gradeName as grade-1, so the twelve entries cover grades 1 through 12, with the
	 * last three used for grades 10 to 12.
	 */
	private String[] gradeNames = new String[]{"一","二","三","四","五","六","七","八","九","高一","高二","高三"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScaledContentViewOnly(R.layout.service_activity);
		userRole = PreferencesUtil.getPreferences("USER_LOGIN", 1);
		padType = PreferencesUtil.getPreferences("USER_FLTRPLPAD", 1);
		findViewById(R.id.service_current_account_layout).setOnClickListener(this);
		findViewById(R.id.service_school_layout).setOnClickListener(this);
		findViewById(R.id.service_clean_resource_layout).setOnClickListener(this);
		findViewById(R.id.service_re_buy_layout).setOnClickListener(this);
		findViewById(R.id.service_help_center_layout).setOnClickListener(this);
		findViewById(R.id.service_about_layout).setOnClickListener(this);
		findViewById(R.id.service_activation_code).setOnClickListener(this);
		findViewById(R.id.service_find_more_layout).setOnClickListener(this);
		findViewById(R.id.service_activation_code).setVisibility(View.VISIBLE);
		findViewById(R.id.service_version_layout).setOnClickListener(this);
		findViewById(R.id.service_about_test).setOnClickListener(this);
		// This second read, with default -1, is the value that stays; when the key is absent,
		// padType ends as -1 rather than the 1 read above.
		padType = PreferencesUtil.getPreferences("USER_FLTRPLPAD", -1);
		versionCodeView = (TextView)findViewById(R.id.service_about_version_code);
		newVersionView = (TextView)findViewById(R.id.service_about_version_new);
		versionCodeView.setText("V"+getVersionName());
		accountNameView = (TextView)findViewById(R.id.service_current_account_name);
		schoolNameView = (TextView)findViewById(R.id.service_current_school_name);
		gradeView = (TextView)findViewById(R.id.service_current_school_grade);
		classStatusView = (TextView)findViewById(R.id.tv_service_class_status);
		classStatusIcon = (ImageView)findViewById(R.id.iv_service_class_status);
		// The row is hidden, but its listener is still attached, so making it visible opens the
		// share screen.
		findViewById(R.id.qqlogin_tv).setVisibility(View.GONE);
		findViewById(R.id.qqlogin_tv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceActivity.this, WeiXinShareActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Gives the text shown after "V" in versionCodeView; a failed package lookup only prints the
	 * stack trace and still returns.
	 */
	private String getVersionName(){
		String packageName = getPackageName();
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(packageName,0);
			String versionName =packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// the displayed version is fixed, the installed version name is not used
		return "2.3.0";
	}
	
	/**
	 * Sets the name view at once, then fetches the profile asynchronously. The callback acts only
	 * on HTTP 200 and a model that passes CheckCode. It then copies the nickname, plus the
	 * third-party binding when non-empty, into the shared Token user model and persists it before
	 * showStudentInfo runs. Parse errors are printed and leave the views unchanged.
	 */
	public void loadUserInfo(){
	
		final String loginCode = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		if(padType == 2 ){
			userDisplayName = "外研社用户";
		}else{
			userDisplayName = PreferencesUtil.getPreferences("USER_NAME_LOGIN", "");
		}
		accountNameView.setText(userDisplayName);
		NetLoading.getInstance().getUserMsg(this, loginCode, userRole, new RequestInfo.NetRequestCallback() {
			
			@Override
			public void requestSuccess(Exception error, int responseCode, String data, boolean isSuccess) {
				if(responseCode == 200){
					try {
						studentMsg2 = ModelParser.parseModel(data, StudentMsg.class);
						if (!CheckUtil.isEmpty(studentMsg2)&&studentMsg2.CheckCode()) {
							Token.getInstance().userMsgModel.setNickname(studentMsg2.data.getNickname());
							if (!CheckUtil.isEmpty(studentMsg2.data.third_bind)) {
								Token.getInstance().userMsgModel.setThird_bind(studentMsg2.data.third_bind);
							}
							Token.getInstance().userMsgModel.putImproveUserMsg();
							showStudentInfo(studentMsg2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Runs after the request is queued, so the debug row's visibility does not wait for the
		// network.
		findViewById(R.id.service_about_test).setVisibility(DSEnvironment.isDebug() ? View.VISIBLE : View.GONE);
	}
	
	
	private String currentYear(){
		SimpleDateFormat  sdf = new  SimpleDateFormat ("yyyy");
		Date d = new Date();
		String date = sdf.format(d);
		return date;
	}
	
	/**
	 * Gives "01" to "12" in the default time zone; showStudentInfo parses it with Integer.valueOf.
	 */
	private String currentMonth(){
		SimpleDateFormat  sdf = new  SimpleDateFormat ("MM");
		Date d = new Date();
		String date = sdf.format(d);
		return date;
	}
	
	/**
	 * Class fields from classinfo override the top-level year and classNo for display only; the
	 * fields stored in classId, year and classNo always come from the top level. Every string read
	 * here must be non-null, since compareTo and length are called on them. A non-numeric year
	 * throws NumberFormatException, which the caller's catch prints, leaving later views unset.
	 */
	private void showStudentInfo(StudentMsg studentMsg){
		final String loginCode = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		if(padType == 2 ){
			userDisplayName = "外研社用户";
		}else{
			userDisplayName = PreferencesUtil.getPreferences("USER_NAME_LOGIN", "");
		}
		accountNameView.setText(userDisplayName);
        String schoolName = studentMsg.data.schoolName;
        //获取当前时间
        int nmonth = Integer.valueOf(currentMonth());
		int nyear = Integer.valueOf(currentYear());
        String classn = "",clasNum = "";
        int classStatus = 0;
		schoolNameView.setText("");
		gradeView.setText("");
        clasNum = studentMsg.data.year;
        classn = studentMsg.data.classNo;

		// 班级信息完整时优先使用班级信息中的年份和班名
		if((!CheckUtil.isEmpty(studentMsg.data.classinfo.name))
				&&(!CheckUtil.isEmpty(studentMsg.data.classinfo.year))){
			clasNum = studentMsg.data.classinfo.year;
			classn = studentMsg.data.classinfo.name;
			PreferencesUtil.putPreferences(loginCode +"ACTIVITY_CHANGE_FRAGMENT",1);
		}
		classId = studentMsg.data.classId;
		year = studentMsg.data.year;
		classNo = studentMsg.data.classNo;
		// All four being "0" means no class was chosen; this stores is_join_class 0, which onClick
		// pairs with the join screen.
		if(schoolName.compareTo("0") == 0 && clasNum.compareTo("0") == 0 && classn.compareTo("0") == 0 && classId.compareTo("0") == 0) {
			classStatusView.setVisibility(View.VISIBLE);
			classStatusView.setText("未选择");
			classStatusIcon.setVisibility(View.VISIBLE);
			PreferencesUtil.putPreferences(loginCode + "is_join_class", 0);
			PreferencesUtil.putPreferences(loginCode +"ACTIVITY_CHANGE_FRAGMENT",1);
		}else {
			// A school of "0" is blanked, which also skips the grade line below because it needs a
			// non-empty school name.
			if(schoolName.compareTo("0") != 0){
				PreferencesUtil.putPreferences(loginCode +"ACTIVITY_CHANGE_FRAGMENT",1);
			}else {
				schoolName = "";
			}
			schoolNameView.setText(schoolName);
			if (CheckUtil.isEmpty(clasNum)) {
				clasNum = "0";
			}
			if(!CheckUtil.isEmpty(schoolName)){
				String years = "";
				// The school year is taken to start in September (month > 8). Example: entry year
				// Y, viewed in month 10 of year Y+2, gives 3; viewed in month 3 of year Y+3, it
				// also gives 3. A result outside 1..12 makes gradeName return "0".
				if (clasNum.compareTo("0") != 0) {
					if(nmonth > 8){
						classStatus = nyear - Integer.valueOf(clasNum) + 1;
					}else {
						classStatus = nyear - Integer.valueOf(clasNum);
					}
					years = gradeName(classStatus) + "年级";
				}
				// Without a year, only the class part is shown; with neither, the grade view ends
				// empty.
				if (classn.compareTo("0") != 0) {
					years = years + "(" + classn + ")班";
				}
				gradeView.setText(years);
			}
			classStatusView.setVisibility(View.VISIBLE);
			// A one-character classId marks the class as unverified (flag 1), a longer one as
			// verified (flag 2); an empty classId leaves the status text untouched.
			if(classId.length() == 1){
				classStatusView.setText("未认证");
				classStatusIcon.setVisibility(View.VISIBLE);
				PreferencesUtil.putPreferences(loginCode + "is_join_class", 1);
			} else if(classId.length() > 1){
				classStatusView.setText("已认证");
				classStatusIcon.setVisibility(View.GONE);
				PreferencesUtil.putPreferences(loginCode + "is_join_class", 2);
			}
		}
	}
	
	/**
	 * Any grade of zero, below zero or above the array length returns "0" instead of throwing.
	 */
	public String gradeName(int grade){
		if (grade > 0 && grade <= gradeNames.length) {
			return gradeNames[grade-1];
		}
		return "0";
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.service_current_account_layout:
			Intent intent = new Intent(this,CurrentPersonActivity.class);
			// Request code 1101; onActivityResult checks for 1101 in the result code, not the
			// request code.
			startActivityForResult(intent, 1101);
			break;
		case R.id.service_school_layout:
			if (!CheckUtil.isEmpty(userRole)&&userRole == 2) {
				ToastUtil.toast("只有学生才能加入班级哦");
				return;
			}
			// The three branches mirror showStudentInfo's states: all "0" means join, a
			// one-character classId means confirm, and a longer one means update.
			if(classId.compareTo("0") == 0 && year.compareTo("0") == 0 && classNo.compareTo("0") == 0){
				Intent intent2 = new Intent(this, SJoinClassActivity.class);
				intent2.putExtra("service", 1);
				startActivity(intent2);
			}else if(classId.length() == 1){
				Intent intent2 = new Intent(this, ConfirmClassActivity.class);
				startActivity(intent2);
			}else if(classId.length() > 1){
				Intent intent2 = new Intent(this, SUpdateClassActivity.class);
				// Passes the last parsed profile, which may still be null if none has loaded.
				intent2.putExtra("msg", studentMsg2);
				startActivity(intent2);
			}
			break;
		case R.id.service_activation_code:
			Intent intent5 = new Intent(this,ActivationCodeWebActivity.class);
			startActivity(intent5);
			break;
		case R.id.service_clean_resource_layout:
			// Only the OK button clears textbooks; cancel does nothing.
			DialogManager.getInstance().showDefaultDialog(this, "删除课本", "是否删除所有下载的课本", null, "确定", "取消", new DialogManager.OkCancelListener() {
				
				@Override
				public void clickOk(String content) {
					clearResources();
					ToastUtil.toast("删除课本");
				}
				
				@Override
				public void clickCancel() {
					
				}
			});
			break;
		case R.id.service_help_center_layout:
			//启动缓存服务
			startCacheService();
			Intent intent2 = new Intent(this,HelpActivity.class);
			startActivity(intent2);
			break;
		case R.id.service_find_more_layout:
			// This row and the about row both open web page index 0 and differ only in title.
			openShareUrl(0, false, getString(R.string.user_service_find_more), WebViewPage.getInstance().getWebUrl(0), null);
			break;
		case R.id.service_about_layout:
			// Only the about row checks connectivity first; offline, it shows a hint and opens
			// nothing.
			if(!isNetworkAvailable((Context) this)){
				DialogManager.getInstance().showNoContentHint(this, true, null, "","没有网络哦,\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener() {
					
					@Override
					public void clickOk(String content) {
						
					}
					
					@Override
					public void clickCancel() {
						
					}
				});
				return;
			}
			openShareUrl(0, false, getString(R.string.user_service_about), WebViewPage.getInstance().getWebUrl(0), null);
			break;
		case R.id.service_about_test:
			// The debug panel opens only in a debug environment or on the "kutingshuo" analytics
			// channel. loadUserInfo shows the row only in a debug environment.
			if(DSEnvironment.isDebug() ||  "kutingshuo".compareTo(AnalyticsConfig.getChannel(this)) == 0){
				Intent intent3 = new Intent(this,DebugPanelActivity.class);
				startActivity(intent3);
			}
			break;
		case R.id.service_version_layout:
			ActivityRegistry.getInstance().checkUpdate(this);
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads the saved auto-update model before needsUpdate compares it, so the badge reflects
		// the last stored update info.
		updateEntity.getAutoModel();
		if(ActivityRegistry.needsUpdate(this,updateEntity)){
			newVersionView.setVisibility(View.VISIBLE);
		}else{
			newVersionView.setVisibility(View.GONE);
		}
		// Falls back to a "not logged in" placeholder, but loadUserInfo right after overwrites the
		// view with the stored or fixed name.
		accountNameView.setText(PreferencesUtil.getPreferences("USER_NAME_LOGIN", "没有登陆"));
		loadUserInfo();
		loadUserInfo(this,userRole);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child returning result code 1101 must supply data, because getBooleanExtra is called
		// on it; a true INTENT_RESULT_BACK closes this screen too.
		switch (resultCode) {
		case 1101:
			boolean isBack = data.getBooleanExtra("INTENT_RESULT_BACK", false);
			if(isBack){
				finish();
			}
			break;
		}
	}
	
	@Override
	protected void initTitleBar() {
		setCenterText(getResources().getString(R.string.group_service));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private AutoUpdateEntity updateEntity = new AutoUpdateEntity();
	/**
	 * Built on the main thread with the activity, so messages sent from the worker run on the main
	 * thread. Message 0 restarts a reset, and message 1 closes the progress bar.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				resetLocalData();
				break;
			case 1:
				NetRequest.getInstance().closeProgressBar(true);
				break;
			}
		}
	};
	
	/**
	 * Deletes the whole home directory, recreates it and copies the bundled asset models back, all
	 * off the main thread. It then sends message 1 so the handler closes the progress bar.
	 */
	private void resetLocalData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileUtils.deleteQuietlyFils(new File(KutingshuoLibrary.getInstance().getHomeDir()));
				FileUtils.mkHomeDir(KutingshuoLibrary.getInstance().getHomeDir());
				FileUtils.copyAssetsModels();
				sendMessageWhat(1);
			}
		}).start();
	}
	
	/**
	 * The progress bar must be started before the worker begins, so that the worker's closing
	 * message has something to close.
	 */
	private void clearResources(){
		startProgress("清理中...", true, this);
		resetLocalData();
	}
	
	/**
	 * All four progress callbacks return false and take no action of their own.
	 */
	@Override
	public boolean onEnd() {
		return false;
	}

	@Override
	public boolean onProgressSuccess() {
		return false;
	}

	@Override
	public boolean onProgressFailure() {
		return false;
	}

	@Override
	public boolean onProgressStart() {
		return false;
	}
	
	/**
	 * Callable from the worker thread; the message is delivered on the handler's thread.
	 */
	public void sendMessageWhat(int msgWhat){
		handler.sendMessage(Message.obtain(null, msgWhat));
	}
	
	private long lastBackPressTime = 0;
	/**
	 * 是否双击两次返回退出，默认是双击返回
	 */
	public boolean doubleBackExit = true;
	
	/**
	 * Only the first event of a back-key press counts; held-key repeats fall through to the
	 * superclass. When back is handled here, true is returned, so the superclass does not process
	 * it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (doubleBackExit) {
				// Example: a first press at time t shows the exit hint and records t. A second
				// press 1500 ms later kills the process, while one 2500 ms later only shows the
				// hint again and resets the time.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastUtil.toast(getResources().getString(R.string.exit_info));
					lastBackPressTime = System.currentTimeMillis();
				} else {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
