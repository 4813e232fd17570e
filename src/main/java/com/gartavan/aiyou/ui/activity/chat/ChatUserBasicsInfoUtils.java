/*
 * Caches basic chat user info in memory, keyed by user id, for lookup through a singleton. The
 * first getInstance call creates the static map and seeds it from the list stored in
 * AppSharedData. Each addition writes every cached entry back to that stored list, so the stored
 * list follows the cache. Lookups made before getInstance has run find a null map and return null.
 */
package com.gartavan.aiyou.ui.activity.chat;

import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonLookUserInfoBean.BasicsLookUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class ChatUserBasicsInfoUtils {
	
	/**
	 * Static map shared by every caller of the singleton. It stays null until getInstance first
	 * runs, and a put with an existing id replaces that entry.
	 */
	private static HashMap<Long, BasicsLookUserInfo> charUserBasicsInfo = null ;
	
	public static synchronized ChatUserBasicsInfoUtils getInstance(){
		if(charUserBasicsInfo == null){
			charUserBasicsInfo = new HashMap<Long, JsonLookUserInfoBean.BasicsLookUserInfo>();
			// Seeding runs only on the call that creates the map. Later calls return the holder's
			// instance without reading storage again.
			initBasicsInfoList();
		}
		return FriendListHolder.INSTANCE;
	}
	
	private static void initBasicsInfoList(){
		List<BasicsLookUserInfo> infoList = AppSharedData.getMessageUserList();
		if(infoList != null && infoList.size() > 0){
			Iterator<BasicsLookUserInfo> iter = infoList.iterator();
			while (iter.hasNext()) {
				BasicsLookUserInfo infoUser = iter.next();
				if(infoUser != null){
					// If the stored list holds the same id twice, the entry read last wins.
					charUserBasicsInfo.put(infoUser.id, infoUser);
				}
			}
		}
	}
	
	private static class FriendListHolder{
		private static final ChatUserBasicsInfoUtils INSTANCE = new ChatUserBasicsInfoUtils();
	}
	
	/**
	 * 查询基本用户的信息
	 */
	public BasicsLookUserInfo checkBasicsLookUserInfo(long userID){
		BasicsLookUserInfo basicsUserInfo = null;
	    // Returns null both for an unknown id and when the map has not been created yet.
	    if(charUserBasicsInfo != null && charUserBasicsInfo.containsKey(userID)){
	    	basicsUserInfo = charUserBasicsInfo.get(userID);
	    }
	    return basicsUserInfo;
	}
	
	public synchronized void addBasicsInfoToList(BasicsLookUserInfo friendInfo){
		if(friendInfo != null && charUserBasicsInfo != null){
			charUserBasicsInfo.put(friendInfo.id, friendInfo);
			if(charUserBasicsInfo != null && charUserBasicsInfo.size() > 0){
				// The stored list is rebuilt from all map values in HashMap iteration order, so it
				// need not keep insertion order.
				List<BasicsLookUserInfo> listData = new ArrayList<BasicsLookUserInfo>();
				Iterator<Entry<Long, BasicsLookUserInfo>> iter = charUserBasicsInfo.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Entry<Long, BasicsLookUserInfo> entry = iter.next();
					Object value = entry.getValue();
					BasicsLookUserInfo basicsUserInfo = null;
				    if (value != null && value instanceof BasicsLookUserInfo){
				    	basicsUserInfo = (BasicsLookUserInfo) value;
				    }
				    listData.add(basicsUserInfo);
				}
				
				if(listData != null && listData.size() > 0){
					AppSharedData.saveMessageUserList(listData);
				}
			}
		}
	}

}
