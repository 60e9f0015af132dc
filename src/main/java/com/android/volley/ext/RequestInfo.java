/*
 * RequestInfo gathers everything needed to issue one HTTP request: the URL, a method code,
 * progress-bar settings, string parameters, a JSON body, headers, files to upload and a result
 * callback. The constructors that take a Context put ServerConfig.apiUrl in front of the given
 * path, while the two-argument constructor keeps the URL as passed. String parameters can be
 * turned into a query string with getFullUrl or read as a map. Files that share a field name are
 * kept under distinct keys.
 */
package com.android.volley.ext;

import android.content.Context;

import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RequestInfo {
  /**
   * 唯一标示，用于拼装同名文件参数的key
   */
  public final String boundary = String.valueOf(System.currentTimeMillis());
  public String url;
  public boolean isShowBar = false;
  public int requestMethod = 0;
  public int showProgressBarStyle = 0;//加载样式
  public String showBarMsg = "数据加载中……";
  public NetRequestCallback netRequestCallback = null;
  public Map<String, String> params = new HashMap<String, String>();
  public JSONObject jsonListObject = new JSONObject();
  public Map<String, String> headers = new HashMap<String, String>();
  public Map<String, File> fileParams = new HashMap<String, File>();
  public Context context = null;

  public RequestInfo() {
  }

  public RequestInfo(Context context, int requestMethod, int showProgressBarStyle,
                     String url, Map<String, String> params,
                     NetRequestCallback netRequestCallback) {
    super();
    this.context = context;
    this.isShowBar = false;
    this.requestMethod = requestMethod;
    this.showProgressBarStyle = showProgressBarStyle;
    ServerConfig.getInstance();
    // The url argument is a path appended to the static apiUrl, read after
    // ServerConfig.getInstance() has been called.
    this.url = ServerConfig.apiUrl + url;
    this.netRequestCallback = netRequestCallback;
    // A null or empty map leaves the default empty HashMap in place, so later put calls have a map
    // to write into.
    if (!CheckUtil.isEmpty(params)) {
      this.params = params;
    }
    Log.i("net onStart" + this.url + showProgressBarStyle + showBarMsg);
  }

  public RequestInfo(Context context, boolean isShowBar, int requestMethod, int showProgressBarStyle,
                     String url, String showBarMsg, Map<String, String> params,
                     NetRequestCallback netRequestCallback) {
    super();
    this.context = context;
    this.isShowBar = isShowBar;
    if (!CheckUtil.isEmpty(params)) {
      this.params = params;
    }
    this.requestMethod = requestMethod;
    this.showProgressBarStyle = showProgressBarStyle;
    ServerConfig.getInstance();
    this.url = ServerConfig.apiUrl + url;
    this.netRequestCallback = netRequestCallback;
    if (!CheckUtil.isEmpty(showBarMsg)) {
      this.showBarMsg = showBarMsg;
    }
  }

  /**
   * The URL is stored without the apiUrl prefix, and params is stored exactly as passed, including
   * null.
   */
  public RequestInfo(String url, Map<String, String> params) {
    this.url = url;
    this.params = params;
  }

  /**
   * Builds UTF-8 encoded key=value pairs joined by '&' and attaches them to the URL. For example,
   * url "a/b" with {x:"1 2"} gives "a/b?x=1+2". The separator is appended to the url field itself,
   * so getUrl afterwards includes the trailing '?' or '&'.
   */
  public String getFullUrl() {
    if (url != null && params != null && params.size() >= 1) {
      StringBuilder paramsBuffer = new StringBuilder();
      Iterator<String> iterator = params.keySet().iterator();
      String key = null;
      String val = null;
      try {
        while (iterator.hasNext()) {
          key = iterator.next();
          val = params.get(key);
          // Entries whose key or value is null are left out of the query.
          if (key != null && val != null) {
            paramsBuffer.append(URLEncoder.encode(key, "utf-8")).append("=")
                .append(URLEncoder.encode(val, "utf-8")).append("&");
          }
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      // Drops the final '&' left by the loop.
      if (paramsBuffer.length() > 0
          && paramsBuffer.lastIndexOf("&") == paramsBuffer.length() - 1) {
        paramsBuffer.deleteCharAt(paramsBuffer.length() - 1);
      }

      if (paramsBuffer.length() >= 0) {
        // A URL with no '?' gets one. A URL that already has a query not ending in '?' is joined
        // with '&', so "a?x=1" plus "y=2" gives "a?x=1&y=2".
        if (!url.contains("?")) {
          url += "?";
        } else if (!url.endsWith("?")) {
          url += "&";
        }
        return url + paramsBuffer.toString();
      }
      return url;
    }

    return url;
  }

  public String getUrl() {
    return url;
  }

  public Map<String, String> getParams() {
    return params;
  }

  /**
   * Serializes the current JSON object into a new builder on each call.
   */
  public StringBuilder getJsonObj() {
    StringBuilder json = new StringBuilder(jsonListObject.toString());
    return json;
  }

  public Map<String, File> getFileParams() {
    return fileParams;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  /**
   * 设置JSON对象类型的参数
   */
  public void putJson(JSONObject jsonListObject) {
    // An empty JSON object does not replace the current one.
    if (!CheckUtil.isEmpty(jsonListObject)) {
      this.jsonListObject = jsonListObject;
    }
  }

  /**
   * 添加字符串类型的参数，并且同名的后面会替后面
   *
   * @param key   字段名
   * @param value 字段值
   */
  public void put(String key, String value) {
    // A repeated key overwrites the earlier value.
    this.params.put(key, value);
  }

  public void putPar(Map<String, String> params) {
    for (String key : params.keySet()) {
      put(key, params.get(key));
    }
  }

  /**
   * 添加文件
   *
   * @param key   字段名
   * @param value 字段值
   */
  public void put(String key, File value) {
    //同名字段已存在时，拼接boundary和数量生成不同的key
    if (fileParams.containsKey(key)) {
      // A repeated name becomes key + boundary + current map size. For example, a second "img"
      // when one entry exists becomes "img" + boundary + "1".
      fileParams.put(key + boundary + fileParams.size(), value);
    } else {
      fileParams.put(key, value);
    }
  }

  /**
   * 添加文件
   *
   * @param key   字段名
   * @param value 字段值
   */
  public void putFile(String key, String value) {
    if (fileParams.containsKey(key)) {
      fileParams.put(key + boundary + fileParams.size(), new File(value));
    } else {
      fileParams.put(key, new File(value));
    }
  }

  /**
   * 添加多个参数
   *
   * @param allParams 参数集合
   */
  public void putAllParams(Map<String, Object> allParams) {
    Iterator<String> it = allParams.keySet().iterator();
    String key;
    while (it.hasNext()) {
      key = it.next();
      Object value = allParams.get(key);
      // Values that are neither a String nor a File are skipped. Files take the repeated-name
      // renaming shown above.
      if (value instanceof String) {
        put(key, (String) value);
      } else if (value instanceof File) {
        put(key, (File) value);
      }
    }
  }

  /**
   * Returns the map's toString form, or "" when params is null or empty.
   */
  public String getParamsString() {
    if (!CheckUtil.isEmpty(params)) {
      return params.toString();
    }
    return "";
  }

  /**
   * 数据回调
   */
  public static abstract class NetRequestCallback {
    /**
     * The single callback receives any exception, a return code, the response text and a flag, all
     * reported together in one call.
     */
    public abstract void requestSuccess(Exception e, int returnCode, String response,
                                        boolean exception);
  }
}
