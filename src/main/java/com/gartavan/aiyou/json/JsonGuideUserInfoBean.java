/*
 * Reply whose data is a list of full user profiles, each holding strings, counts and levels plus
 * lists of gifts, gallery photos and medal ids. The nested BasicsLookUserInfo, GiftInfo and
 * GalleryInfo match those of JsonLookUserInfoBean field for field, except that this profile has no
 * yuehui. They are still distinct types, so instances cannot be assigned or cast across the two
 * beans; values must be copied field by field.
 */
package com.gartavan.aiyou.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsonGuideUserInfoBean {

	public String ret;
	public String msg;
	public List<BasicsLookUserInfo> data;

	/**
	 * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding
	 * or removing a field changes it for previously serialized data. The list fields hold
	 * GiftInfo, GalleryInfo and Integer, all of which are Serializable, so the whole profile can
	 * be serialized.
	 */
	public static class BasicsLookUserInfo implements Serializable{
		public String changetime;
		public String birthday;
		public String face;
		public String hobbies;
		public String imaginations;
		public String job;
		public String partner;
		public String signtext;
		public String signvoice;
		public String hometown;
		public String mobile;
		
		public String nickname;
		public String thumb;

		public float callprice;		//拨打价格
		public int charm;
		public int cdrcount;
		public int invitation;
		public int report;
		public int review;
		public int auth;				//是否设置验证标志
		
		public int sex;
		public int cdrtime;

		public long id;
		
		public int concern;			//主动关注数量
		public int concerned;		//被关注数量
		public int rich;
		public int vip;
		public int credit;
		public int star;
		public int signvoicelength;
		public int signvoicelike;
		public int signvoiceislike;
		public int isblock;// 是否被屏蔽
		public int isconcern;// 0：不是好友；1：是好友

		/**
		 * A long here, while JsonParentResultBean and JsonGoldSignBean hold goldcoin as an int, so
		 * copying into those needs a narrowing cast.
		 */
		public long goldcoin;
		
		public int chargecount;	// 充值金额
		public int charmlevel;	// 魅力等级
		public int richlevel;	// 贵族等级
		
		public double intimacy;	// 亲密于当前用户的值，未开通情缘为-1
		
		public ArrayList<GiftInfo> gifts;// 礼物
		public ArrayList<GalleryInfo> gallery;// 照片
		public ArrayList<Integer> medals;// 勋章
		
		public ArrayList<Integer> galleryunlock;	// 照片是否解锁
		public ArrayList<Integer> gallerylike;		// 照片是否喜欢
	}

	public static class GiftInfo implements Serializable{
		public int count;
		public int id;
		
	}
	
	public static class GalleryInfo implements Serializable{
		public String addtime;
		public String image;
		public String thumb;
		public long userid;
		public int id;
		public int like;// 喜欢
		public int lock;// 是否解锁
		public int status; //照片状态（1=审核通过；2=审核不通过；3=删除）
		public int flag; // 1-NSFW, 2-总量达到清理??
		
		public boolean isAddItem;
		public boolean isUserHead;

		/**
		 * Both constructors start a photo at status 1 and flag 0 with isUserHead false, so a
		 * freshly built item reads as status 1 until status is assigned.
		 */
		public GalleryInfo(){
			status = 1;
			isAddItem = false;
			isUserHead = false;
			flag = 0;
		}
		
		/**
		 * Same start values as the no-argument constructor, except that isAddItem takes the
		 * argument; for example, new GalleryInfo(true) yields status 1, flag 0, isAddItem true and
		 * isUserHead false.
		 */
		public GalleryInfo(boolean value){
			status = 1;
			isAddItem = value;
			isUserHead = false;
			flag = 0;
		}
	}
}
