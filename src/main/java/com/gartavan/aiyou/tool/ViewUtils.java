/*
 * Static UI helpers: speaker button icon and audio routing, dip to pixel conversion, view
 * measuring, lookups from user levels to drawables and titles, partner intimacy tiers and coin
 * cost, and prompt dialogs. The dialog helpers all end in the six-argument showCustomDialog, which
 * reports the left button as event 0 and the right button as event 1 to the given FastCallBack;
 * showCheckMuteDialog and coinsIsLackDialog act only on event 1. Level lookups return 0 or an
 * empty string for levels outside their table.
 */
package com.gartavan.aiyou.tool;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.prirabex.voicegames.webapi.ServerApi;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.media.CallAudioVolume;
import com.gartavan.aiyou.ui.activity.setting.TopUpCoinsActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;

public class ViewUtils {

	/**
	 * 更新扬声器按钮状态
	 */
	public static void updateSpeakButtonState(ImageView imageview,
			boolean speakIsOpen, boolean isUserOpera,boolean backgroundIsWhite) {
		// The two backgrounds use opposite icon names for the same state: on white an open speaker
		// shows the normal icon, elsewhere the pressed one.
		if (backgroundIsWhite){
			if (speakIsOpen){
				imageview.setImageResource(R.drawable.btn_seek_speaker_normal);
			}else{
				imageview.setImageResource(R.drawable.btn_seek_speaker_pressed);
			}
		}else{
			if (speakIsOpen){
				imageview.setImageResource(R.drawable.btn_calling_speaker_pressed);
			}else{
				imageview.setImageResource(R.drawable.btn_calling_speaker_normal);
			}
		}
		
		//如果是用户操作，那么把操作记录到Sharedpreference里
		if (isUserOpera){
			// Only user taps are saved, so programmatic refreshes do not overwrite the stored
			// preference.
			AppSharedData.setAudioManagerIsOpen(speakIsOpen);
		}
		//当前耳机状态
		boolean isearPhoneOn = CallAudioVolume.Instance().getCurrentEarphoneState();
		//如果当前耳机插着，那么当开启扬声器的时候，切换到听筒
		if(isearPhoneOn && speakIsOpen){
			CallAudioVolume.Instance().setSpeakerState(false);
		}else{
			CallAudioVolume.Instance().setSpeakerState(speakIsOpen);
		}
	}
	
	/**
	 * convert dip 2 px
	 * 
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int dip2px(Context context, float dip) {
		// density is the pixels-per-dip factor, e.g. 1.5 on hdpi screens.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 当录音机权限被禁用的时候，给用户提示
	 * @param context
	 */
	public static void showCheckMuteDialog(final Activity context){
		// No left button text is passed; the message explains the disabled recording permission
		// and the right button offers to open settings.
		showCustomDialog(context, null, "去试试", "录音权限已被禁用,这将导致部分功能不能正常使用,请在手机应用程序列表里开启录音权限",
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						// Event 1 is the right button; event 0 closes the dialog with no further
						// action.
						if(eventModel == 1){//弹出设置界面
							Intent setting = new Intent();
							// The explicit component targets the system app-management screen, and
							// startActivityForResult uses request code 0.
							ComponentName comp = new ComponentName("com.android.settings",
									"com.android.settings.ManageApplications");
							setting.setComponent(comp);
							setting.setAction("android.intent.action.VIEW");
							context.startActivityForResult(setting, 0);
						}
					}
		});
	}
	
	
	/**
	 * 测量View的高度
	 * @param view
	 * @return
	 */
	public static int MeasurementViewHeight(View view){
		// UNSPECIFIED specs let the view report its natural height with no parent limit; measure
		// also overwrites the view's stored measured size.
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}
	
	
	/**
	 * VIP 等级
	 * @param vip
	 * @return
	 */
	public static int getVipImageRecource(int vip){
		int resource = 0;
		// Levels 1 to 5 map to badges; any other value leaves 0, which is no resource id.
		switch (vip) {
		case 1:
			resource = R.drawable.vip01;
			break;

		case 2:
			resource = R.drawable.vip02;
			break;

		case 3:
			resource = R.drawable.vip03;
			break;

		case 4:
			resource = R.drawable.vip04;
			break;

		case 5:
			resource = R.drawable.vip05;
			break;
		}
		
		return resource;
	}
	
	/**
	 * 财富等级图标
	 * @param richLevel
	 * @return
	 */
	public static int getRichImageRecource(int richLevel){
		int resource = 0;
		// Levels 1 to 10 map to lv_r icons; other levels return 0.
		switch (richLevel) {
		case 1:
			resource = R.drawable.lv_r_001;
			break;
		case 2:
			resource = R.drawable.lv_r_002;
			break;
		case 3:
			resource = R.drawable.lv_r_003;
			break;
		case 4:
			resource = R.drawable.lv_r_004;
			break;
		case 5:
			resource = R.drawable.lv_r_005;
			break;
		case 6:
			resource = R.drawable.lv_r_006;
			break;
		case 7:
			resource = R.drawable.lv_r_007;
			break;
		case 8:
			resource = R.drawable.lv_r_008;
			break;
		case 9:
			resource = R.drawable.lv_r_009;
			break;
		case 10:
			resource = R.drawable.lv_r_010;
			break;
		}
		
		return resource;
	}
	
	/**
	 * 富豪等级文本
	 * @param richLevel
	 * @return
	 */
	public static String getRichText(int richLevel){
		String text = "";
		// Titles follow the same 1 to 10 scale as the icons; other levels give an empty string.
		switch (richLevel) {
		case 1:
			text = "初见世面";
			break;
		case 2:
			text = "初露小财";
			break;
		case 3:
			text = "出手大方";
			break;
		case 4:
			text = "慷慨解囊";
			break;
		case 5:
			text = "财大气粗";
			break;
		case 6:
			text = "一掷千金";
			break;
		case 7:
			text = "挥金如土";
			break;
		case 8:
			text = "腰缠万贯";
			break;
		case 9:
			text = "富可敌国";
			break;
		case 10:
			text = "富甲天下";
			break;
		}
		return text;
	}
	
	/**
	 * 魅力等级资源
	 * @param charmLevel
	 * @return
	 */
	public static int getCharmImageRecource(int charmLevel){
		int resource = 0;

		// Charm icons use the lv_y set on the same 1 to 10 scale, 0 otherwise.
		switch (charmLevel) {
		case 1:
			resource = R.drawable.lv_y_001;
			break;
		case 2:
			resource = R.drawable.lv_y_002;
			break;
		case 3:
			resource = R.drawable.lv_y_003;
			break;
		case 4:
			resource = R.drawable.lv_y_004;
			break;
		case 5:
			resource = R.drawable.lv_y_005;
			break;
		case 6:
			resource = R.drawable.lv_y_006;
			break;
		case 7:
			resource = R.drawable.lv_y_007;
			break;
		case 8:
			resource = R.drawable.lv_y_008;
			break;
		case 9:
			resource = R.drawable.lv_y_009;
			break;
		case 10:
			resource = R.drawable.lv_y_010;
			break;
		}
		return resource;
	}
	

	
	/**
	 * 魅力等级文本（针对男性）
	 * @param charmLevel
	 * @return
	 */
	public static String getCharmTextByMale(int charmLevel){
		String text = "";
		// Male and female charm titles share levels 1 to 10; out of range gives an empty string.
		switch (charmLevel) {
		case 1:
			text = "既酷又帅";
			break;
		case 2:
			text = "气质高贵";
			break;
		case 3:
			text = "相貌堂堂";
			break;
		case 4:
			text = "风度翩翩";
			break;
		case 5:
			text = "一表人才";
			break;
		case 6:
			text = "英俊潇洒";
			break;
		case 7:
			text = "玉树临风";
			break;
		case 8:
			text = "品貌非凡";
			break;
		case 9:
			text = "玉质金相";
			break;
		case 10:
			text = "谦谦君子";
			break;
		}
		
		return text;
	}
	
	/**
	 *  魅力等级文本（针对女性）
	 * @param charmLevel
	 * @return
	 */
	public static String getCharmTextByFemale(int charmLevel){
		String text = "";
		switch (charmLevel) {
		case 1:
			text = "小家碧玉";
			break;
		case 2:
			text = "人见人爱";
			break;
		case 3:
			text = "大家闺秀";
			break;
		case 4:
			text = "千娇百媚";
			break;
		case 5:
			text = "闭月羞花";
			break;
		case 6:
			text = "一代佳人";
			break;
		case 7:
			text = "倾国倾城";
			break;
		case 8:
			text = "人间极品";
			break;
		case 9:
			text = "美若天仙";
			break;
		case 10:
			text = "国色天香";
			break;
		}
		
		return text;
	} 
	
	/**
	 * 	通过亲密度 获取 等级
	 * @param partnerIntimacy
	 * @return
	 */
	public static  int getPartnerLvByIntimacy(double partnerIntimacy){
		// Tiers: below 500 is level 1, then each 300 points adds a level up to 10 below 3200; 3200
		// to 4000 is 11, then each 2000 adds one up to 17 below 16000, and anything higher is 18.
		// Example: 1250 fails the tests for 500, 800 and 1100 and stops at below 1400, giving 4.
		int lv = 1;
		// Negative values land in level 1; NaN fails every comparison and falls through to 18.
		if(partnerIntimacy < 500){
			lv = 1;
		}else if(partnerIntimacy < 800){
			lv = 2;
		}else if(partnerIntimacy < 1100){
			lv = 3;
		}else if(partnerIntimacy < 1400){
			lv = 4;
		}else if(partnerIntimacy < 1700){
			lv = 5;
		}else if(partnerIntimacy < 2000){
			lv = 6;
		}else if(partnerIntimacy < 2300){
			lv = 7;
		}else if(partnerIntimacy < 2600){
			lv = 8;
		}else if(partnerIntimacy < 2900){
			lv = 9;
		}else if(partnerIntimacy < 3200){
			lv = 10;
		}else if(partnerIntimacy < 4000){
			lv = 11;
		}else if(partnerIntimacy < 6000){
			lv = 12;
		}else if(partnerIntimacy < 8000){
			lv = 13;
		}else if(partnerIntimacy < 10000){
			lv = 14;
		}else if(partnerIntimacy < 12000){
			lv = 15;
		}else if(partnerIntimacy < 14000){
			lv = 16;
		}else if(partnerIntimacy < 16000){
			lv = 17;
		}else{
			lv = 18;
		}
		return lv;
	}
	
	/**
	 * 	通过亲密度获取标语
	 * @param partnerIntimacy
	 * @return
	 */
	public static  String getPartnerTipsByIntimacy(double partnerIntimacy){
		String text = "";
		// Boundaries match getPartnerLvByIntimacy, so each text lines up with a level; from 2900
		// upward every tier returns the same text.
		if(partnerIntimacy < 500){
			text = "一见钟情";
		}else if(partnerIntimacy < 800){
			text = "男欢女爱";
		}else if(partnerIntimacy < 1100){
			text = "情比金坚";
		}else if(partnerIntimacy < 1400){
			text = "青梅竹马";
		}else if(partnerIntimacy < 1700){
			text = "海誓山盟";
		}else if(partnerIntimacy < 2000){
			text = "百年好合";
		}else if(partnerIntimacy < 2300){
			text = "如胶似漆";
		}else if(partnerIntimacy < 2600){
			text = "伉俪情深";
		}else if(partnerIntimacy < 2900){
			text = "天长地久";
		}else if(partnerIntimacy < 3200){
			text = "永结连理";
		}else if(partnerIntimacy < 4000){
			text = "永结连理";
		}else if(partnerIntimacy < 6000){
			text = "永结连理";
		}else if(partnerIntimacy < 8000){
			text = "永结连理";
		}else if(partnerIntimacy < 10000){
			text = "永结连理";
		}else if(partnerIntimacy < 12000){
			text = "永结连理";
		}else if(partnerIntimacy < 14000){
			text = "永结连理";
		}else if(partnerIntimacy < 16000){
			text = "永结连理";
		}else{
			text = "永结连理";
		}

		return text;
	}
	
	
	/**
	 * 好友详情界面，显示需要多少阿爆币
	 * @param partnerIntimacy
	 * @return
	 */
	public static long getPartnerDialogCoins(double partnerIntimacy){
		// Cost is 15 coins per intimacy point, truncated toward zero: 100.7 gives 1510.5 and
		// returns 1510.
		double needs = partnerIntimacy * 15;
		return (long) needs;
	}
	
	
	/**
	 * 	当阿爆币不足的时候，直接充值
	 * @param activity
	 */
	public static void coinsIsLackDialog(final Activity activity){
		// review equal to 1 shows a notice-only dialog whose callback does nothing; any other
		// value offers a recharge button.
		if(ServerApi.review==1)
		{//不支持充值收礼
			showCustomDialog(activity, null ,"我知道了","您的金币不足，无法赠送礼物", new FastCallBack() {
				public void callback(int eventModel, Object ob) {
					
				}
			});
		}
		else
		{//支持充值收礼
			showCustomDialog(activity, null ,"去充值","无法进行礼物赠送,请充值金币", new FastCallBack() {
				public void callback(int eventModel, Object ob) {
					// Only the right button, event 1, opens the top-up screen.
					if(eventModel == 1){
						//进入充值页面
						AppUtils.startForwardActivity(activity,
								TopUpCoinsActivity.class, false);
					}
				}
			});
		}
	}
	
	
	
		/**
		 * 显示自定义样式的提示框
		 * @param mContext
		 * @param leftButtonText
		 * @param rightButtonText
		 * @param titleText
		 * @param message
		 * @param rightButtonCallBack 左键回调0，右键回调1
		 */
		public static CustomizeDialogs showCustomDialog(Context mContext, String leftButtonText,
				String rightButtonText,String titleText, String message, final FastCallBack rightButtonCallBack) {
			
			// A new dialog is built on every call; the returned instance lets callers dismiss it
			// later.
			final CustomizeDialogs customizeDialogs = new CustomizeDialogs(mContext);
			customizeDialogs.setMessage(message);
			// Null or empty titles leave the dialog's title as it was built.
			if(!StringUtils.stringEmpty(titleText)){
				customizeDialogs.setTitleText(titleText);
			}
			customizeDialogs.setButtonText(leftButtonText, rightButtonText);
			// Touching outside cancels the dialog; the switch below handles only the two buttons.
			customizeDialogs.setCanceledOnTouchOutside(true);
			customizeDialogs
					.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {

						@Override
						public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,
								CustomizeDialogs thisDialogs) {
							switch (buttonType) {
							case leftButton:
								// Each button dismisses first, then reports its index, so the
								// callback runs after the dialog is gone; the null check allows
								// showing without a callback.
								customizeDialogs.dismiss();
								if (rightButtonCallBack != null)
									rightButtonCallBack.callback(0, null);
								break;
							case rightButton:
								customizeDialogs.dismiss();
								if (rightButtonCallBack != null)
									rightButtonCallBack.callback(1, null);
								break;
							// Other button types are ignored and leave the dialog open.
							default:
								break;
							}
						}

					});
			customizeDialogs.show();
			return customizeDialogs;
		}
		
		/**
		 * 显示自定义样式的提示框
		 * @param mContext
		 * @param leftButtonText
		 * @param rightButtonText
		 * @param message
		 * @param rightButtonCallBack
		 * @return
		 */
		public static CustomizeDialogs showCustomDialog(Context mContext, String leftButtonText,
				String rightButtonText, String message, final FastCallBack rightButtonCallBack){
			
			// Passes a null title, so no title text is set.
			return showCustomDialog(mContext, leftButtonText, rightButtonText, null,message, rightButtonCallBack);
		}
		
}
