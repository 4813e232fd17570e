package com.gartavan.aiyou.ui.activity.chat;

/**
 * Description: 每一个聊天列表的信息
 */
public class MessageListInfo extends MessageBody{

	/**
	 * 消息的对象用户数量
	 */
	public int count ;
}
