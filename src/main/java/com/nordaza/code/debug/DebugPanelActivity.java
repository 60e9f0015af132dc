/*
 * Debug screen that shows build, user and device details and edits the server settings held in
 * ServerConfig's static fields. onCreate inflates the layout, fills the info text once, routes
 * button clicks to onClick, and copies the current settings into the edit fields. Buttons reset,
 * refresh, or push edited values back into ServerConfig, and onStop writes ServerConfig to
 * preferences. The crash button copies the saved crash report to the clipboard.
 */
package com.nordaza.code.debug;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BuildFlags;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.AndroidUtils;
import com.nordaza.code.util.server.CrashReportHelper;
import com.nordaza.xbz1l.R;
import com.umeng.analytics.AnalyticsConfig;

public class DebugPanelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These view fields are assigned in onCreate and are null before it runs.
     */
    private EditText apiUrlEdit = null;
    private EditText webUrlEdit = null;
    private EditText appIdEdit = null;
    private TextView debugInfoView = null;
    private TextView appNameView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_panel_activity);

        debugInfoView = (TextView) findViewById(R.id.debug_info);
        apiUrlEdit = (EditText) findViewById(R.id.txt_api_url);
        webUrlEdit = (EditText) findViewById(R.id.txt_web_url);
        appIdEdit = (EditText) findViewById(R.id.txt_application_id);
        appNameView = (TextView) findViewById(R.id.txt_application_name);
        // The info text is built only once, so it shows the state at the time the activity was
        // created.
        debugInfoView.setText(buildDebugInfo());

        findViewById(R.id.btn_release).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_def).setOnClickListener(this);
        findViewById(R.id.crash).setOnClickListener(this);
        findViewById(R.id.umeng_token).setOnClickListener(this);
        findViewById(R.id.btn_bjb).setOnClickListener(this);
        findViewById(R.id.btn_xbz1l).setOnClickListener(this);
        findViewById(R.id.btn_xbz3l).setOnClickListener(this);

        // Has to run after the findViewById calls above, because it writes into those fields.
        refreshFields();
    }

    /**
     * Copies ServerConfig's static values into the widgets. The app name is display-only and gets
     * an "AppName:" prefix.
     */
    private void refreshFields() {
        apiUrlEdit.setText(ServerConfig.getInstance().apiUrl);
        webUrlEdit.setText(ServerConfig.getInstance().webUrl);
        appIdEdit.setText(ServerConfig.getInstance().applicationId);
        appNameView.setText("AppName:" + ServerConfig.getInstance().appName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves ServerConfig's values, not the text fields. Text typed but never applied through a
        // button is therefore not persisted.
        ServerConfig.getInstance().saveToPreferences();
    }

    /**
     * Reads the URL fields as typed and sets the id field to the given id. updateAll skips empty
     * strings, so a blank URL field keeps the current URL.
     */
    private void applyUrls(String appId, String appName) {
        String apiurl = apiUrlEdit.getText().toString();
        String weburl = webUrlEdit.getText().toString();
        appIdEdit.setText(appId);
        ServerConfig.getInstance().updateAll(apiurl, weburl, appId, appName);
        appNameView.setText("AppName:" + appName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_release:
                // Restores only the three URLs; applicationId and appName keep their current
                // values.
                ServerConfig.getInstance().resetDefaults();
                refreshFields();
                break;
            case R.id.btn_test:
                // Fields are refreshed afterwards so they show whatever prepare leaves in
                // ServerConfig.
                ServerConfig.getInstance().prepare();
                refreshFields();
                break;
            case R.id.btn_def:
                String apiurl = apiUrlEdit.getText().toString();
                String weburl = webUrlEdit.getText().toString();
                String appId = appIdEdit.getText().toString();

                // Unlike the preset buttons, the id comes from the edit field here and appName is
                // left alone. Empty fields are skipped.
                ServerConfig.getInstance().updateUrlsAndId(apiurl, weburl, appId);
                break;
            case R.id.btn_bjb:
                // The preset buttons differ only in the id and name passed to applyUrls.
                applyUrls("4096", "beijing");
                break;
            case R.id.btn_xbz3l:
                applyUrls("8192", "xbz3l");
                break;
            case R.id.btn_xbz1l:
                applyUrls("64", "xbz1l");
                break;
            case R.id.crash:
                String s = CrashReportHelper.getReportBak();
                // TextUtils.isEmpty treats both null and "" as no report.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(this, "no crash", Toast.LENGTH_SHORT).show();
                } else {
                    AndroidUtils.copy2ClipBoard(this, s);
                    Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds a newline-separated key=value report. It covers manifest meta-data, build and
     * debuggable flags, the channel, the user and book ids, the app version, device build fields
     * and display metrics. Any exception, such as a null meta-data bundle or user model, stops the
     * build and returns "". A partial report is never returned, because debugInfo is assigned only
     * at the end.
     */
    public String buildDebugInfo() {
        String debugInfo = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            StringBuilder sb = new StringBuilder();
            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            sb.append("GitVersion=")
                    .append(applicationInfo.metaData.getString("GIT_REVISION"))
                    .append("\n");
            sb.append("UMENG_APPKEY=")
                    .append(applicationInfo.metaData.getString("UMENG_APPKEY"))
                    .append("\n");
            sb.append("UMENG_CHANNEL=")
                    .append(applicationInfo.metaData.getString("UMENG_CHANNEL"))
                    .append("\n");
            sb.append("UMENG_MESSAGE_SECRET=")
                    .append(applicationInfo.metaData
                            .getString("UMENG_MESSAGE_SECRET"))
                    .append("\n");
            sb.append("com.amap.api.v2.apikey=")
                    .append(applicationInfo.metaData
                            .getString("com.amap.api.v2.apikey"))
                    .append("\n");
            // Reported as the inverse of BuildFlags.IS_ENABLED.
            boolean isRelease = !BuildFlags.IS_ENABLED;
            sb.append("IsRelease=").append(isRelease).append("\n");
            sb.append("\n");
            sb.append("source=").append(AnalyticsConfig.getChannel(this))
                    .append('\n');
            // Reads the FLAG_DEBUGGABLE bit of the installed package, which does not depend on
            // BuildFlags.
            sb.append("debuggable=")
                    .append((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    .append("\n");
            sb.append("\n");
            sb.append("userName=").append(Token.getInstance().userMsgModel.name).append("\n");
            sb.append("userNickName=").append(Token.getInstance().userMsgModel.nickname).append("\n");
            sb.append("userID=").append(Token.getInstance().userMsgModel.id).append("\n");
            sb.append("bookID=").append(NetBookModel.getBookId() + "").append("\n");
            sb.append("versionName=").append(AndroidUtils.versionName(this))
                    .append('\n');
            sb.append("versionCode=").append(AndroidUtils.versionCode(this))
                    .append('\n');
            sb.append("imei=").append(AndroidUtils.imei(this)).append('\n');
            // Build.VERSION.SDK is the API level in string form.
            sb.append("android.SDK=").append(Build.VERSION.SDK).append('\n');
            sb.append("android.VERSION=").append(Build.VERSION.RELEASE)
                    .append('\n');
            sb.append("android.ID=").append(Build.ID).append('\n');
            sb.append("android.BRAND=").append(Build.BRAND).append('\n');
            sb.append("android.MODEL=").append(Build.MODEL).append('\n');
            // Metrics come from the library singleton rather than this activity's resources.
            DisplayMetrics dm = KutingshuoLibrary.getInstance().displayMetrics;
            sb.append('\n');
            sb.append("widthPixels=" + dm.widthPixels).append('\n');
            sb.append("heightPixels=" + dm.heightPixels).append('\n');
            sb.append("density=" + dm.density).append('\n');
            sb.append("densityDpi=" + dm.densityDpi).append('\n');
            sb.append("scaledDensity=" + dm.scaledDensity).append('\n');
            sb.append("xdpi=" + dm.xdpi).append('\n');
            sb.append("ydpi=" + dm.ydpi).append('\n');
            // These are fixed platform constants, printed so densityDpi can be compared against
            // them.
            sb.append("DENSITY_LOW=" + DisplayMetrics.DENSITY_LOW).append('\n');
            sb.append("DENSITY_MEDIUM=" + DisplayMetrics.DENSITY_MEDIUM)
                    .append('\n');
            sb.append("DENSITY_TV=" + DisplayMetrics.DENSITY_TV).append('\n');
            sb.append("DENSITY_HIGH=" + DisplayMetrics.DENSITY_HIGH)
                    .append('\n');
            sb.append("DENSITY_XHIGH=" + DisplayMetrics.DENSITY_XHIGH).append(
                    '\n');
            sb.append("dm=" + dm.toString()).append('\n');
            debugInfo = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debugInfo;
    }

    @Override
    protected void initTitleBar() {
        // The title bar's left button closes the screen.
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        setCenterText("测试模式");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
