/*
 * Reply holder for banner entries. Here data wraps a list of BannerItemInfo items, and each item
 * carries title, subtitle, background, type, status and visibility integers, a url string and a
 * sortkey.
 */
package com.gartavan.aiyou.json;

import java.util.List;

public class JsonBannerListBean {
	public String msg;
	public String ret;

	public BannerData data;
	
	/**
	 * BannerData is a non-static inner class, so an instance can only be created through an
	 * enclosing JsonBannerListBean.
	 */
	public class BannerData{
		public List<BannerItemInfo> list;
	}
	
	public static class BannerItemInfo{
		public String advBackground;
		public int advStatus;
		public String advSubtitle;
		public String advTitle;
		public int advType;
		public String advUrl;
		public int advVisiable;
		public int id;
		public long sortkey;
	}
}
