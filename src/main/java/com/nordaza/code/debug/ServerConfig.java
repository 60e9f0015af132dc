/*
 * Process-wide server settings kept in static fields: URLs, application id, app name and an upload
 * host. The debug panel reads and edits them, and saveToPreferences writes them out. getInstance
 * lazily creates one object, and that first construction resets the three URLs to their defaults.
 * The update methods skip empty inputs, so a blank value leaves the current one in place.
 */
package com.nordaza.code.debug;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

public class ServerConfig {
    private static ServerConfig instance;

    public static String apiUrl = "http://api.service.example/";
    public static String webUrl = "http://api.service.example/";
    public static String fileUrl = "http://file.service.example";
    public static String appName = "homework";
    public static String applicationId = ""; // e.g. 4096: bjb, 8192: xbz3l
    /** The host recordings are uploaded to (host[:port][/path]); empty means the upload service's own. */
    public static String uploadHost = "";

    /**
     * Synchronized so only one instance is created. Since every other member is static, the object
     * serves only as a call target, but the first call still resets the URLs.
     */
    public synchronized static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public static void setApplicationId(String s) {
        applicationId = s;
    }

    /**
     * Any URL assigned to the static fields before the first getInstance call is overwritten here.
     */
    private ServerConfig() {
        apiUrl = "http://api.service.example/";
        webUrl = "http://api.service.example/";
        fileUrl = "http://file.service.example";
    }

    /**
     * Leaves applicationId, appName and uploadHost unchanged.
     */
    public static void resetDefaults() {
        apiUrl = "http://api.service.example/";
        webUrl = "http://api.service.example/";
        fileUrl = "http://file.service.example";
    }

    public static void prepare() {
    }

    /**
     * update settings and urls
     *
     * @param apiurl
     * @param weburl
     */
    public static void updateUrlsAndId(String apiurl, String weburl, String appId) {
        // Each value is applied only when CheckUtil.isEmpty reports it non-empty.
        if (!CheckUtil.isEmpty(apiurl)) {
            apiUrl = apiurl;
        }
        if (!CheckUtil.isEmpty(weburl)) {
            webUrl = weburl;
        }
        if (!CheckUtil.isEmpty(appId)) {
            applicationId = appId;
        }
    }

    /**
     * update settings and urls
     *
     * @param apiurl
     * @param weburl
     */
    public static void updateAll(String apiurl, String weburl, String appId, String appname) {
        if (!CheckUtil.isEmpty(apiurl)) {
            apiUrl = apiurl;
        }
        if (!CheckUtil.isEmpty(weburl)) {
            webUrl = weburl;
        }
        if (!CheckUtil.isEmpty(appId)) {
            applicationId = appId;
        }
        // appName is the one field updateAll sets beyond what updateUrlsAndId does.
        if (!CheckUtil.isEmpty(appname)) {
            appName = appname;
        }
    }

    /**
     * Writes five values under fixed keys; uploadHost is not among them.
     */
    public static void saveToPreferences() {
        PreferencesUtil.putPreferences("HOME_URL", apiUrl);
        PreferencesUtil.putPreferences("SERVER_WEB_URL", webUrl);
        PreferencesUtil.putPreferences("SERVER_FILE_URL", fileUrl);
        PreferencesUtil.putPreferences("applicationId", applicationId);
        PreferencesUtil.putPreferences("application_name", appName);
    }

    /**
     * True when applicationId equals one of the five listed strings; compareTo == 0 acts as
     * equality here. applicationId must be non-null, because it is the receiver in the first
     * comparison, while the other four use the literal as receiver.
     */
    public static boolean isLegacyAppId() {
        return applicationId.compareTo("4096") == 0 ||
                "128".compareTo(applicationId) == 0 ||
                "8".compareTo(applicationId) == 0||
                "256".compareTo(applicationId) == 0||
                "7".compareTo(applicationId) == 0;
    }
}
