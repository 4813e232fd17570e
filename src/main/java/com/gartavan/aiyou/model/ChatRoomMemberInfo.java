/*
 * Holds one chat room member's mic slot together with that user's basic profile data.
 */
package com.gartavan.aiyou.model;

import com.gartavan.aiyou.json.JsonOneSelfUserInfo;

/**
 * 房间用户信息
 * 
 */
public class ChatRoomMemberInfo {
    /**
     * 麦序 -1为不在麦上
     */
    public int micID = -1;

    public JsonOneSelfUserInfo basicsUserInfo;
}
