/*
 * Reply that groups history rows by date. Here data is a list of GoldItemInfo, and each
 * GoldItemInfo is a date string with its own list of GoldHistoryItem rows carrying title, type, an
 * integer value and a user id.
 */
package com.gartavan.aiyou.json;

import java.util.ArrayList;

public class JsonGoldHistoryListBean {
	public String ret;
	public String msg;
	public ArrayList<GoldItemInfo> data;
	
	public static class GoldItemInfo{
		public String date;
		public ArrayList<GoldHistoryItem> list;
	}
	
	public static class GoldHistoryItem{
		public String addtime;
		public int id;
		public long sortkey;
		public String title;
		public int type;
		public long userid;
		public int value;
	}
}
