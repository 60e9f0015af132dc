/*
 * Holds app-wide session state in one lazily created instance: the constructor reads the app
 * version, the first-load flag and the saved user token, and builds the user model. Other code
 * reads these fields to build request parameters and web links. The link builders append memberId
 * and applicationId and then optional parameters, in a fixed order. The user id is read through
 * getInstance() rather than this, so the links always use the shared instance's user model. Login
 * state comes from that model's id, and quitLogin clears the persisted token and replaces the
 * model.
 */
package com.nordaza.code.net;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.AndroidUtils;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class Token extends BaseModel
{
	/** 服务器地址 */
	public static final String SERVER_URL = "";

	/** Token */
	private static Token token;

	/** 基本参数 */
	public static Map<String, String> pubRequestInfo = new HashMap<String, String>();

	/** umeng参数 */
	public String[] umengKeyMsg =
	{ "", "", "", "", "", "" };

	/** 版本号 */
	public String version = "";
	/** appType */
	public String appType = "Android";

	/** 第一次加载APP */
	public boolean isFirstLoad = false;

	/** 用户信息 */
	public UserMsgModel userMsgModel = null;

	/** 用户token */
	public String userToken = "";

	private Token()
	{
		// Called before appContext is read on the next line; its return value is discarded.
		KutingshuoLibrary.getInstance();

		version = AndroidUtils.getAppVersionCode(KutingshuoLibrary.appContext);
		// The default is true, so a missing key, as on a fresh install, counts as a first load.
		isFirstLoad = PreferencesUtil.getPreferences("IS_FIRST_LOAD", true);
		// This is empty when no token was saved, which is the same value quitLogin writes back.
		userToken = PreferencesUtil.getPreferences("USER_TOKEN_LOGIN", "");
		userMsgModel = new UserMsgModel(true);
	}

	/** 单例Token */
	public synchronized static Token getInstance()
	{
		// getInstance is synchronized, so two threads making the first call still create only one
		// Token.
		if (token == null)
		{
			token = new Token();
		}
		return token;
	}

	/**
	 * 读取对象
	 */
	public void readToken()
	{

	}

	/**
	 * 保存类
	 */
	public void saveToken()
	{
	}

	/**
	 * 获取基本参数
	 * 
	 * @return
	 */
	public Map<String, String> getPubRequestInfo()
	{
		// Each call gets a new map, so the check below always passes and it holds just version and
		// appType. A request puts its own parameters into it while an earlier one may still be
		// sending its map.
		pubRequestInfo = new HashMap<String, String>();
		if (CheckUtil.isEmpty(pubRequestInfo))
		{
			pubRequestInfo.put("version", version);
			pubRequestInfo.put("appType", appType);
		}
		return pubRequestInfo;
	}

	/**
	 * 得到统一的分享信息
	 * 
	 * @param shareContent
	 * @return
	 */
	public static String addBaseShareInfo(String shareContent, int shareType)
	{
		String getShareContent = shareContent;
		// Always starts the query with "?", for example "page" becomes
		// "page?memberId=5&applicationId=A", and then "&type=1" when shareType is 1.
		getShareContent += "?memberId=" + Token.getInstance().userMsgModel.id + "&applicationId=" + ServerConfig.getInstance().applicationId;
		if(!CheckUtil.isEmpty(shareType))
		{
			getShareContent += "&type="+shareType;
		}
		return getShareContent;
	}

	/**
	 * 设置首页死框的链接
	 * 
	 * @param shareContent
	 * @param type
	 * @return
	 */
	public String setBannerOrShareInfo(String shareContent, int type, String bookId, String id)
	{
		String bulletinContent = shareContent;
		// The parameters are appended in this order: memberId, applicationId, type, bookId, and
		// then id under the name activityId, each optional one only when non-empty.
		bulletinContent += "?memberId=" + Token.getInstance().userMsgModel.id + "&applicationId=" + ServerConfig.getInstance().applicationId;
		if (!CheckUtil.isEmpty(type))
		{
			bulletinContent += "&type=" + type;
		}
		if (!CheckUtil.isEmpty(bookId))
		{
			bulletinContent += "&bookId=" + bookId;
		}
		if (!CheckUtil.isEmpty(id))
		{
			bulletinContent += "&activityId=" + id;
		}
		return bulletinContent;
	}
	
	/**
	 * 给分享内容添加产品id
	 * @param shareType 
	 * @param shareContent
	 * @param type 
	 * @param bookId 
	 * @param unitid 
	 * @param score 
	 * @return
	 */
	public String addShareInfo(int shareType, String shareContent, int type, String bookId, String unitid, String score)
	{
		String getShareContent = shareContent;
		// Picks the separator. If the content is "p?x=1" it becomes "p?x=1&memberId=…", and if it
		// is "p" it becomes "p?memberId=…". shareContent must not be null.
		if (shareContent.indexOf("?") > -1)
		{
			getShareContent += "&memberId=" + Token.getInstance().userMsgModel.id + "&applicationId=" + ServerConfig.getInstance().applicationId;
		}
		else
		{
			getShareContent += "?memberId=" + Token.getInstance().userMsgModel.id + "&applicationId=" + ServerConfig.getInstance().applicationId;
		}
		if (!CheckUtil.isEmpty(type))
		{
			getShareContent += "&type=" + type;
		}
		if(!CheckUtil.isEmpty(bookId))
		{
			getShareContent += "&bookId="+bookId;
		}
		// unitid is sent as shareId when shareType is 1, as courseId when it is 0, and dropped for
		// any other shareType.
		if(shareType==1)
		{
			if(!CheckUtil.isEmpty(unitid))
			{
				getShareContent += "&shareId="+unitid;
			}
		}
		else if(shareType==0)
		{
			if(!CheckUtil.isEmpty(unitid))
			{
				getShareContent += "&courseId="+unitid;
			}
		}
		// score is appended unless it is exactly "-1". Calling compareTo on the literal throws a
		// NullPointerException when score is null.
		if("-1".compareTo(score)!=0)
		{
			getShareContent += "&score="+score;
		}
		return getShareContent;
	}
	
	/**
	 * 听说界面
	 * @param shareContent
	 * @param unitid
	 * @return
	 */
	public String addListenShareInfo(String shareContent, String unitid)
	{
		String getShareContent = shareContent;
		
		// The bookId comes from NetBookModel's listen book and not from a parameter; unitId is
		// then added only when non-empty.
		getShareContent += "?memberId=" + Token.getInstance().userMsgModel.id + "&applicationId=" + ServerConfig.getInstance().applicationId+"&bookId="+NetBookModel.getListenBookId();
		
		if(!CheckUtil.isEmpty(unitid))
		{
			getShareContent += "&unitId="+unitid;
		}
		return getShareContent;
	}

	/**
	 * 得到WEB中的公公参数
	 * 
	 * @param shareContent
	 * @return
	 */
	public String getWebPubInfo(String shareContent)
	{
		// Adds version and appType as the first query parameters, starting with "?".
		String getShareContent = shareContent;
		if (CheckUtil.isEmpty(token))
		{
			getShareContent += "?version=" + version + "&appType=" + appType;
		}
		else
		{
			getShareContent += "?version=" + version + "&appType=" + appType;
		}
		return getShareContent;
	}

	/**
	 * 保存umeng登录数据
	 */
	public void putUmengKeyValue(String[] umengKeyMsg)
	{
		// Stores the caller's array itself, so later changes the caller makes are seen here. Slot
		// 3 is where the deToken is kept.
		this.umengKeyMsg = umengKeyMsg;
	}

	/**
	 * 保存umengdeToken
	 * 
	 * @param deToken
	 */
	public void putUmengDeToken(String deToken)
	{
		// Writes into whichever array is current, so a later putUmengKeyValue replaces this value.
		umengKeyMsg[3] = deToken;
	}

	/**
	 * 获取umengdeToken
	 */
	public String getUmengDeToken()
	{
		// Returns "" rather than an empty or missing value, so callers always get a non-null
		// string.
		return CheckUtil.isEmpty(umengKeyMsg[3]) ? "" : umengKeyMsg[3];
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @return
	 */
	public boolean isUserLogin()
	{
		// Login is judged by the user model's id, not by userToken.
		return !(CheckUtil.isEmpty(userMsgModel.id));
	}

	/**
	 * 退出登录
	 * 
	 * @return
	 */
	public boolean quitLogin()
	{
		// The token is cleared both in memory and in preferences before a fresh user model
		// replaces the old one and is saved with putUserMsg.
		userToken = "";
		PreferencesUtil.putPreferences("USER_TOKEN_LOGIN", userToken);
		userMsgModel = new UserMsgModel();
		userMsgModel.putUserMsg();
		return true;
	}

	/**
	 * 判断是否是教师
	 * 
	 * @param userMsgModel
	 * @return
	 */
	public static boolean checkIsTeacher(UserMsgModel userMsgModel)
	{
		// A type of "2" marks a teacher. The empty checks run first, so getType is compared only
		// when both the model and its type are present.
		return (!CheckUtil.isEmpty(userMsgModel) && (!CheckUtil.isEmpty(userMsgModel.getType()) && userMsgModel.getType().compareTo("2") == 0)) ? true : false;
	}
}
