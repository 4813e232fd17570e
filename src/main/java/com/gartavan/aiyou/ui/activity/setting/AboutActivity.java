/*
 * Shows the about screen: the installed version label, a help entry that opens the help web view,
 * and an app upgrade check that starts as soon as the views are set up. The check is started
 * through aboutController, and upgradeVersinInfo and checkUpgradeFailure are the public entry
 * points for its outcome. Each of them first cancels the progress dialog. If the server version is
 * newer, a dialog opens whose event model 1 broadcasts the upgrade request; otherwise a toast says
 * the app is current or that the check failed.
 */
package com.gartavan.aiyou.ui.activity.setting;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.JsonNewVersionInfo;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.controller.setting.AboutController;
import com.gartavan.aiyou.ui.utils.WebViewUtils;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

/*
 * 关于页面 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "AboutActivity";
	private CustomTitleBar titleBar;
	private LinearLayout helpLayout;
	private AboutController aboutController;
	private TextView versionText;

	
	@Override
	public int getContentViewLayoutId() 
	{
		return R.layout.setting_about_activity;
	}

	@Override
	public void initViewsUIController() 
	{
		aboutController = new AboutController(this);
	}
	
	@Override
	public BaseController getUIController() 
	{
		return aboutController;
	}

	@Override
	public void initViewsAndListeners() 
	{
		titleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() 
		{
			@Override
			public void callback(int eventModel, Object ob) 
			{
				AboutActivity.this.finish();
			}
		});
		
		versionText = (TextView)findViewById(R.id.apk_version);
		helpLayout = (LinearLayout)findViewById(R.id.user_help_layout);
		helpLayout.setOnClickListener(this);
		
		String version = AppUtils.getApkVersion(this);
		// When the version string is empty, the label keeps whatever text the layout gives it.
		if((!StringUtils.stringEmpty(version))){
			versionText.setText("版本:"+version);
		}
		// This uses aboutController, so initViewsUIController must already have created it or this
		// call fails with a null reference.
		aboutController.checkAppUpgradeIpl();
	}

	public void upgradeVersinInfo(JsonNewVersionInfo.VersionInfo versionInfo)
	{
		// The dialog is cancelled before any check so that every outcome closes it, including the
		// early returns below.
		cancelProgressDialog();
		
		if(versionInfo == null){
			Log.e(TAG, "upgrade info is empty!");
			showToast(StringUtils.getResourcesString(R.string.version_check_failure));
			return;
		}
		
		String appVersion = AppUtils.getApkVersion(this);
		// An empty installed or server version returns with no toast, so the user sees the dialog
		// close and nothing else.
		if(StringUtils.stringEmpty(appVersion) || StringUtils.stringEmpty(versionInfo.getVer())){
			return;
		}
		
		// Dot-separated components are compared numerically: a positive result means the server
		// version is newer than the installed one, e.g. "2.10" against "2.9".
		int result = AppUtils.compareVersion(versionInfo.getVer(), appVersion);
		if(result > 0){
			showUpgradeInfoDialog(versionInfo);
		}else{
			showToast(StringUtils.getResourcesString(R.string.is_new_version));
		}
	}

	public void checkUpgradeFailure(String failureStr)
	{
		cancelProgressDialog();
		showToast(StringUtils.getResourcesString(R.string.version_check_failure));
	}

	/**
	 * 展示应用更新信息
	 */
	public void showUpgradeInfoDialog(final JsonNewVersionInfo.VersionInfo versionInfo)
	{
		
		String desc = versionInfo.getDesc();
		// Semicolons become line breaks only when the first one is not at index 0: "a;b" becomes
		// two lines, but ";a;b" is shown unchanged.
		if(!StringUtils.stringEmpty(desc) && desc.indexOf(";") > 0){
			desc = desc.replace(";", "\n");
		}
		
		ViewUtils.showCustomDialog(
			AboutActivity.this,
			StringUtils.getResourcesString(R.string.btn_cancle),
			StringUtils.getResourcesString(R.string.btn_upgrade),
			desc,
			new FastCallBack() 
			{
				@Override
				public void callback(int eventModel, Object ob) 
				{
					// Only event model 1 sends the upgrade broadcast; any other value leaves the
					// dialog's callback doing nothing.
					if(eventModel == 1){
						//开始应用升级操作  
						SendBroadCastToServiceUtils.sendBroad_AppUpgrade(versionInfo);
					}
				}
			});
		
	}


	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
			case R.id.user_help_layout:
				{
					// The double-click guard stops rapid taps from opening several help web views.
					if(!AppUtils.isFastDoubleClick()){
						WebViewUtils.startForwardWebviewByType(this,WebViewUtils.WebViewType.HELP);
					}
				}
				break;
		}
	}
	
	@Override
	public void keyCodePressedHome() 
	{
		
	}
	
}
