/*
 * Reply with ret, msg and a data field that is a single string rather than an object.
 */
package com.gartavan.aiyou.json;

public class JsonRecordBean {
	public String ret;
	public String msg;
	public String data;
}
