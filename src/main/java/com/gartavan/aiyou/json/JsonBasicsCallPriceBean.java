/*
 * Reply whose data carries one integer callprice, whereas BasicsUserInfo holds callprice as a
 * float.
 */
package com.gartavan.aiyou.json;

public class JsonBasicsCallPriceBean {

	public String msg;
	public String ret;
	public JsonSetCallPriceInfo data;
	
	public static class JsonSetCallPriceInfo{
		public int callprice;
	}

}
