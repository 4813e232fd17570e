/*
 * Reply whose data wraps one output string in OutPutData, a non-static inner class that needs an
 * enclosing JsonPPBean.
 */
package com.gartavan.aiyou.json;

public class JsonPPBean {
	public String msg;
	public String ret;
	public OutPutData data;
	public class OutPutData{
		public String output;
	}
}
