/*
 * Maps a page type code to a fixed web page URL through one shared instance. For types 0 to 3 the
 * URL also depends on ServerConfig's applicationId; type 4 and unknown types get fixed URLs.
 */
package com.nordaza.code.net;

import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.util.CheckUtil;

public class WebViewPage
{

	private static WebViewPage webViewPage = null;

	private WebViewPage()
	{
	}

	public synchronized static WebViewPage getInstance()
	{
		if (CheckUtil.isEmpty(webViewPage))
		{
			webViewPage = new WebViewPage();
		}
		return webViewPage;
	}

	public String getWebUrl(int type)
	{
		String url = "";
		switch (type)
		{
			case 0:// 关于页面
			{
				// Switching on a String throws a NullPointerException if applicationId is null.
				switch (ServerConfig.getInstance().applicationId)
				{
					case "4096":
						url = "http://events.site.example/all/bj-about.html";
						break;
					// "8192" falls through to default, so it shares a URL with any unrecognised
					// id.
					case "8192":
					default:
						url = "http://events.site.example/all/xbz-about.html";
						break;
				}
				break;
			}
			case 1:// 协议
			{
				switch (ServerConfig.getInstance().applicationId)
				{
					case "4096":
						url = "http://events.site.example/all/policy.html";
						break;
					case "8192":
					default:
						url = "http://events.site.example/all/xbz-policy.html";
						break;
				}
				break;
			}
			case 2:// 常见问题
			{
				switch (ServerConfig.getInstance().applicationId)
				{
					case "4096":
						url = "http://events.site.example/all/bj-problem.html";
						break;
					case "8192":
					default:
						url = "http://events.site.example/all/xbz-problem.html";
						break;
				}
				break;
			}
			case 3:// 新手指南
			{
				switch (ServerConfig.getInstance().applicationId)
				{
					case "4096":
						url = "http://www.site.example/guide-bj.html";
						break;
					// Unlike types 0 to 2, the guide gives "8192" its own page, so unrecognised
					// ids get a third URL.
					case "8192":
						url = "http://www.site.example/guide-xbz.html";
						break;
					default:
						url = "http://www.site.example/guide-xbz-grade1.html";
						break;
				}
				break;
			}
			case 4:
			{
				url = "http://events.site.example/all/kts_policy.html";// 协议页面
				break;
			}
			default:
				// Any type outside 0 to 4 falls back to this address.
				url = "http://www.app.example/";
				break;
		}
		return url;
	}
}
