/*
 * Reply whose data wraps msgs, a list of MessageInfo entries. Each entry has content text, an
 * integer type, the id and m_id longs, a nick, an isFriend integer and a long time.
 */
package com.gartavan.aiyou.json;

import java.util.List;

public class JsonNotifyListBean {
	public String ret;
	public String msg;

	public ResultFriendListData data;
	
	public static class ResultFriendListData{
		public List<MessageInfo> msgs;
		
		public static class MessageInfo{
			public String content;
			public int type;
			public long id;
			public int isFriend;
			public String nick;
			public long m_id;
			public long time;
		}
	}
}
