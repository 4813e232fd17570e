/*
 * Serializable reply whose data is one BasicsMySelefUserInfo profile, which adds password,
 * loginType, userOpenId and openId to the usual profile fields. For its gallery and gifts lists it
 * reuses JsonLookUserInfoBean's GalleryInfo and GiftInfo. Because the outer class, the nested
 * class and those element types are all Serializable, the whole reply can be serialized together.
 */
package com.gartavan.aiyou.json;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonOneSelfUserInfo implements Serializable{
	public String ret;
	public String msg;
	public BasicsMySelefUserInfo data;
	public static class BasicsMySelefUserInfo implements Serializable{
		/**
		 * Starts at 0, outside the listed 1 to 3 codes, so 0 means none of those states has been
		 * assigned yet.
		 */
		public int state = 0;// 审核状态，1-通过；2-审核中；3-未通过
		public String password;

		public long goldcoin;
		/**
		 * Declared long here, while the other profile types hold chargecount as an int.
		 */
		public long chargecount;	// 充值金额
		public long id;
		public long credit;			//信用
		
		public String changetime;
		public String birthday;
		public String face;
		public String hobbies;
		public String job;
		public String signtext;		//签名文字
		public String signvoice;	//签名音频
		public String hometown;		//家乡
		public String mobile;		

		public int cdrcount;			//被拨打数量
		public int cdrtime;			//拨打时间长
		public int invitation;
		public int report;
		public int rich;
		public int vip;
		public int review;
        public int charm;
		public int auth;
		public int sex;
		public int star;
		public int signvoicelength;	//音频文件长度
		/**
		 * An int here but a float in BasicsUserInfo and the look profiles, so assigning from those
		 * needs a cast that drops the fraction; for example, 2.5f becomes 2.
		 */
		public int callprice;		//拨打价格
		public int concern;
		public int concerned;
		public int signvoicelike;
		
		public String nickname;
		public String thumb;

		/**
		 * These lists use JsonLookUserInfoBean's element types, so a gallery item from that bean
		 * can be added here without conversion.
		 */
		public ArrayList<JsonLookUserInfoBean.GalleryInfo> gallery;
		public ArrayList<JsonLookUserInfoBean.GiftInfo> gifts;
		public ArrayList<Integer> medals;
		public String yuehui;
		public String userOpenId;
		public String openId;
		/**
		 * Starts at -1, outside the 0 to 3 codes, so -1 means no login type has been set.
		 */
		public int loginType = -1;	// 登录方式。0: 微博；1：QQ；2：微信；3：游客身份登录
	}
}
