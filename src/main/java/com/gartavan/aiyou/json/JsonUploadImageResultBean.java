/*
 * Upload reply whose data is a single string, with ret and msg beside it.
 */
package com.gartavan.aiyou.json;

public class JsonUploadImageResultBean {
	public String ret;
	public String msg;
	public String data;
}
