/*
 * Reply whose data is a list of BlackItemInfo entries. Each entry links an ownerid to a userid and
 * carries that user's nickname, thumbnail, addtime, blockid and sortkey.
 */
package com.gartavan.aiyou.json;

import java.util.ArrayList;

public class JsonBlackListBean {
	public String ret;
	public String msg;
	public ArrayList<BlackItemInfo> data;
	
	public static class BlackItemInfo{
		public String addtime;
		public int blockid;
		public long ownerid;
		public long sortkey;
		public long userid;
		public String usernickname;
		public String userthumb;
	}
}
