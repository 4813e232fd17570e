/*
 * Upload reply with a string data field and a recorderLenth long kept at the top level beside ret
 * and msg.
 */
package com.gartavan.aiyou.json;

public class JsonUploadRecorderResultBean {

	public String ret;
	public String msg;
	public String data;
	public long recorderLenth;

}
