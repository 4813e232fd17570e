package com.gartavan.aiyou.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：WebView顾名思义也是用来加载web资源的
 */
public class PublicWebModuleActivity extends BaseActivity {

	private CustomTitleBar titleBar;
	private WebView webView;
	private int viewFrom = 0;
	public String titleName;
	public String loadUrl;
	public boolean isWxPay = false;
	public static final String VIEW_FROME = "viewFrom";
	public static final String TITLE_NAME = "title_name";
	public static final String URL_PATH = "url_path";
	public static final String WX_PAY = "is_wx_pay";

	@Override
	public int getContentViewLayoutId() {
		return R.layout.public_module_layout;
	}

	@Override
	public void initViewsUIController() {
		// viewFrom defaults to 0, which matches no case in the switch of initViewsAndListeners, so
		// no page is loaded unless the caller passes 1 or 3.
		viewFrom = getIntent().getIntExtra(VIEW_FROME, 0);
		titleName = getIntent().getStringExtra(TITLE_NAME);
		loadUrl = getIntent().getStringExtra(URL_PATH);
		isWxPay = getIntent().getBooleanExtra(WX_PAY, false);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitleRightIcon(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 0)
				{
					// Event 0 is the back action: it steps back in the page history only while
					// currentStep records a link followed here, otherwise it closes the page.
					// Event 1, the close icon, always closes.
					if (currentStep > 0 && webView.canGoBack()) {
						currentStep--;
						updateTitleCloseButtonState();
						webView.goBack();
					} else {
						finish();
					}
				} else if (eventModel == 1)
				{
					finish();// 关闭
				}
			}
		}, R.drawable.btn_title_close_bg);
		// 右侧icon隐藏
		titleBar.setShowBackTitleRightIconState(false);
		// 浏览器控件
		webView = (WebView) findViewById(R.id.my_webView);
		// 获得焦点
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		// 设置支持js
		webSettings.setJavaScriptEnabled(true);
		// 设置编码
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置webview客户端
		webView.setWebChromeClient(new WebChromeClient());
		// The client is set before any loadUrl call, so every link the loaded page opens is routed
		// through the chosen client.
		if (isWxPay) {
			// 微信支付
			webView.setWebViewClient(wxWebviewClient);
		} else {
			// 默认网页
			webView.setWebViewClient(defaultWebClient);
		}
		switch (viewFrom) {
			case 1: {
				titleBar.setTitleText("用户协议");
				String helpHtml = "file:////android_asset/user_protocol.html";
				webView.loadUrl(helpHtml);
			}
			break;
			case 3:{
				// If either the title or the URL extra is empty, the method returns at once,
				// leaving an untitled, blank WebView.
				if (StringUtils.stringEmpty(titleName)||StringUtils.stringEmpty(loadUrl)){
					return;
				}
				titleBar.setTitleText(titleName);
				webView.loadUrl(loadUrl);
				break;
			}
			default:
				break;
		}
	}

	/*** 当前加载url 位置 */
	private int currentStep = 0;
	/**
	 * Handles every link tap in the normal mode. It returns true in each branch, so the WebView
	 * never loads a URL on its own and only the explicit loadUrl calls navigate.
	 */
	WebViewClient defaultWebClient = new WebViewClient() {
		/** 点击网页上的链接，需要让webview处理，而不是开启系统的浏览器 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link such as "userid:42" opens the personal home page for user 42 instead of
			// navigating. An empty id is dropped with no action.
			if (url.startsWith("userid:")) {
				// 打开用户页面
				int bI = url.indexOf(":");
				String userIDString = url.substring(bI + 1, url.length());
				if (StringUtils.stringEmpty(userIDString)) {
					return true;
				}
				long userID = 0;
				try {
					userID = Long.parseLong(userIDString);
				} catch (Exception e) {
				}
				// A parse failure leaves userID at 0, so this single check drops non-numeric text
				// as well as zero and negative ids.
				if (userID <= 0) {
					return true;
				}
				// 打开个人页面
				Bundle bundle1 = new Bundle();
				bundle1.putLong("personal_user_id", userID);
				AppUtils.startForwardActivity(PublicWebModuleActivity.this, LookPersonalHomePageActivity.class, false,
						bundle1);
			} else {
				// Any other link is counted and loaded in this same WebView, so the close icon
				// appears after the first followed link.
				currentStep++;
				updateTitleCloseButtonState();
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The hardware back key walks the page history before leaving the activity, and it updates
		// currentStep the same way the title-bar back action does.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			currentStep--;
			updateTitleCloseButtonState();
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void updateTitleCloseButtonState() {
		// 当前步数大于0 可以显示
		if (currentStep > 0) {
			titleBar.setShowBackTitleRightIconState(true);
		} else {
			titleBar.setShowBackTitleRightIconState(false);
		}
	}
	/** 自定义的WebViewClient */
	private WebViewClient wxWebviewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A pay link is sent as an ACTION_VIEW intent to whichever app handles that scheme,
			// and this page then finishes.
			if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				finish();
			} else {
				// Every other URL loads in place with a fixed Referer header added to the request.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "http://www.merchant.example");
				view.loadUrl(url, extraHeaders);
			}
			return true;
		}

		// On any certificate error the load is cancelled instead of continuing.
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时不继续加载
			handler.cancel();
		};
	};

	/**
	 * Every exit path goes through here, including both title-bar actions and the pay redirect, so
	 * each one plays the same close animation.
	 */
	@Override
	public void finish() {
		super.finish();
		// 设置activity切换动画
		overridePendingTransition(0, R.anim.activity_close);
	}
	@Override
	public void keyCodePressedHome() {

	}
}
