/*
 * Flat user record that serves as the element type of the JsonOnlineMemberListUserBean list and as
 * the base class of the JsonRankListUserBean entry, so any field added here shows up in both
 * replies.
 */
package com.gartavan.aiyou.json;

import java.io.Serializable;

public class BasicsUserInfo implements Serializable{
	public String addtime;
	public String activetime;
	public String birthday;
	public String face;
	public String job;
	public String partner;
	public String signtext;
	public String signvoice;
	
	public String nickname;
	public String thumb;

    public int vip;
    public float callprice;		//拨打价格
    public int charm;
    public int concern;			//主动关注数量
    public int concerned;		//被关注数量
    public int rich;
    public int signvoicelength;
    public int auth;				//是否设置验证标志
    public int sex;

    /**
     * This is the only field given an explicit starting value; every other field starts at null or
     * zero until it is assigned.
     */
    public boolean isShowAnim = false;
    public long id;
    public long sortkey;

    public int star;
}
