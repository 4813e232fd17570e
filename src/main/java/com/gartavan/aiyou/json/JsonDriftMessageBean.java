/*
 * Reply holding one MessageInfo with nickname, thumbnail, a voice string and its integer length,
 * plus the id and localTime longs.
 */
package com.gartavan.aiyou.json;

public class JsonDriftMessageBean {
	public String ret;
	public String msg;
	
	public MessageInfo data;
	
	public static class MessageInfo{
		public String addtime;
		public String nickname;
		public String thumb;
		public String voice;
		public int length;
		public long id;// 自己定义的信息id
		public long localTime;//本地使用时分计同秒 后台无用
	}
}
