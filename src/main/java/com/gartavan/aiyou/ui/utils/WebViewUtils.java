/*
 * Builds web page addresses and opens them in PublicWebModuleActivity. getLoadUrlByType and
 * getHelpUrlByType turn a number into a URL, some of which carry the logged-in user's id.
 * startForwardWebviewByType maps a WebViewType to a title and one of those URLs, then passes both
 * in a Bundle. User-specific URLs read LoginUserSession each time they are built, so they reflect
 * whoever is logged in at that moment.
 */
package com.gartavan.aiyou.ui.utils;

import android.app.Activity;
import android.os.Bundle;

import com.prirabex.voicegames.voip.ImSession;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.activity.setting.PublicWebModuleActivity;

public class WebViewUtils {

	/*
	 * wenview的来源
	 */
	public enum WebViewType {

		/**
		 * Each constant needs a case in startForwardWebviewByType. A constant with no case leaves
		 * the URL empty, and nothing is opened.
		 */
		HELP, RANK_LIST, JiFen, GongLue, ADV_CENTER,TuHao,MeiLi,Get_COINT,
	}

	/**
	 * 获取HTML的跳转URL
	 */
	public static String getLoadUrlByType(int type) {

		// Types outside 0 to 6 leave this empty, which startForwardWebviewByType treats as nothing
		// to open.
		String url = "";
		switch (type) {
		case 0:
			url = "http://www.portal.example/";
			break;
		case 1:
			url = "http://site.voicechat.example/tv?id=" + LoginUserSession.getInstance().getUserId();
			break;
		case 2:
			url = "http://site.voicechat.example/page/tv.html";
			break;
		case 3:
			url = "http://site.voicechat.example/page/rank.html";
			break;
		case 4:
			url = "http://site.voicechat.example/page/tips.html";
			break;
		case 5:
			// The mkey parameter is Md5UserMall applied to the user id as a string, and it is sent
			// next to that same id as mid.
			String key = ImSession.GetInstance().Md5UserMall("" + LoginUserSession.getInstance().getUserId());
			url = "http://site.voicechat.example/mall?mid=" + LoginUserSession.getInstance().getUserId() + "&mkey="
					+ key;
			break;
		case 6:

			url = "http://site.voicechat.example/adv?id=" + LoginUserSession.getInstance().getUserId();
			break;
		}

		return url;
	}

	/**
	 * 通过帮助内容的类型，获取不同的请求地址
	 */
	public static String getHelpUrlByType(int type) {

		// Every result is the help page followed by a fragment mark. Types 0 to 5 append h0 to h5;
		// any other type leaves the URL ending in a bare "#".
		String url = "http://site.voicechat.example/page/als_help.html" + "#";
		switch (type) {
		case 0:
			url += "h0";
			break;
		case 1:
			url += "h1";
			break;
		case 2:
			url += "h2";
			break;
		case 3:
			url += "h3";
			break;
		case 4:
			url += "h4";
			break;
		case 5:
			url += "h5";
			break;
		}
		return url;

	}

	/**
	 * 启动webview,不同的界面访问
	 */
	public static void startForwardWebviewByType(Activity activity, WebViewType type) {

		String titelWebView = "";
		String urlWebView = "";
		switch (type) {
		case HELP:// 帮助
			titelWebView = "用户帮助";
			// -1 matches no case in getHelpUrlByType, so HELP opens the help page with an empty
			// fragment.
			urlWebView = getHelpUrlByType(-1);
			break;
		case RANK_LIST:
			titelWebView = "排行榜";
			urlWebView = getLoadUrlByType(3);
			break;
		case JiFen:
			titelWebView = "积分兑换";
			urlWebView = getLoadUrlByType(5);
			break;
		case GongLue:
			titelWebView = "赚钱攻略";
			urlWebView = getLoadUrlByType(4);
			break;
		case ADV_CENTER:
			titelWebView = "广告中心";
			urlWebView = getLoadUrlByType(6);
			break;
		case TuHao:
			titelWebView = "用户帮助";
			urlWebView = getHelpUrlByType(4);
			break;
		case MeiLi:
			titelWebView = "用户帮助";
			urlWebView = getHelpUrlByType(3);
			break;
		case Get_COINT:
			titelWebView = "获取金币";
			urlWebView = getHelpUrlByType(0);
			break;
		default:
			break;

		}

		// The URL is empty only when the type matched no case above, and then no activity starts.
		if (StringUtils.stringEmpty(urlWebView)) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("viewFrom", 3);
		bundle.putString("title_name", titelWebView);
		bundle.putString("url_path", urlWebView);
		AppUtils.startForwardActivity(activity, PublicWebModuleActivity.class, false, bundle, true);

	}
}
