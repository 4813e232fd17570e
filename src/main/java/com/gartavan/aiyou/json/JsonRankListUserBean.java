/*
 * Reply whose data is a list of rank entries, each inheriting every BasicsUserInfo field and
 * adding an integer index and value.
 */
package com.gartavan.aiyou.json;

import java.util.List;

public class JsonRankListUserBean {
	public String ret;
	public String msg;
	
	public List<BasicsRankUserInfo> data;
	
	/**
	 对应于个人详细页   
	 */
	public static class BasicsRankUserInfo extends BasicsUserInfo{
		public int index;
		public int value;
	}
}
