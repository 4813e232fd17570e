/*
 * Shares a fixed link, title, text and icon image to WeChat, WeChat Moments, QQ, Qzone and Sina
 * Weibo through the Umeng ShareAction builder. Each share method builds a new UMImage from
 * shareIconUrl and a ShareAction bound to sharedActivity, so setBaseActivity must have been called
 * first. Results go to the UMShareListener the caller passes in, and no UI handler is used.
 */
package com.gartavan.aiyou.ui.controller.setting;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.ui.activity.setting.ThirdSharedActivity;

public class ThirdShareController extends BaseController{

	public  static  final  String  TAG=ThirdShareController.class.getSimpleName();
	
	/**
	 * Cast from the activity given to setBaseActivity; it also serves as the Context for UMImage
	 * and ShareAction.
	 */
	private  ThirdSharedActivity  sharedActivity;
	
	/**
	 * Filled once, when the controller is constructed, from resources and StringUtils.
	 */
	String  shareUrl = StringUtils.getResourcesString(R.string.share_url);		//分享的链接地址
	String  shareTitle = StringUtils.getShareTitle();				//分享的标题
	String  shareContent = StringUtils.getShareContent();		//分享的内容
	String  shareIconUrl = "http://www.share-host.example/android_share.jpg";	
	
	public ThirdShareController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return sharedActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		this.sharedActivity= (ThirdSharedActivity) baseActivity;
	}

	/**
	 * Empty: sharing results reach the caller's UMShareListener rather than a handler.
	 */
	@Override
	public void initUIHandler() {
		
	}
	
	
 public  void  shardWxCircle(UMShareListener  umShareListener){
	 // A fresh image and action are built on every call, so separate shares do not share builder
	 // state.
	 UMImage  thumbImage=new UMImage(sharedActivity,shareIconUrl);
		new ShareAction(sharedActivity)
		.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
		.setCallback(umShareListener)
		.withText(shareContent)    //微信分享文本描述
		.withTitle(shareTitle+"，"+shareContent)    //微信分享标题
		.withMedia(thumbImage)    //微信分享icon图标
		.withTargetUrl(shareUrl)   //微信分享链接
		.share();	
	}
 public  void  shardWx(UMShareListener  umShareListener){
	 UMImage  thumbImage=new UMImage(sharedActivity,shareIconUrl);
		new ShareAction(sharedActivity)
		.setPlatform(SHARE_MEDIA.WEIXIN)
		.setCallback(umShareListener)
		.withTitle(shareTitle)    //微信分享标题
		.withText(shareContent)    //微信分享文本描述
		.withMedia(thumbImage)    //微信分享icon图标
		.withTargetUrl(shareUrl)   //微信分享链接
		.share();	
	}
 /**
  * 启动QQ分享操作
  */
 public  void   startQQ_Share(UMShareListener  umShareListener){
	   UMImage  thumbImage=new UMImage(sharedActivity,shareIconUrl);
		new ShareAction(sharedActivity)
		.setPlatform(SHARE_MEDIA.QQ)
		.setCallback(umShareListener)
		.withTitle(shareTitle)
		.withText(shareContent)
		.withTargetUrl(shareUrl)
		.withMedia(thumbImage)
		.share();	
	} 

 /**
  * 启动QQ空间分享操作
  */
 public  void   startQQZone_Share(UMShareListener  umShareListener){
	   UMImage  thumbImage=new UMImage(sharedActivity,shareIconUrl);
		// This builder sets no target URL, unlike the other four share methods.
		new ShareAction(sharedActivity)
		.setPlatform(SHARE_MEDIA.QZONE)
		.setCallback(umShareListener)
		.withText(shareContent)
		.withTitle(shareTitle)
		.withMedia(thumbImage)
		.share();	
	} 
 
 /**
  * 启动新浪微博分享操作
  */
 public  void   startSina_Shard(UMShareListener  umShareListener){
	 UMImage  thumbImage=new UMImage(sharedActivity,shareIconUrl);
		new ShareAction(sharedActivity)
		.setPlatform(SHARE_MEDIA.SINA)
		.setCallback(umShareListener)
		.withText(shareContent)
		.withTitle(shareTitle)
		.withMedia(thumbImage)
		.withTargetUrl(shareUrl)
		.share();
	} 

}
