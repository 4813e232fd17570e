/*
 * Reply whose data holds one redirectUrl string; OutPutData is non-static, so it needs an
 * enclosing JsonDuihuanBean to be created.
 */
package com.gartavan.aiyou.json;

public class JsonDuihuanBean {
	public String msg;
	public String ret;
	public OutPutData data;
	public class OutPutData{
		public String redirectUrl;
	}
}
