/*
 * Upload reply whose data wraps url and recorderLenth in MessageResult, a non-static inner class
 * tied to an enclosing instance.
 */
package com.gartavan.aiyou.json;

public class JsonUploadResultBean {

	public String ret;
	public String msg;
	public MessageResult data;
	
	public class MessageResult{
		public String url;
		public long recorderLenth;
	}
}
