/*
 * Reply whose data is one user profile with more scalar fields than JsonLookUserInfoBean's, such
 * as extra time strings, channel, flags and levels, plus lists of gifts, gallery photos and medal
 * ids. Its GalleryInfo and GiftInfo are separate types from JsonLookUserInfoBean's. This
 * GalleryInfo has review, usersex and weight but no flag, isAddItem or isUserHead, and it sets
 * status with a field initializer instead of a constructor.
 */
package com.gartavan.aiyou.json;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonRandomUserInfoBean {

	public String ret;
	public String msg;
	public BasicsLookRandomUserInfo data;

	/**
	 * Serializable with no declared serialVersionUID, so the derived id shifts when fields change.
	 * Its list fields hold Serializable element types, so the whole profile can be serialized.
	 */
	public static class BasicsLookRandomUserInfo implements Serializable{
		public String addtime;
		public String changetime;
		public String birthday;
		public String face;
		public String hobbies;
		public String job;
		public String partner;
		public String signvoice;
		public String hometown;
		public String channelid;
		public String lasttime;
		public String partnertime;
		public String vipexpiretime;
		public String offlinemobile;
		
		public String mobile;
		public String nickname;
		public String thumb;

		public int auth;	
		public int sex;
		public int charm;
		public int invitation;
		public int tv;
		public int report;
		public int rich;
		public int vip;
		public int credit;
		public int isforbid;
		public int usertype;
		public int promptlogin;
		public int offlineflag;
		public int smallcash;
		public int tvreceivecall;
		public int concern;
		public int concerned;
		public int richlevel;
		public int cdrcount;	// 被拨打数量
		public int cdrtime;		// 总共拨打时长
		public int chargecount;	// 总共充值
		public int partnerlevel;
		public int signvoicelength;	
		public int star;
		public int signvoicelike;

		public long id;
		/**
		 * A long, so copying into the int goldcoin of JsonParentResultBean or JsonGoldSignBean
		 * needs a narrowing cast.
		 */
		public long goldcoin;	// 钻石
		public double intimacy;	// 亲密值	
		
		/**
		 * Float here but int in JsonOneSelfUserInfo, so a value such as 3.5f becomes 3 when copied
		 * there.
		 */
		public float callprice;
		
		public ArrayList<GiftInfo> gifts;// 礼物
		public ArrayList<GalleryInfo> gallery;// 照片
		public ArrayList<Integer> medals;// 勋章
		
		public int charmlevel;     // 魅力等级
		public int dndst;
	}

	public static class GiftInfo implements Serializable{
		public int count;
		public int id;
	}
	
	/**
	 * Unlike JsonLookUserInfoBean.GalleryInfo, this type has no constructors, so only the field
	 * initializer on status sets a non-zero starting value.
	 */
	public static class GalleryInfo implements Serializable{
		public String addtime;
		public String image;
		public String thumb;
		public int id;
		public int like;// 喜欢
		public int lock;// 是否解锁
		public int review;
		/**
		 * Every new instance starts at 1, the same starting status that the look and guide
		 * GalleryInfo constructors assign.
		 */
		public int status = 1;

		public long userid;
		public int usersex;
		
		public int weight;
	}
}
