/*
 * Builds the app's server requests, one public method per endpoint path. Each request method
 * creates a RequestInfo (or a FileLoadInfo for file transfers) with the endpoint path and the
 * caller's callback, adds parameters, and hands the result to the NetRequest singleton, so the
 * response only ever arrives through that callback. Two pieces of shared state feed every request:
 * the current user's fields on Token.getInstance().userMsgModel, and the bUsedToken flag read by
 * the two addIsToken overloads. Because addUid and addIsToken read this state when a request is
 * built, both must be set before a request method is called. The score, exercise and homework
 * uploads nest a JSON body as {"data": {"id", "list", ...}} and send it with putJson.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.content.Context;

import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.util.CheckUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is obtained through getInstance; the private constructor blocks direct
 * construction, so the bUsedToken flag is effectively process-wide.
 */
public class NetLoading {
	public HttpTools httpTools = null;
	/**
	 * Created lazily on the first getInstance call and never replaced afterwards.
	 */
	private static NetLoading netLoading = null;

	private NetLoading() {
	}

	/**
	 * The method is static synchronized, so it locks on the class. Concurrent first calls
	 * therefore cannot create two instances, and every later call returns the same object.
	 */
	public synchronized static NetLoading getInstance() {
		if (netLoading == null) {
			netLoading = new NetLoading();

		}

		return netLoading;
	}

	/**
	 * Plain string concatenation onto a fixed base address with no separator handling. An imgUrl
	 * of "a/b.png" is appended as is, and a null imgUrl becomes the text "null" at the end of the
	 * address.
	 */
	public String getNetImgUrl(String imgUrl) {
		return "http://api.example/" + imgUrl;
	}

	/**
	 * Defaults to false, so no request carries "istoken" until setbUsedToken(true) is called. Both
	 * addIsToken overloads read it at build time.
	 */
	private boolean bUsedToken = false;

	/**
	 * Adds "istoken"="1" only while bUsedToken is true. Otherwise the key is left out entirely
	 * rather than sent as "0".
	 */
	public void addIsToken(RequestInfo requestInfo) {
		if (bUsedToken) {
			requestInfo.put("istoken", "1");
		}
	}

	/**
	 * The uid and md keys are added only when the user model's md is non-empty, so an anonymous
	 * user sends neither. The applicationId from ServerConfig and phonetype "android" are added in
	 * every case. Because the method is static, the instance request methods below call it
	 * directly.
	 */
	public static void addUid(RequestInfo requestInfo) {
		if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.md)) {
			requestInfo.put("uid", Token.getInstance().userMsgModel.uid);
			requestInfo.put("md", Token.getInstance().userMsgModel.md);
		}
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
	}

	/**
	 * The JSONObject counterpart tests uid for emptiness, where the RequestInfo overload tests md.
	 * As a result, a user with a uid but no md gets uid and md here but not there. It propagates
	 * JSONException from put to the caller.
	 */
	public void addUid(JSONObject requestInfo) throws JSONException {
		if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.uid)) {
			requestInfo.put("uid", Token.getInstance().userMsgModel.uid);
			requestInfo.put("md", Token.getInstance().userMsgModel.md);
		}
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
	}

	/**
	 * Same rule as the RequestInfo overload. It is used on the inner "data" objects of the JSON
	 * uploads, so the flag travels inside the body.
	 */
	public void addIsToken(JSONObject requestInfo) throws JSONException {
		if (bUsedToken) {
			requestInfo.put("istoken", "1");
		}
	}

	public boolean isbUsedToken() {
		return bUsedToken;
	}

	/**
	 * Only requests built after this call see the new value. A RequestInfo that has already passed
	 * through addIsToken keeps whatever it got.
	 */
	public void setbUsedToken(boolean bUsedToken) {
		this.bUsedToken = bUsedToken;
	}

	/**
	 * 自动更新
	 * 
	 * @param context
	 * @param backCall
	 */
	public void getAutoUpdate(Context context,
			RequestInfo.NetRequestCallback backCall) {
		// Unlike most calls, this one skips addUid. It sends the applicationId together with
		// "type"="android", so no uid, md or phonetype keys are present, and isShowBar is forced
		// off.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/checkupversion", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("type", "android");
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * Banner data needs only the addUid fields. isShowBar is set to false before dispatch.
	 */
	public void getBannerData(Context context,
	        RequestInfo.NetRequestCallback backCall) {
	    RequestInfo requestInfo = new RequestInfo(context, true,
	            0, 0, "share/banner", "加载中...",
	            Token.getInstance().getPubRequestInfo(), backCall);
	    requestInfo.isShowBar = false;
	    addUid(requestInfo);
	    NetRequest.getInstance().request(requestInfo);
	}
	/**
	 * 获取分享信息
	 * 
	 * @param context
	 * @param backCall
	 */
	public void getPointReadShareData(Context context,String bookId,
			RequestInfo.NetRequestCallback backCall) {
		// The current member id is sent twice, under both "memberId" and "id", and "type" is fixed
		// at "8". The bookId comes from the caller.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "share/shareclickreadinfo",
				"加载中...", Token.getInstance().getPubRequestInfo(), backCall);
		addUid(requestInfo);
		requestInfo.put("memberId",
				Token.getInstance().userMsgModel.id);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);

		requestInfo.isShowBar = true;
		addIsToken(requestInfo);
		requestInfo.put("bookId",bookId);
		requestInfo.put("type", "8");

		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}
	/**
	 * 获取分享信息
	 * 
	 * @param context
	 * @param backCall
	 */
	public void getShareData(Context context, String type, String relateId,
			RequestInfo.NetRequestCallback backCall) {
		// applicationId and phonetype are set by hand instead of through addUid, so this request
		// never carries uid or md. The relateId and type come straight from the caller.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "share/shareinfo", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.put("relateId", relateId);
		addIsToken(requestInfo);
		requestInfo.put("type", type);

		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 获取分享信息
	 * 
	 * @param context
	 * @param backCall
	 */
	public void getShareData(Context context, String type,
			RequestInfo.NetRequestCallback backCall) {
		// This overload has no id or relateId; only type, applicationId, phonetype and, when
		// enabled, istoken are sent.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "share/shareinfo", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		requestInfo.put("type", type);
		addIsToken(requestInfo);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	public void getShareDataVideo(Context context, String type, String bookId,
			RequestInfo.NetRequestCallback backCall) {
		// Passes false as the second RequestInfo argument where the other share requests pass
		// true. It also sends the member id and the caller's bookId next to the type.
		RequestInfo requestInfo = new RequestInfo(context, false,
				0, 0, "share/shareinfo", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.put("type", type);
		requestInfo.put("bookId", bookId);
		addIsToken(requestInfo);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	public void setShareCount(Context context, String type, String relateId,
			RequestInfo.NetRequestCallback backCall) {
		// count is always "1", so each call reports a single share for the given type and
		// relateId. isShowBar is never set here, which leaves it at whatever RequestInfo starts
		// with.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "share/countup", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.put("type", type);
		requestInfo.put("relateId", relateId);
		requestInfo.put("count", "1");
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		NetRequest.getInstance().request(requestInfo);
	}

	public void postUmengDeviceToken(Context context, String deviceToken,
			RequestInfo.NetRequestCallback backCall) {
		// null is passed in place of Token's public request info. The push device token is sent
		// with fixed "type"="1" and "system"="0", and the member id appears under both "id" and
		// "memberId".
		RequestInfo requestInfo = new RequestInfo(context, false,
				0, 0, "umeng/index", "加载", null, backCall);
		requestInfo.isShowBar = false;
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.put("token", deviceToken);
		requestInfo.put("type", "1");
		requestInfo.put("system", "0");
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		NetRequest.getInstance().request(requestInfo);
	}

	public void downLoadFile(Context context, String url, String savePath,
			RequestInfo.NetRequestCallback backCall) {
		// Downloads url to savePath with the fourth FileLoadInfo argument left as an empty string.
		// The callback goes in with the load info, and no display flags are changed.
		FileLoadInfo loadInfo = new FileLoadInfo(context, url, savePath, "",
				backCall);
		NetRequest.getInstance().downLoadFile(loadInfo);
	}

	public void downLoadFileApk(Context context, String url, String savePath,
			boolean progressCan, RequestInfo.NetRequestCallback backCall) {
		// Same as downLoadFile, except that the bar and notification flags are switched on and the
		// caller decides progressCan.
		FileLoadInfo loadInfo = new FileLoadInfo(context, url, savePath, "",
				backCall);
		loadInfo.isShowBar = true;
		loadInfo.progressCan = progressCan;
		loadInfo.showNotify = true;
		NetRequest.getInstance().downLoadFile(loadInfo);
	}

	public void upLoadFile(Context context, String url, String filePath,
			RequestInfo.NetRequestCallback backCall) {
		// The local filePath fills the constructor slot that the download methods use for the save
		// path. The info is dispatched through upLoadFile with the bar hidden.
		FileLoadInfo loadInfo = new FileLoadInfo(context, url, filePath, "",
				backCall);
		loadInfo.isShowBar = false;

		NetRequest.getInstance().upLoadFile(loadInfo);
	}

	/**
	 * 查询阅读人数
	 * 
	 * @param context
	 * @param backCall
	 */
	public void queryCount(Activity context, int bookId,
			RequestInfo.NetRequestCallback backCall) {
		// The int bookId is turned into a string by concatenation, so 42 is sent as "42".
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "listen/querycountnew", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.isShowBar = false;
		addUid(requestInfo);
		requestInfo.put("bookId", bookId + "");
		NetRequest.getInstance().request(requestInfo);
	}

	public void countUp(Activity context, String bookId, String type,
			RequestInfo.NetRequestCallback backCall) {
		// Sends a count of "1" for the given bookId and type. addIsToken runs before addUid, but
		// the two write different keys, so the order does not change the result.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "listen/countup", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.isShowBar = false;
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		// 课本
		requestInfo.put("bookId", bookId);
		requestInfo.put("count", "1");
		addUid(requestInfo);
		requestInfo.put("type", type);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 点读报点击量请求
	 * 
	 * @param context
	 * @param backCall
	 */
	public void readCount(Activity context, String bookId,
			RequestInfo.NetRequestCallback backCall) {
		// Only the addUid fields and bookId are sent, with the bar hidden.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "listen/readcount", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.isShowBar = false;
		addUid(requestInfo);
		// 课本
		requestInfo.put("bookId", bookId);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 读报点击量请求
	 * 
	 * @param context
	 * @param backCall
	 */
	public void readbookCount(Activity context, int appId,
			RequestInfo.NetRequestCallback backCall) {
		// Besides the addUid fields, the only parameter is the optional appId.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/readcount", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.isShowBar = false;
		addUid(requestInfo);
		// An appId of 0 means none: it is omitted rather than sent as "0". The same convention
		// holds in every appId check in this class.
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		NetRequest.getInstance().request(requestInfo);
	}

	// 用户登入
	public void getUserLogin(Activity context, int type, String username,
			String password, RequestInfo.NetRequestCallback backCall) {
		// The int type is sent as text ("2" for 2). applicationId and phonetype are put by hand,
		// so no uid or md travel with a login. This is one of the five login, bind and register
		// calls that use the two-argument request overload with true.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/login", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("type", type + "");
		// 用户名
		requestInfo.put("username", username);
		// 用户密码
		requestInfo.put("password", password);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		NetRequest.getInstance().request(true, requestInfo);
	}


	public void getFltrpLogin(Activity context, int type, String username,
							 String password, RequestInfo.NetRequestCallback backCall) {
		// Identical in keys to getUserLogin apart from the endpoint path and the optional istoken
		// flag.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "other/fltrp-login", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		addIsToken(requestInfo);
		requestInfo.put("type", type + "");
		// 用户名
		requestInfo.put("username", username);
		// 用户密码
		requestInfo.put("password", password);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		NetRequest.getInstance().request(true, requestInfo);
	}

	public void getUserOtherLogin(Activity context, int type, String openid,
			String nickname, int source, RequestInfo.NetRequestCallback backCall) {
		// Sends the third-party openId and nickname (under "name"), with both int type and int
		// source converted to decimal text.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/otherlogin", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		// 第三方openid
		requestInfo.put("openId", openid);
		addIsToken(requestInfo);
		// 第三方类型
		requestInfo.put("type", type + "");
		// 第三方用户名
		requestInfo.put("name", nickname);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		requestInfo.put("source", source + "");
		NetRequest.getInstance().request(true, requestInfo);
	}

	public void getUserOtherbindLogin(Activity context, String openid,
			String nickname, int source, RequestInfo.NetRequestCallback backCall) {
		// Sends the logged-in member's id together with the third-party openId, name and source,
		// so the caller must already be logged in for "id" to be meaningful. isShowBar is forced
		// on.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/third-bind-member", "绑定中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);

		// 第三方openid
		requestInfo.put("openId", openid);
		// 第三方用户名
		requestInfo.put("name", nickname);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("phonetype", "android");
		requestInfo.put("source", source + "");
		requestInfo.isShowBar = true;
		NetRequest.getInstance().request(true, requestInfo);
	}

	// 用户注册
	public synchronized void getUserRegister(Activity context, int type,
			String username, String password, String ytm,
			RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/register", "加载中...", null,
				backCall);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		// 用户名
		requestInfo.put("username", username);
		// 密码
		requestInfo.put("password", password);
		requestInfo.put("type", Integer.toString(type));
		requestInfo.isShowBar = true;
		NetRequest.getInstance().request(true, requestInfo);
	}

	/**
	 * 完善个人信息
	 * 
	 * @param context
	 * @param nickname
	 * @param phone
	 * @param backCall
	 */
	public void getImproveInfo(Activity context, String sendpost,
			String nickname, String phone,
			RequestInfo.NetRequestCallback backCall) {
		// The id comes from Token, not from the arguments. Besides nickname and phone, only
		// applicationId is added, without addUid.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/other-improveinfo", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		// 用户名
		requestInfo.put("nickname", nickname);
		requestInfo.put("phone", phone);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		NetRequest.getInstance().request(requestInfo);
	}

	// 重置密码
	public void getChangePassword(Activity context, String id,
			String newpassword, String oldpassword,
			RequestInfo.NetRequestCallback backCall) {
		// The member id sent is Token's, followed by the new password under "password" and the old
		// one under "oldpassword". addUid then appends its fields.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/resetpassword", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		// 新密码
		requestInfo.put("password", newpassword);
		// 旧密码
		requestInfo.put("oldpassword", oldpassword);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 获取城市列表
	 * 
	 * @param context
	 * @param backCall
	 */
	public void getCityName(Activity context,
			RequestInfo.NetRequestCallback backCall) {
		// Carries no parameters of its own, only what addUid adds. It passes 1 in the third
		// constructor argument and null instead of Token's public request info.
		RequestInfo requestInfo = new RequestInfo(context, true,
				1, 0, "user/arealist", "加载中...", null,
				backCall);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getSchoolName(Activity context, String areaId, String type,
			RequestInfo.NetRequestCallback backCall) {
		// areaId and type are passed through as given, and the bar is shown while loading.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/classlist", "加载中...", null,
				backCall);
		requestInfo.put("areaId", areaId);
		requestInfo.put("type", type);
		addUid(requestInfo);
		requestInfo.isShowBar = true;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 加入班级
	 * 
	 * @param context
	 * @param backCall
	 */
	public void joinClass(Activity context, String id, String classId,
			RequestInfo.NetRequestCallback backCall) {
		// Sends Token's member id with the chosen classId plus the addUid fields.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/joinclass", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.put("classId", classId);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void userstat(Context context, String province, String city,
			String county, RequestInfo.NetRequestCallback backCall) {
		// Reports the given province, city and county for Token's member, under "memberId".
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/userstat", "加载中...", null,
				backCall);
		requestInfo.put("memberId",
				Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.put("province", province);
		requestInfo.put("city", city);
		requestInfo.put("county", county);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void joinClassNoClass(Activity context, String userId,
			String classNo, String classYear, String schoolId,
			RequestInfo.NetRequestCallback backCall) {
		// The class number, year and school are sent as classNo, year (from classYear) and
		// schoolId, using 1 in the third constructor argument.
		RequestInfo requestInfo = new RequestInfo(context, true,
				1, 0, "user/joinfalseclass", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.put("classNo", classNo);
		requestInfo.put("year", classYear);
		requestInfo.put("schoolId", schoolId);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 修改用户姓名
	 */
	public void updataUserName(Activity context, String id, String name,
			RequestInfo.NetRequestCallback backCall) {
		// The new name is sent under the "username" key, alongside Token's member id.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/resetnickname", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.put("username", name);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @param backCall
	 */
	public void getUserMsg(Activity context, String id, int userRole,
			RequestInfo.NetRequestCallback backCall) {
		// The int userRole is sent as text under "type", for example 1 becomes "1". The bar is
		// hidden.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/getuserinfo", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.put("type", userRole + "");
		addIsToken(requestInfo);
		addUid(requestInfo);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	public void forgetPassword(Activity context, String username,
			String password, RequestInfo.NetRequestCallback backCall) {
		// Sends username, new password and applicationId only. There is no member id and no
		// addUid, so it works without a logged-in user.
		RequestInfo requestInfo = new RequestInfo(context, true,
				1, 0, "user/forgetpassword", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("username", username);
		requestInfo.put("password", password);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getReportList(Activity context, boolean ishow,
			RequestInfo.NetRequestCallback backCall) {
		// The caller's ishow decides whether the bar is shown. getNewReportData below sends the
		// same keys to a different path.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/getdayreport", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.isShowBar = ishow;
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 获取报告信息
	 * 
	 * @param context
	 * @param backCall
	 */
	public void getNewReportData(Activity context, boolean ishow,
			RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/getreport", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addUid(requestInfo);
		requestInfo.isShowBar = ishow;
		NetRequest.getInstance().request(requestInfo);
	}

	// 修改手机号
	public void updateMobile(Activity context, String id, String mobil,
			String oldmobil, RequestInfo.NetRequestCallback backCall) {
		// The new and old numbers go under "mobile" and "oldmobile", with Token's member id.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/resetmobile", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.put("mobile", mobil);
		requestInfo.put("oldmobile", oldmobil);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	// 修改所在地区
	public void updateProvinceCityCounty(Activity context, String id,
			String provinceid, String cityid, String countyid,
			RequestInfo.NetRequestCallback backCall) {
		// The three area ids go under camel-cased keys (provinceId, cityId, countyId), and the bar
		// is hidden.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/areamodify", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.put("provinceId", provinceid);
		requestInfo.put("cityId", cityid);
		requestInfo.put("countyId", countyid);
		addUid(requestInfo);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	public void checkUserNameOrMobile(Activity context, String username,
			String mOrnickname, RequestInfo.NetRequestCallback backCall) {
		// Sends the username and the mOrnickname value under keys of the same names, plus
		// applicationId, with no addUid.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/checkmember", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		// 用户名
		requestInfo.put("username", username);
		requestInfo.put("mOrnickname", mOrnickname);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 获取书城信息
	 * 
	 * @param context
	 * @param backCall
	 */
	public void getBookStoreList(Activity context, String gradeid,
			boolean isShowProgress, RequestInfo.NetRequestCallback backCall) {
		// Only the member id, istoken and addUid fields are sent. isShowProgress maps straight
		// onto isShowBar.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "read/bookstore", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		addUid(requestInfo);
		requestInfo.isShowBar = isShowProgress;
		NetRequest.getInstance().request(requestInfo);
	}

	public void getBookSelfList(Activity context, boolean isShowProgress,
			RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "read/bookshelf", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		addUid(requestInfo);
		requestInfo.isShowBar = isShowProgress;
		NetRequest.getInstance().request(requestInfo);
	}

	// 检测更新
	public void checkVersion(Activity context, RequestInfo.NetRequestCallback backCall) {
		// Sends "type"="android" plus the version string held by Token, along with the addUid
		// fields.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "user/checkversion", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("type", "android");
		addUid(requestInfo);
		requestInfo.put("version", Token.getInstance().version);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 更换用户书籍
	 */
	public void studyChooseBook(Activity context, String bookId,
			RequestInfo.NetRequestCallback backCall) {
		// Records the chosen bookId for Token's member, with the configured applicationId supplied
		// by addUid.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/bookmodify", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		addUid(requestInfo);
		requestInfo.put("bookId", bookId);
		NetRequest.getInstance().request(requestInfo);
	}

	public void studyChooseBook(Activity context, String applicationId,
			String bookId, RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/bookmodify", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		addUid(requestInfo);
		// addUid runs first, so the caller's applicationId put below replaces the configured
		// applicationId under the same key.
		requestInfo.put("applicationId", applicationId);
		requestInfo.put("bookId", bookId);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * Book list request with only the addUid fields and the bar shown.
	 */
	public void studyBookList(Context context,
			RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/booklistget", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		addUid(requestInfo);
		requestInfo.isShowBar = true;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * This overload skips addUid. Its only parameter is the caller's applicationId, so no uid, md
	 * or phonetype is sent.
	 */
	public void studyBookList(Context context, String applicationId,
			RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/booklistget", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("applicationId", applicationId);
		NetRequest.getInstance().request(requestInfo);
	}

	public void studyBook(Context context,
			RequestInfo.NetRequestCallback backCall) {
		// With no logged-in member id the method returns before anything is built, so backCall is
		// never handed on and the caller gets no response at all.
		if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
			return;

		}
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/bookinfoget", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		addUid(requestInfo);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * Same guard as the overload above, but it sends the caller's applicationId in place of
	 * addUid's fields.
	 */
	public void studyBook(Context context, String applicationId,
			RequestInfo.NetRequestCallback backCall) {
		if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
			return;

		}
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/bookinfoget", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("applicationId", applicationId);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * Same keys and guard as studyBook(Context, NetRequestCallback), aimed at a different path.
	 */
	public void getNewStudyBook(Context context,
			RequestInfo.NetRequestCallback backCall) {
		if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
			return;

		}
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/bookinfogetbak", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		addUid(requestInfo);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 获取BookSelf 下 课本单元
	 */
	public void studyBookUnitList(Context context,
			RequestInfo.NetRequestCallback backCall) {
		// Uses 1 in the third constructor argument and sends only the member id, istoken and
		// addUid fields.
		RequestInfo requestInfo = new RequestInfo(context, true,
				1, 0, "book/unitlist", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getVideoUnitList(Context context, boolean ispic,
			String bookId, RequestInfo.NetRequestCallback backCall) {
		// Like studyBookUnitList, but with a bookId. The ispic argument is not put into the
		// request.
		RequestInfo requestInfo = new RequestInfo(context, true,
				1, 0, "book/unitlistvideo", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.put("bookId", bookId);
		addIsToken(requestInfo);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getPayData(Context context, String bookId, int statues,
			boolean overTime, RequestInfo.NetRequestCallback backCall) {
		// "type" is sent only when statues is exactly 1. For 0 or any other value the key is left
		// out. overTime decides whether the bar is shown.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/bookbindinfo", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.put("bookId", bookId);
		if (statues == 1) {
			requestInfo.put("type", statues + "");
		}
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.isShowBar = overTime;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 读报模块接口
	 * 
	 * @param context
	 * @param isShow
	 * @param appId
	 * @param backCall
	 */
	public void getNewReadModuledisplay(Context context, boolean isShow,
			int appId, RequestInfo.NetRequestCallback backCall) {
		// Besides the addUid fields and istoken, the only parameter is the optional appId.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/moduledisplay", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		addUid(requestInfo);
		// An appId of 0 is omitted.
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		requestInfo.isShowBar = isShow;
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 读报书架请求
	 * 
	 * @param context
	 * @param showbar
	 * @param backCall
	 */
	public void getNewReadBookSelfData(Context context, boolean showbar,
			int appId, RequestInfo.NetRequestCallback backCall) {
		// The member id is sent under "id" here, while the book store request below uses
		// "memberId".
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/bookshelf", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addUid(requestInfo);
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		requestInfo.isShowBar = showbar;
		// For application "4096" the highlights flag is sent only when no appId is given. A
		// non-zero appId suppresses it, unlike the book store request, which always sends it for
		// that application.
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			if (appId == 0) {
				requestInfo.put("ishighlights", "1");
			}
		}
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 请求书城
	 * 
	 * @param context
	 * @param showbar
	 */
	public void getNewReadBookStoreData(Context context, boolean showbar,
			int appId, RequestInfo.NetRequestCallback backCall) {
		// The current member id goes under "memberId", followed by addUid, an optional appId and
		// the highlights flag.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/bookstore", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
		addUid(requestInfo);
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		requestInfo.isShowBar = showbar;
		// For application "4096" the highlights flag is sent regardless of appId.
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestInfo.put("ishighlights", "1");
		}
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getNewReadBookDetail(Context context, boolean ispull, int appId,
			String curriculumId, RequestInfo.NetRequestCallback backCall) {
		// The endpoint depends on the configured applicationId: "4096" or "9" use
		// picture/readlist, and any other value uses picture/readlisttemp. compareTo throws if the
		// configured applicationId is null.
		String requestUrl = "picture/readlisttemp";
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestUrl = "picture/readlist";
		} else if (ServerConfig.getInstance().applicationId.compareTo("9") == 0) {
			requestUrl = "picture/readlist";
		}

		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, requestUrl, "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		// An appId of 0 is omitted.
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addUid(requestInfo);
		requestInfo.put("curriculumId", curriculumId);
		requestInfo.isShowBar = ispull;
		// The highlights flag depends only on the configured applicationId. The appId argument
		// does not change it.
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestInfo.put("ishighlights", "1");
		}
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * Always targets picture/readlist, whatever the application, and otherwise sends the same keys
	 * as getNewReadBookDetail.
	 */
	public void getNewReadBookDetailOld(Context context, boolean ispull,
			int appId, String curriculumId, RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/readlist", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addUid(requestInfo);
		requestInfo.put("curriculumId", curriculumId);
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestInfo.put("ishighlights", "1");
		}
		requestInfo.isShowBar = ispull;
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 热门阅读
	 * 
	 * @param context
	 * @param isShow
	 * @param backCall
	 */
	public void getNewReadHotRead(Context context, boolean isShow, int appId,
			RequestInfo.NetRequestCallback backCall) {
		// Sends the member id, addUid fields, optional appId and the highlights flag for
		// application "4096".
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/hotread", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addUid(requestInfo);
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		requestInfo.isShowBar = isShow;
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestInfo.put("ishighlights", "1");
		}
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getNewReadLevelDetail(Context context, boolean ispull, int appId,
			String level, String curriculumId, RequestInfo.NetRequestCallback backCall) {
		// Uses the same per-application path choice as getNewReadBookDetail, and adds the caller's
		// level next to curriculumId.
		String requestUrl = "picture/readlisttemp";
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestUrl = "picture/readlist";
		} else if (ServerConfig.getInstance().applicationId.compareTo("9") == 0) {
			requestUrl = "picture/readlist";
		}

		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, requestUrl, "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addUid(requestInfo);
		requestInfo.put("level", level);
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		requestInfo.put("curriculumId", curriculumId);
		requestInfo.isShowBar = ispull;
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestInfo.put("ishighlights", "1");
		}
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getErrorHomeWorkList(Context context, boolean showbar,
			RequestInfo.NetRequestCallback backCall) {
		// Error-list request for Token's member. The caller's showbar decides whether the bar is
		// visible.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/errorlist", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
		addUid(requestInfo);
		requestInfo.isShowBar = showbar;
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 提交读句子成绩
	 */
	public void studyUploadReadSentenceScore(Context context,
			List<NewCourseModel> listUpload, boolean isCacheSave,
			boolean isShowProgress, RequestInfo.NetRequestCallback backCall) {
		// When CheckUtil reports the list empty, nothing is built or sent and backCall is never
		// called.
		if (!CheckUtil.isEmpty(listUpload)) {
			RequestInfo requestInfo = new RequestInfo(context, true,
					1, 0, "read/readlogsup",
					"加载中...", null, backCall);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObjfordata = new JSONObject();
			JSONObject jsonObjforMsg = new JSONObject();
			try {
				// Only entries whose studentId equals the first entry's are included; others are
				// silently dropped. For ids "7", "7", "9", two items are sent. A null studentId
				// throws and ends the loop in the catch below.
				for (int i = 0; i < listUpload.size(); i++) {
					// 判断是不是同一个学生
					if (listUpload.get(i).studentId
							.compareTo(listUpload.get(0).studentId) == 0) {
						JSONObject jsonfor = new JSONObject();
						jsonfor.put("id", listUpload.get(i).studentId);
						jsonfor.put("bookId", listUpload.get(i).bookId + "");
						jsonfor.put("unitId", listUpload.get(i).unitId + "");
						jsonfor.put("courseId", listUpload.get(i).courseId
								+ "");
						jsonfor.put("sentenceId",
								listUpload.get(i).curriculumId + "");
						// A score of zero or below is sent as zero, so -3 goes out as zero, while
						// a positive score is sent unchanged as text.
						jsonfor.put("score", (listUpload.get(i).score <= 0 ? 0
								: listUpload.get(i).score)
								+ "");
						jsonfor.put("listen", listUpload.get(i).listen + "");
						jsonfor.put("record", listUpload.get(i).record + "");
						jsonfor.put("created", listUpload.get(i).createTime
								+ "");

						// "path" is added only when the entry has a recording path. Entries
						// without one have no "path" key at all.
						if (!CheckUtil.isEmpty(listUpload.get(i).recordmp3)) {
							jsonfor.put("path", listUpload.get(i).recordmp3);
						}

						jsonArray.put(jsonfor);
					}
				}
				// istoken goes on the inner data object, not on requestInfo, so the flag travels
				// inside the JSON body.
				addIsToken(jsonObjfordata);
				jsonObjfordata.put("id", listUpload.get(0).studentId);
				jsonObjfordata.put("list", jsonArray);
				jsonObjforMsg.put("data", jsonObjfordata);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// put json
			requestInfo.putJson(jsonObjforMsg);
			requestInfo.isShowBar = false;
			NetRequest.getInstance().request(requestInfo);
		}
	}

	public void studyUploadSentenceScore(Context context,
			List<NewCourseModel> listUpload, RequestInfo.NetRequestCallback backCall) {
		if (!CheckUtil.isEmpty(listUpload)) {
			// Same filtering, clamping and body layout as the read-sentence upload, posted to
			// book/sentencelogsup. The istoken key is added after "id" here, which does not change
			// the resulting keys.
			RequestInfo requestInfo = new RequestInfo(context, true,
					1, 0, "book/sentencelogsup",
					"加载中...", null, backCall);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObjfordata = new JSONObject();
			JSONObject jsonObjforMsg = new JSONObject();
			try {
				for (int i = 0; i < listUpload.size(); i++) {

					// 判断是不是同一个学生
					if (listUpload.get(i).studentId
							.compareTo(listUpload.get(0).studentId) == 0) {
						JSONObject jsonfor = new JSONObject();
						jsonfor.put("id", listUpload.get(i).studentId);
						jsonfor.put("bookId", listUpload.get(i).bookId + "");
						jsonfor.put("unitId", listUpload.get(i).unitId + "");
						jsonfor.put("courseId", listUpload.get(i).courseId
								+ "");
						jsonfor.put("sentenceId",
								listUpload.get(i).curriculumId + "");
						jsonfor.put("score", (listUpload.get(i).score <= 0 ? 0
								: listUpload.get(i).score)
								+ "");
						jsonfor.put("listen", listUpload.get(i).listen + "");
						jsonfor.put("record", listUpload.get(i).record + "");
						jsonfor.put("created", listUpload.get(i).createTime
								+ "");
						// 添加录音路径
						if (!CheckUtil.isEmpty(listUpload.get(i).recordmp3)) {
							jsonfor.put("path", listUpload.get(i).recordmp3);
						}
						jsonArray.put(jsonfor);
					}
				}
				jsonObjfordata.put("id", listUpload.get(0).studentId);
				addIsToken(jsonObjfordata);
				jsonObjfordata.put("list", jsonArray);
				jsonObjforMsg.put("data", jsonObjfordata);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// put json
			requestInfo.putJson(jsonObjforMsg);
			requestInfo.isShowBar = false;
			NetRequest.getInstance().request(requestInfo);
		}
	}

	public void getZipDownloadUrl(Context context, int dataType,
			String unitId, String packageSource,
			RequestInfo.NetRequestCallback backCall) {
		String url = "book/download";
		// A dataType of 1 switches to exercise/uniturl and then sends only unitId plus addUid's
		// fields. Any other value uses book/download and also adds memberId, istoken and
		// packageSource.
		if (dataType == 1) {
			url = "exercise/uniturl";
		}

		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0,
				url, "加载中...", null, backCall);
		requestInfo.put("unitId", unitId);
		if (dataType != 1) {
			requestInfo.put("memberId",
					Token.getInstance().userMsgModel.id);
			addIsToken(requestInfo);
			requestInfo.put("packageSource", packageSource);
		}
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getZipDownloadUrlReads(Context context, String memberId,
			String bookid, boolean issupport,
			RequestInfo.NetRequestCallback backCall) {
		// packageSource is always "1" here, and "supportencrypt"="1" is added only when issupport
		// is true. Member id and book id are taken from the arguments rather than from Token.
		String url = "read/bookdownload";
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, url, "加载中...", null, backCall);
		requestInfo.put("bookId", bookid);
		requestInfo.put("memberId", memberId);
		if (issupport) {
			requestInfo.put("supportencrypt", "1");
		}
		addIsToken(requestInfo);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);

		requestInfo.put("packageSource", "1");
		NetRequest.getInstance().request(requestInfo);
	}

	public void getZipDownloadUrlRead(Context context, String memberId,
			String bookid, String isStoreDownLoad,
			String supportEncrypt, String isSupportWord,
			RequestInfo.NetRequestCallback backCall) {
		String url = "read/bookdownload";
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, url, "加载中...", null, backCall);
		requestInfo.put("bookId", bookid);
		requestInfo.put("memberId", memberId);
		// picType follows from the two flags, both of which must be non-null. Word "2" with
		// encrypt "2" gives "0"; word "1" with encrypt "2" gives "2". Encrypt "1" gives "0" with
		// word "1" and "1" with any other word value. Every other pairing falls back to "0".
		if (isSupportWord.compareTo("2") == 0
				&& supportEncrypt.compareTo("2") == 0) {
			requestInfo.put("picType", "0");
		} else if (isSupportWord.compareTo("1") == 0
				&& supportEncrypt.compareTo("2") == 0) {
			requestInfo.put("picType", "2");
		} else if (supportEncrypt.compareTo("1") == 0) {
			if (isSupportWord.compareTo("1") == 0) {
				requestInfo.put("picType", "0");
			} else {
				requestInfo.put("picType", "1");
			}
		} else {
			requestInfo.put("picType", "0");
		}
		addIsToken(requestInfo);
		addUid(requestInfo);
		// The caller's isStoreDownLoad value is passed through unchanged as packageSource.
		requestInfo.put("packageSource", isStoreDownLoad);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getZipDownloadUrlMusic(Context context, String packageid,
			String bookId, String nextypkg, RequestInfo.NetRequestCallback backCall) {
		// Only bookId and the configured applicationId are put into the request.
		String url = "listen/mp3url";
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, url, "加载中...", null, backCall);
		requestInfo.put("bookId", bookId);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		NetRequest.getInstance().request(requestInfo);
	}

	public void getPlayList(Context context, String bookId,
			RequestInfo.NetRequestCallback backCall) {
		// Sends the same two keys as getZipDownloadUrlMusic, but to listen/mp3list and with the
		// bar hidden.
		String url = "listen/mp3list";
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, url, "加载中...", null, backCall);
		requestInfo.put("bookId", bookId);
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 获取上传凭证
	 * 
	 * @param context
	 * @param uploadfile
	 * @param backCall
	 */
	public void getUploadToken(Context context, String uploadfile,
			RequestInfo.NetRequestCallback backCall) {
		// "file" is sent only when uploadfile is non-empty. Otherwise the request goes out with no
		// parameters of its own.
		String url = "book/askfortoken";
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, url, "加载中...", null, backCall);
		requestInfo.isShowBar = false;
		if (!CheckUtil.isEmpty(uploadfile)) {
			requestInfo.put("file", uploadfile);
		}
		NetRequest.getInstance().request(requestInfo);
	}


	/**
	 *
	 * 测试习题库单元列表
	 */
	public void getPracticeUnitList(Context context,
									RequestInfo.NetRequestCallback backCall) {
		// Sends only Token's member id and the optional istoken flag.
		String url = "exercise/unitlist";
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, url, "加载中...", null, backCall);
		requestInfo.put("id",
				Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 *
	 * 测试习题库发送做题记录
	 */
	public void postPracticeLoginfoUnitList(Context context,
											List<PracticeQuestionXML> listUpload,
											RequestInfo.NetRequestCallback backCall) {
		// Follows the same filter-by-first-student, clamp-score and optional-path rules as the
		// sentence uploads. Each item also carries questionId (the entry's id), type and the
		// chosen answer.
		if (!CheckUtil.isEmpty(listUpload)) {
			RequestInfo requestInfo = new RequestInfo(context, true,
					1, 0,
					"exercise/logquestionup", "加载中...", null, backCall);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObjfordata = new JSONObject();
			JSONObject jsonObjforMsg = new JSONObject();
			try {
				for (int i = 0; i < listUpload.size(); i++) {

					// 判断是不是同一个学生
					if (listUpload.get(i).studentId
							.compareTo(listUpload.get(0).studentId) == 0) {
						JSONObject jsonfor = new JSONObject();
						jsonfor.put("id", listUpload.get(i).studentId);
						jsonfor.put("bookId", listUpload.get(i).bookId + "");
						jsonfor.put("unitId", listUpload.get(i).unitId + "");
						jsonfor.put("courseId", listUpload.get(i).courseId + "");
						jsonfor.put("sentenceId", listUpload.get(i).sentenceId
								+ "");
						jsonfor.put("questionId", listUpload.get(i).id);
						jsonfor.put("type", listUpload.get(i).type);
						jsonfor.put("score", (listUpload.get(i).score <= 0 ? 0
								: listUpload.get(i).score)
								+ "");
						jsonfor.put("record", listUpload.get(i).record + "");
						jsonfor.put("answer", listUpload.get(i).chooseAnswer
								+ "");
						jsonfor.put("created", listUpload.get(i).createTime
								+ "");
						// startTime and created are both filled from createTime, so the two always
						// match.
						jsonfor.put("startTime",
								listUpload.get(i).createTime + "");

						// 添加录音路径
						if (!CheckUtil.isEmpty(listUpload.get(i).recordmp3)) {
							jsonfor.put("path", listUpload.get(i).recordmp3);
						}

						jsonArray.put(jsonfor);
					}

				}
				addIsToken(jsonObjfordata);
				jsonObjfordata.put("id", listUpload.get(0).studentId);
				jsonObjfordata.put("list", jsonArray);
				jsonObjforMsg.put("data", jsonObjfordata);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// put json
			requestInfo.putJson(jsonObjforMsg);
			requestInfo.isShowBar = false;
			NetRequest.getInstance().request(requestInfo);
		}
	}

	public void getwxpaypayseq(Activity from, int statues, String bookId,
			String url, RequestInfo.NetRequestCallback backCall) {
		// The endpoint path is whatever url the caller passes. "type" is added only when statues
		// is 1, as in getPayData.
		RequestInfo requestInfo = new RequestInfo(from, true,
				0, 0, url, "支付...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.isShowBar = true;
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("bookId", bookId);
		if (statues == 1) {
			requestInfo.put("type", statues + "");
		}

		NetRequest.getInstance().request(requestInfo);
	}

	public void getalipaypayseq(Activity from, int statues, String bookId,
			String url, RequestInfo.NetRequestCallback backCall) {
		// Fixed to pay/alipaynew; the url argument is not used in building the request. The member
		// id goes under "memberId" instead of "id".
		RequestInfo requestInfo = new RequestInfo(from, true,
				0, 0, "pay/alipaynew", "支付...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
		requestInfo.isShowBar = true;
		requestInfo.put("applicationId",
				ServerConfig.getInstance().applicationId);
		requestInfo.put("bookId", bookId);
		if (statues == 1) {
			requestInfo.put("type", statues + "");
		}

		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 下载指定文件
	 * 
	 * @param context
	 * @param fileslist
	 * @param backCall
	 */
	public void downLoadResourceFileList(Context context,
			List<FileListModel> fileslist,
			RequestInfo.NetRequestCallback backCall) {
		// A list that CheckUtil reports empty sends nothing. Otherwise all files go out as one
		// FileLoadInfo through downLoadFileList, with no bar.
		if (!CheckUtil.isEmpty(fileslist)) {
			FileLoadInfo loadInfo = new FileLoadInfo(context, fileslist,
					backCall);
			loadInfo.isShowBar = false;
			NetRequest.getInstance().downLoadFileList(loadInfo);
		}
	}

	/**
	 * 获取作业列表
	 * 
	 * @param context
	 * @param showbar
	 * @param backCall
	 */
	public void getHomeWorkList(Activity context, boolean showbar,
			RequestInfo.NetRequestCallback backCall) {
		// Sends the task list request for Token's member; showbar controls the bar.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/tasklist", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
		requestInfo.isShowBar = showbar;
		addIsToken(requestInfo);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);

	}

	public void getHomeWorkQuestionList(Activity context, boolean showbar,
			boolean iswrong, String taskId, String studentId,
			RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/subjectlist", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		// The member id here is the studentId argument, not Token's, so another student's
		// questions can be requested.
		requestInfo.put("memberId", studentId);
		requestInfo.isShowBar = showbar;
		requestInfo.put("taskId", taskId);
		addIsToken(requestInfo);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 提交作业
	 * 
	 * @param context
	 * @param listdata
	 * @param backCall
	 */
	public void putHomeWorkQuestionList(Activity context,
			List<BigQuestion> listdata, RequestInfo.NetRequestCallback backCall) {
		// An empty list returns without sending. Otherwise every small question of each big
		// question belonging to the first big question's student becomes one flat item in "list".
		if (!CheckUtil.isEmpty(listdata)) {
			RequestInfo requestInfo = new RequestInfo(context, true,
					1, 0, "task/taskupload",
					"加载中...", Token.getInstance().getPubRequestInfo(), backCall);

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObjfordata = new JSONObject();
			JSONObject jsonObjforMsg = new JSONObject();
			try {
				for (BigQuestion bigQuestion : listdata) {
					if (bigQuestion.studentId
							.compareTo(listdata.get(0).studentId) == 0) {

						for (SmallQuestion small_question : bigQuestion
								.getSmallQuestions()) {
							JSONObject jsonfor = new JSONObject();
							jsonfor.put("memberId",
									small_question.getStudentId());
							jsonfor.put("task_id",
									small_question.getQuestion_id());
							jsonfor.put("test_id", small_question.getSmallid());
							// For big questions of type "4" the stored istrue value is sent as is.
							// For any other type, getisRight is mapped to 1 for true and 0 for
							// false.
							if (bigQuestion.getType().compareTo("4") == 0) {
								jsonfor.put("istrue",
										small_question.getIstrue());
							} else {
								jsonfor.put(
										"istrue",
										small_question.getisRight() ? 1 : 0);
							}
							jsonfor.put("answer",
									small_question.getUseranswer());

							jsonArray.put(jsonfor);
						}
					}

				}
				// The body's task_id and id both come from the first big question. If the loop
				// throws partway, the request is still sent with whatever was built.
				addIsToken(jsonObjfordata);
				jsonObjfordata.put("task_id", listdata.get(0).getTaskid());
				jsonObjfordata.put("id", listdata.get(0).getStudentId());
				jsonObjfordata.put("list", jsonArray);
				jsonObjfordata.put("applicationId",
						ServerConfig.getInstance().applicationId);
				jsonObjforMsg.put("data", jsonObjfordata);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// put json
			requestInfo.putJson(jsonObjforMsg);
			requestInfo.isShowBar = true;
			// istoken is added to requestInfo as well as inside the JSON body, so when enabled it
			// appears in both places.
			addIsToken(requestInfo);
			NetRequest.getInstance().request(requestInfo);
		}
	}

	public void putWrongHomeWorkQuestionList(Activity context,
			List<BigQuestion> listdata, RequestInfo.NetRequestCallback backCall) {
		if (!CheckUtil.isEmpty(listdata)) {
			// Same body as putHomeWorkQuestionList, except that each item also carries
			// temp_task_id from its big question's task id. It is posted to task/errorupload.
			RequestInfo requestInfo = new RequestInfo(context, true,
					1, 0, "task/errorupload",
					"加载中...", Token.getInstance().getPubRequestInfo(), backCall);

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObjfordata = new JSONObject();
			JSONObject jsonObjforMsg = new JSONObject();
			try {
				for (BigQuestion bigQuestion : listdata) {
					if (bigQuestion.studentId
							.compareTo(listdata.get(0).studentId) == 0) {

						for (SmallQuestion small_question : bigQuestion
								.getSmallQuestions()) {
							JSONObject jsonfor = new JSONObject();
							jsonfor.put("memberId",
									small_question.getStudentId());
							jsonfor.put("task_id",
									small_question.getQuestion_id());
							jsonfor.put("test_id", small_question.getSmallid());
							jsonfor.put("temp_task_id", bigQuestion.getTaskid());
							if (bigQuestion.getType().compareTo("4") == 0) {
								jsonfor.put("istrue",
										small_question.getIstrue());
							} else {
								jsonfor.put(
										"istrue",
										small_question.getisRight() ? 1 : 0);
							}
							jsonfor.put("answer",
									small_question.getUseranswer());

							jsonArray.put(jsonfor);
						}
					}

				}
				addIsToken(jsonObjfordata);
				jsonObjfordata.put("task_id", listdata.get(0).getTaskid());
				jsonObjfordata.put("id", listdata.get(0).getStudentId());
				jsonObjfordata.put("list", jsonArray);
				jsonObjfordata.put("applicationId",
						ServerConfig.getInstance().applicationId);
				jsonObjforMsg.put("data", jsonObjfordata);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// put json
			requestInfo.putJson(jsonObjforMsg);
			requestInfo.isShowBar = true;
			addIsToken(requestInfo);
			NetRequest.getInstance().request(requestInfo);
		}
	}

	public void HomeWorkBookList(Context context, boolean ishow,
			String curriculumId, RequestInfo.NetRequestCallback backCall) {
		// The curriculumId argument is sent under the "id" key, not under "curriculumId".
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/curlist", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		addUid(requestInfo);
		requestInfo.put("id", curriculumId);
		requestInfo.isShowBar = ishow;
		NetRequest.getInstance().request(requestInfo);
	}


	/**
	 * 获取分享信息
	 *
	 * @param context
	 * @param backCall
	 */
	public void getReadbookShareData(Context context, String bookId, int appId,
			RequestInfo.NetRequestCallback backCall) {
		// Sends addUid's fields, the member id, bookId, an optional appId and istoken, with the
		// bar shown.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/shareinfo", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		addUid(requestInfo);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.isShowBar = true;
		requestInfo.put("bookId", bookId);
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}


	/**
	 * Same endpoint and keys as getHomeWorkList. addUid runs before addIsToken here, which leaves
	 * the same parameters.
	 */
	public void getNewHomeWorkList(Activity context, boolean showbar,
			RequestInfo.NetRequestCallback backCall) {
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/tasklist", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
		requestInfo.isShowBar = showbar;
		addUid(requestInfo);
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 获取作业书籍
	 * 
	 * @param context
	 * @param backCall
	 */
	public void HomeWorkBook(Context context,
			RequestInfo.NetRequestCallback backCall) {
		// Returns without sending when no member id is known, so backCall is never invoked.
		if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
			return;
		}
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/curchoosed", "加载  中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		addUid(requestInfo);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);

	}

	public void HomeWorkChooseBook(Activity context,
			String curriculumid, RequestInfo.NetRequestCallback backCall) {
		// Records the chosen curriculum id for Token's member with the bar hidden.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/curselect", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		addUid(requestInfo);
		requestInfo.put("curriculumId", curriculumid);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

	public void ReadRelateList(Activity context, String bookId, int appId,
			RequestInfo.NetRequestCallback backCall) {
		// Sends the highlights flag for application "4096", then istoken, the addUid fields,
		// bookId and an optional appId.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/relatelist", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		requestInfo.isShowBar = false;
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestInfo.put("ishighlights", "1");
		}
		addIsToken(requestInfo);
		addUid(requestInfo);
		requestInfo.put("bookId", bookId);
		// A zero appId is left out.
		if (appId != 0) {
			requestInfo.put("appId", String.valueOf(appId));
		}
		NetRequest.getInstance().request(requestInfo);
	}

	public void ReadReadList(Activity context, String curriculumid,
			RequestInfo.NetRequestCallback backCall) {
		// Sends "type"="0" and a curriculumId, plus the highlights flag for application "4096".
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "picture/readlist", "加载中...", null,
				backCall);
		requestInfo.put("id", Token.getInstance().userMsgModel.id);
		addIsToken(requestInfo);
		addUid(requestInfo);
		requestInfo.put("type", "0");
		requestInfo.put("curriculumId", "11");
		if (ServerConfig.getInstance().applicationId.compareTo("4096") == 0) {
			requestInfo.put("ishighlights", "1");
		}
		NetRequest.getInstance().request(requestInfo);
	}

	/**
	 * 单元作业测试列表
	 * 
	 * @param context
	 * @param studentID
	 * @param backCall
	 */
	public void getBookHomeWorkList(Activity context, String studentID,
			RequestInfo.NetRequestCallback backCall) {
		// The student id comes from the argument and is sent as memberId. This overload leaves
		// isShowBar at its default.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/testunitlist", "加载中...", null,
				backCall);
		requestInfo.put("memberId", studentID);
		addIsToken(requestInfo);
		addUid(requestInfo);
		NetRequest.getInstance().request(requestInfo);

	}

	/**
	 * 获取 单元作业测试列表
	 * 
	 * @param context
	 * @param ispull
	 * @param studentID
	 * @param backCall
	 */
	public void getBookHomeWorkList(Activity context, boolean ispull,
			String studentID, RequestInfo.NetRequestCallback backCall) {
		// Same request as the overload above, except that ispull sets isShowBar.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "task/testunitlist", "加载中...", null,
				backCall);
		requestInfo.put("memberId", studentID);
		addIsToken(requestInfo);
		addUid(requestInfo);
		requestInfo.isShowBar = ispull;
		NetRequest.getInstance().request(requestInfo);

	}

	public void saveReadSpeak(Context context, String memberid, String bookid,
			String unitId, String openTime, String closeTime, String percent,
			RequestInfo.NetRequestCallback backCall) {
		// unitId is added only when non-empty. The member id goes under both "memberId" and "id".
		// Appending "" to the time and percent strings turns a null into the literal text "null".
		RequestInfo requestInfo = new RequestInfo(context, false,
				0, 0, "textbook/listen-speak", "加载中...",
				null, backCall);
		requestInfo.put("bookId", bookid);
		if (!CheckUtil.isEmpty(unitId)) {
			requestInfo.put("unitId", unitId);
		}
		requestInfo.put("memberId", memberid);
		requestInfo.put("id", memberid);
		requestInfo.put("openTime", openTime + "");
		requestInfo.put("closeTime", closeTime + "");
		requestInfo.put("percent", percent + "");
		requestInfo.isShowBar = false;
		addIsToken(requestInfo);
		NetRequest.getInstance().request(requestInfo);
	}
	
	/**
	 * 点读报-获取有点读音频的单元课文信息列表
	 * 
	 */
	public void getPointReadUnit(Context context, String bookid,
			RequestInfo.NetRequestCallback backCall) {
		// memberId and id are sent only when Token holds a non-empty member id, so logged-out
		// users can still request the unit list with just the addUid fields and bookId.
		RequestInfo requestInfo = new RequestInfo(context, true,
				0, 0, "book/unitlistclickread", "加载中...",
				Token.getInstance().getPubRequestInfo(), backCall);
		if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
			requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
			requestInfo.put("id", Token.getInstance().userMsgModel.id);
		}
		
		addUid(requestInfo);
		requestInfo.put("bookId", bookid);
		requestInfo.isShowBar = false;
		NetRequest.getInstance().request(requestInfo);
	}

}
