/*
 * Reply whose data wraps a users list of BasicsGoldSignItem entries, each an integer id paired
 * with an integer goldcoin amount.
 */
package com.gartavan.aiyou.json;

import java.util.List;

public class JsonGoldSignBean {
	public String msg;
	public String ret;

	public GoldSignInfo data;
	public static class GoldSignInfo{
		public List<BasicsGoldSignItem> users;
	}

	public static class BasicsGoldSignItem{
		public int goldcoin;
		public int id;
	}
}
