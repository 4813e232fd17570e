/*
 * Keeps process-wide static state for one chat room: whether this client is in it, and a list of
 * member records. saveChatRoomMemberList replaces the list, addUserToMemberList appends to it, and
 * lookup and delete both match on basicsUserInfo.data.id, skipping null entries. A null list
 * stands for no members, and getRoomMemberList hands out the live list, so callers see later
 * edits.
 */
package com.gartavan.aiyou.init;

import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.model.ChatRoomMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomMemberList {

	private static boolean currentInChatRoom = false;

	/**
	 * 
	 * 更新 当前客户端 是否在房间里面的状态
	 * 
	 * @param currentInChatRoom
	 */
	public static void updateCurrentInChatRoomState(boolean currentInChatRoom) {
		ChatRoomMemberList.currentInChatRoom = currentInChatRoom;
	}

	/**
	 * 
	 * 获取 当前是否在自己的房间里面了
	 * 
	 * @return
	 */
	public static boolean getCurrentInChatRoomState() {
		return currentInChatRoom;
	}

	/**
	 * Null means empty: saving a null or empty list leaves it null, and clearing sets it back to
	 * null.
	 */
	private static List<ChatRoomMemberInfo> memberListData = null;

	/**
	 * 
	 * 初始化 房间 成员
	 * 
	 * @param TempMemberList
	 */
	public static void saveChatRoomMemberList(List<ChatRoomMemberInfo> TempMemberList) {
		// The old list is dropped, not cleared, so a list an earlier caller passed in is left intact.
		memberListData = null;
		if (TempMemberList != null && TempMemberList.size() > 0) {
			// The caller's list is stored as is, not copied, so later edits on either side are
			// shared.
			memberListData = TempMemberList;
		}
	}

	/**
	 * 
	 * 清除 聊天室 成员
	 */
	public static void clearChatRoomMemberList() {
		if (memberListData != null) {
			// clear() empties the stored list object itself, which may be the list a caller passed
			// to saveChatRoomMemberList.
			memberListData.clear();
			memberListData = null;
		}
	}

	/**
	 * 
	 * 成员 搜索
	 * 
	 * @param userID
	 * @return
	 */
	public static ChatRoomMemberInfo SearchUserInMemberList(long userID) {
		if (memberListData == null) {
			return null;
		} else if (memberListData.size() <= 0) {
			return null;
		}

		if (memberListData == null || memberListData.size() < 0) {
			return null;
		}
		for (ChatRoomMemberInfo tempRoomUser : memberListData) {
			if (tempRoomUser == null) {
				continue;
			}
			JsonOneSelfUserInfo basicsUserInfo = tempRoomUser.basicsUserInfo;
			if (basicsUserInfo == null) {
				continue;
			}
			// The first match wins; if an id appears twice, only the earlier entry is returned.
			if (basicsUserInfo.data.id == userID) {
				return tempRoomUser;
			}
		}

		return null;
	}
	
	
	/**
	 * 取房间成员
	 * @return
	 */
	public static List<ChatRoomMemberInfo> getRoomMemberList(){
		return memberListData;
	}
	
	/**
	 * 取房间成员数量
	 * @return
	 */
	public static int getRoomMemberCount(){
		return memberListData == null ? 0 : memberListData.size(); 
	}
	
	/**
	 * 添加用户到成员列表
	 * 
	 * @param friendInfo
	 */
	public static void addUserToMemberList(ChatRoomMemberInfo friendInfo) {
		if (friendInfo != null) {
			if (memberListData == null) {
				memberListData = new ArrayList<ChatRoomMemberInfo>();
			}
			// Duplicates are not checked, so adding one user twice leaves two entries, and
			// DeleteUserInMemberList removes only the first.
			memberListData.add(friendInfo);
		}
	}
	
	/**
	 * 
	 * 删除某个成员
	 * 
	 * @param userID
	 * @return
	 */
	public static boolean DeleteUserInMemberList(long userID) {
		if (memberListData == null) {
			return false;
		} else if (memberListData.size() <= 0) {
			return false;
		}

		if (memberListData == null || memberListData.size() < 0) {
			return false;
		}
		for (ChatRoomMemberInfo tempRoomUser : memberListData) {
			if (tempRoomUser == null) {
				continue;
			}
			JsonOneSelfUserInfo basicsUserInfo = tempRoomUser.basicsUserInfo;
			if (basicsUserInfo == null) {
				continue;
			}
			if (basicsUserInfo.data.id == userID) {
				// Returns right after removing, so the for-each loop never advances over a list it
				// has just changed.
				return memberListData.remove(tempRoomUser);
			}
		}

		return false;
	}
}
