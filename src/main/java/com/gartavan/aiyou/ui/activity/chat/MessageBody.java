/*
 * Holds one chat message as a serializable record, mixing columns kept in the local database with
 * display-only flags. Fields are public and are set directly or through one of two constructors.
 * The first constructor takes commType and drift_type as arguments. The second always sets
 * commType to 1 and also records a size. Fields that a constructor does not set keep their
 * declared defaults, for example islast 1, send_result 0 and inMainMessageList true.
 */
package com.gartavan.aiyou.ui.activity.chat;

import com.gartavan.aiyou.json.JsonLookUserInfoBean.BasicsLookUserInfo;

import java.io.Serializable;

/**
 * Description:聊天数据实体
 */
public class MessageBody implements Serializable{

	/**
	 * A fixed serialVersionUID lets serialized copies be read back after a rebuild, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -7188270558443739444L;
	/**
	 * 本地数据库逐渐
	 */
	public long _id;
	/**
	 * 消息的唯一标识
	 */
	public long msg_id;
	/**
	 * 消息发送的时间
	 */
	public long msg_time;
	/**
	 * 消息的发送时间戳
	 */
	public long msg_tick;
    /**
     * 消息的发送方式：0：发送 1:接收
     */
    public int msg_send_type = 0;
    /**
     * 语音或者文本形式 1：语音 0：文本，2图片
     */
    public int commType = 0;
    /**
     * 聊天对象id
     */
    public long userID;
    /**消息正文*/
    public String msg_body;
    /**消息体大小_语音消息需要此参数*/
    public int size;
    /**漂流类型0:普通，1:私密   ---   私信类型 ：1阅后即焚，0 普通*/
    public int drift_type  = 0 ;
    /**私信图片漂流类型 1:私密图片 阅后即焚， 0:普通图片*/
    public int  private_image_destory = 0 ;
    /**消息状态type.0:未读 1:已读*/
    public int msg_state = 0;
    /**是否已经播放过,如果type==1&&msg_state==0时有效*/
    public int recordAlreadState = 0;
    /**2:发送成功,fail：1失败*/
    public int send_result = 0;
    /**是否是最近一天数据，主要缓存在本地去*/
    public int islast = 1;
    /**非数据库字段*/
    public BasicsLookUserInfo baseUserInfo;
    /**是否显示在主聊天列表  ， 数据库没有此字段，内存实时更新聊天列表，非数据库字段*/
    public boolean inMainMessageList = true;
    /**是否显示播放动画，非数据库字段*/
    public boolean isShowAnim = false;
    
    public MessageBody(){ 
    	
    }
    
    /**
     * _id, size, send_result and the playback flags keep their defaults here.
     */
    public MessageBody(long id ,long time ,long tick , int type , long userID , String body  ,int msgState,
    		BasicsLookUserInfo baseUserInfo , int commType ,int drift_type){
    	this.msg_id = id;
    	this.msg_time = time;
    	this.msg_tick = tick;
    	this.msg_send_type = type;
    	this.userID = userID;
    	this.msg_body = body;
    	this.msg_state = msgState;
    	this.baseUserInfo = baseUserInfo;
    	this.commType =commType;
    	this.drift_type = drift_type;
    }
    
    /**
     * Voice form of the record: commType is forced to 1 and size is stored. Unlike the other
     * constructor, drift_type comes before baseUserInfo in the argument list.
     */
    public MessageBody(long id ,long time ,long tick , int type , long userID , String body ,int size ,int msgState ,
    		int  drift_type , BasicsLookUserInfo baseUserInfo){
    	this.msg_id = id;
    	this.msg_time = time;
    	this.msg_tick = tick;
    	this.msg_send_type = type;
    	this.commType = 1;
    	this.userID = userID;
    	this.msg_body = body;
    	this.size = size ;
    	this.msg_state = msgState;
    	this.baseUserInfo = baseUserInfo;
    	this.drift_type = drift_type;
    }

}
