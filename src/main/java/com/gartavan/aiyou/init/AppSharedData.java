/*
 * Persists app settings, flags, timestamps and cached lists in Android SharedPreferences through
 * static getter and setter pairs, with no instance state. Each method reopens its preferences file
 * from the application context, so callers need no setup beyond the app and login session being
 * ready when the class loads. File names come from one of two prefixes: the fixed public name for
 * device-wide values or the per-user name for per-login values. Several pairs share one file under
 * different keys. Setters write with commit() and return its success flag, while getters fall back
 * to fixed defaults when a key is absent. Lists and arbitrary objects are stored as strings
 * through serialization helpers.
 */
package com.gartavan.aiyou.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.JsonLookUserInfoBean.BasicsLookUserInfo;
import com.gartavan.aiyou.net.GetServerIp.IMServerInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Describe: Shared Preferences Operation
 */
public class AppSharedData {
	
	/**
	 * Prefix for device-wide files; suffixes are appended with no separator, so "server_list"
	 * yields the file "public_sharedserver_list" while "_first" yields "public_shared_first".
	 */
	public static String public_xml_Name = "public_shared";
	/**
	 * Per-user prefix, the session user ID as a string, evaluated once during class
	 * initialization; because the field is public and non-final, reassigning it is what points
	 * later per-user reads and writes at a different set of files.
	 */
	public static String private_xml_Name = LoginUserSession.getInstance().getUserId()+"";
		
	/*============================================================================================
	                                      应用级别[public]
	 *===========================================================================================*/
	
	/**
	 * 检测是否已创建桌面快捷方式
	 * @return
	 */
	public static Boolean createDeskShortCut(){
		// Stays null only when no preferences object is returned; otherwise it is the stored flag,
		// false until setDeskShortCut has run.
		Boolean isFirst = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_create_cut", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("is_create_cut",false);
		}
		return isFirst;
	}
	
	/**
	 * 更新是否已创建桌面快捷方式状态
	 * @return
	 */
	public static Boolean setDeskShortCut(){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_create_cut", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_create_cut",true);
			// commit() writes synchronously and reports whether the change reached storage; that
			// result is what the caller gets back.
			b = editor.commit();
		}
		return b;
	}
	
	
	/**
	 * 检测是否为第一次启动
	 * @return
	 */
	public static Boolean isFirstStart(){
		Boolean isFirst = null;
		// Read side of setFirstStartState; both use the "_first" file, and an absent key reads
		// false, so true means the flag has already been recorded.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_first", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("is_first",false);
		}
		return isFirst;
	}
	
	/**
	 * 更新是否为首次启动标示
	 * @return
	 */
	public static Boolean setFirstStartState(){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_first", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			// Only ever writes true; no method in this class sets the flag back to false.
			editor.putBoolean("is_first",true);
			b = editor.commit();
		}
		return b;
	}
	
	
	/**
	 * 保存默认聊天服务器
	 * 
	 * @param serverIp
	 * @return
	 */
	public static boolean saveDefaultIMServer(String serverIp) {
		boolean flag = false;
		// The "server_list" file also holds the NAT list and the chat server list under their own
		// keys, so these three savers and their getters touch the same file.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if (mySharedPreferences != null) {
			SharedPreferences.Editor edit = mySharedPreferences.edit();
			// The old value is removed and committed on its own before the new one is written; if
			// the later put or commit fails, the key stays absent and getDefaultIMServer returns
			// the empty string.
			edit.remove("dft_imserver");
			edit.commit();
			try {
				edit.putString("dft_imserver", serverIp);
				flag = edit.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 读取默认聊天服务器
	 * 
	 * @return
	 */
	public static String getDefaultIMServer() {
		// Empty string, not null, when nothing has been saved, so callers should test for
		// emptiness rather than null.
		String str = "";
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if (mySharedPreferences != null) {
			str = mySharedPreferences.getString("dft_imserver", "");
		}
		return str;
	}
	
	
	/**
	 * 保存默认的nat打洞服务器列表
	 * 
	 * @param serverList
	 * @return
	 */
	public static boolean saveNatList(List<IMServerInfo> serverList) {
		boolean flag = false;
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if (mySharedPreferences != null) {
			SharedPreferences.Editor edit = mySharedPreferences.edit();
			// Same remove-then-write order as saveDefaultIMServer, here for the "nat_str" key.
			edit.remove("nat_str");
			edit.commit();
			try {
				// The list is turned into a string by StringUtils.ListTotring, the counterpart of
				// StringToList used in getNatList; the two must keep matching formats, or later
				// reads fail and yield an empty list.
				String liststr = StringUtils.ListTotring(serverList);
				edit.putString("nat_str", liststr);
				flag = edit.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	
	/**
	 * 读取nat打洞服务器列表
	 * 
	 * @return
	 */
	public static List<IMServerInfo> getNatList() {
		List<IMServerInfo> showSceneList = null;
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if (mySharedPreferences != null) {
			// With nothing saved the empty string is passed to StringToList; any exception it
			// throws is printed and swallowed, leaving the list null.
			String liststr = mySharedPreferences.getString("nat_str", "");
			try {
				showSceneList = StringUtils.StringToList(liststr);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Guarantees a non-null result: a null list becomes a new empty list, while a non-empty or
		// empty deserialized list is returned as it is.
		if (showSceneList == null || showSceneList.size() == 0) {
			if (showSceneList == null) {
				showSceneList = new ArrayList<IMServerInfo>();
			}
		}

		return showSceneList;
	}
	
	
	
	/**
	 * 保存聊天服务器列表
	 * 
	 * @param serverList
	 * @return
	 */
	public static boolean saveServerList(List<IMServerInfo> serverList) {
		boolean flag = false;
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if (mySharedPreferences != null) {
			SharedPreferences.Editor edit = mySharedPreferences.edit();
			edit.remove("server_str");
			// Same remove-then-write sequence as saveNatList, under the "server_str" key of the
			// shared server file.
			edit.commit();
			try {
				String liststr = StringUtils.ListTotring(serverList);
				edit.putString("server_str", liststr);
				flag = edit.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	
	/**
	 * 读取聊天服务器列表，为空时加入默认服务器
	 * 
	 * @return
	 */
	public static List<IMServerInfo> getServerList() {
		List<IMServerInfo> showSceneList = null;
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"server_list", Activity.MODE_PRIVATE);
		if (mySharedPreferences != null) {
			String liststr = mySharedPreferences.getString("server_str", "");
			try {
				// Same error handling as getNatList: a missing value or failed read leaves the
				// list null before the fallback below.
				showSceneList = StringUtils.StringToList(liststr);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Unlike getNatList, an empty or missing list is not returned empty: one built-in entry is
		// appended, so the result always holds at least one server.
		if (showSceneList == null || showSceneList.size() == 0) {
			if (showSceneList == null) {
				showSceneList = new ArrayList<IMServerInfo>();
			} 
			// The fallback entry exists only in the returned list and is not written back, so
			// every read of an empty store appends a fresh copy.
			IMServerInfo server2 = new IMServerInfo(0, "203.0.113.5", 10377, "");
			showSceneList.add(server2);
		}

		return showSceneList;
	}
	
	
	
	
	/**
	 * 保存注册成功userID
	 * @param userID
	 * @return
	 */
	public static boolean saveRegisterSuccessUserID(long userID){
		boolean b = false;
		// Kept in the public "u_id" file rather than a per-user one, so it can be read regardless
		// of which user prefix is current.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"u_id", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			editor.putLong("user_id", userID);
			b = editor.commit();
		}
		return b;
	}
	
	/**
	 * 获取保存的userID
	 * @return
	 */
	public static long getRegisterSaveUserid(){
		// Returns 0 when no ID has been saved, so 0 doubles as the no-ID value.
		long userID = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"u_id", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			userID = (long) m_sharedata.getLong("user_id", 0);
		}
		return userID;
	}
	
	
	
	/*============================================================================================
	                                     个人级别[private]
	*===========================================================================================*/
	/**
	 * 保存最后一次刷新发现时间秒点
	 * @return
	 */
	public static boolean saveDiscoverRefreshSecond(){
		boolean b = false;
		// Per-user file; the stored value is a wall-clock time in milliseconds from
		// System.currentTimeMillis, and getDiscoverRefreshSecond returns that same unit.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"refresh_timer", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			editor.putLong("dis_timer", System.currentTimeMillis());
			b = editor.commit();
		}
		return b;
	}
	
	/**
	 * 获取保存最后一次刷新时间秒点
	 * @return
	 */
	public static long getDiscoverRefreshSecond(){
		// Returns 0 when no refresh has been recorded for the current user prefix.
		long userID = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"refresh_timer", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			userID = (long) m_sharedata.getLong("dis_timer", 0);
		}
		return userID;
	}
	
	
	
	
	/**
	 * 当前语音管理器是否被打开
	 * @return
	 */
	public static Boolean getAudioManagerIsOpen(){
		Boolean isFirst = null;
		// Per-user "_open" file; the default true means the audio manager counts as open until
		// setAudioManagerIsOpen(false) has been stored.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_open", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("is_open",true);
		}
		return isFirst;
	}
	
	/**
	 * 设置当前语音管理器是否被打开
	 * @param isOpen
	 * @return
	 */
	public static Boolean setAudioManagerIsOpen(boolean isOpen){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_open", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_open",isOpen);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	/**
	 * 获取新浪微博授权Token
	 * @return
	 */
	public static String getSinaWeiboUserToken(){
		String userToken = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_token", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// Returns null when no token has been saved, unlike the string getters here that
			// default to the empty string.
			userToken = (String) m_sharedata.getString("u_token", null);
		}
		return userToken;
	}
	
	/**
	 * 保存新浪微博用户授权Token
	 * @param userToken
	 * @return
	 */
	public static Boolean setSinaWeiboUserToken(String userToken){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_token", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			editor.putString("u_token", userToken);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 当前是否开启声音提示
	 * @return
	 */
	public static Boolean voiceIsSelected(){
		Boolean isFirst = null;
		// Sound alerts default to enabled: a missing key reads true.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_v", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("v_selected",true);
		}
		return isFirst;
	}
	
	/**
	 * 设置是否打开语音
	 * @param isSelected
	 * @return
	 */
	public static Boolean setVoiceIsSelected(boolean isSelected){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_v", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("v_selected",isSelected);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 当前是否开启震动提示
	 * @return
	 */
	public static Boolean vibrationIsSelected(){
		Boolean isFirst = null;
		// Vibration alerts likewise default to enabled when the key is missing.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_vibration", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("vibration_selected",true);
		}
		return isFirst;
	}
	
	/**
	 * 设置是否打开震动方式
	 * @param isSelected
	 * @return
	 */
	public static Boolean setVibrationIsSelected(boolean isSelected){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_vibration", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("vibration_selected",isSelected);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 当前是否允许科学打扰时间
	 * @return
	 */
	public static Boolean timeIsSelected(){
		// Both the initial value and the key's default are true, so the result is true unless
		// false has been saved.
		Boolean isFirst = true;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_time", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("time_selected",true);
		}
		return isFirst;
	}
		
	/**
	 * 设置是否开启科学打扰时间
	 * @param isSelected
	 * @return
	 */
	public static Boolean setTimeIsSelected(boolean isSelected){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_time", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("time_selected",isSelected);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 获取当前免打扰时间
	 * @return
	 */
	public static String getFreeTimeStr(){
		String freeTime = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_f", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// Falls back to AppConfig.defaultFreeTime when nothing has been saved; the string's
			// format is whatever setFreeTimeStr was given and is not checked here.
			freeTime = (String) m_sharedata.getString("free_time",AppConfig.defaultFreeTime);
		}
		return freeTime;
	}
	
	/**
	 * 设置当前免打扰时间
	 * @param freeTime
	 * @return
	 */
	public static Boolean setFreeTimeStr(String freeTime){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_f", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putString("free_time",freeTime);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 当前是否屏蔽陌生人
	 * @return
	 */
	public static Boolean strangerIsSelected(){
		// Defaults to true, so blocking counts as on until false is saved.
		Boolean isFirst = true;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_stranger", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("stranger_selected",true);
		}
		return isFirst;
	}
		
	/**
	 * 设置是否开启屏蔽陌生人
	 * @param isSelected
	 * @return
	 */
	public static Boolean setStrangerIsSelected(boolean isSelected){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_stranger", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("stranger_selected",isSelected);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	
	/**
	 * 当前是否设置呼入方式[视频/语音]
	 * @return
	 */
	public static Boolean callInStyleIsSelected(){
		// The initial true is overwritten whenever preferences are obtained, and the key's default
		// is false, so an unset call-in style reads false.
		Boolean isFirst = true;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_call_style", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("call_in_style",false);
		}
		return isFirst;
	}
		
	/**
	 * 设置呼入方式[视频/语音]
	 * @param isSelected
	 * @return
	 */
	public static Boolean setCallInStyleIsSelected(boolean isSelected){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_call_style", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("call_in_style",isSelected);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	
	
	/**
	 * 获取保存的匹配性别
	 * @return
	 */
	public static int getSaveMatchSex(){
		// getCurrentSex is kept only if no preferences object is returned; otherwise the stored
		// value wins, falling back to getSpecificSex when nothing has been saved.
		int sex = LoginUserSession.getInstance().getCurrentSex();
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_match_sex", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			sex = (int) m_sharedata.getInt("sex", LoginUserSession.getInstance().getSpecificSex());
		}
		return sex;
	}
	
	/**
	 * 保存匹配性别
	 * @param sex
	 * @return
	 */
	public static Boolean setMatchSex(int sex){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_match_sex", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			// The stored int replaces both session defaults in later getSaveMatchSex calls.
			editor.putInt("sex",sex);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	
	
	/**
	 * 获取本地好友列表最后变更时间
	 * @return
	 */
	public static long getLastFriendListUpdateChange(){
		// Returns 0 when no change time has been stored for this user.
		long changeTime= 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_f_t", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			changeTime = (long) m_sharedata.getLong("last_f_t",0);
		}
		return changeTime;
	}
	
	
	/**
	 * 设置本地好友列表变更时间
	 * @param changeTime
	 */
	public static Boolean setFriendListUpdateChange(long changeTime){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_f_t", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putLong("last_f_t",changeTime);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	
	/**
	 * 从列表刷新时间
	 * @param refreshType
	 * @return
	 */
	public static String getRefreshTimeByType(int refreshType){
		// Text shown when no time is known: both unknown types and types never saved leave
		// refreshTime at 0 and return this default.
		String updateTime = "刚刚";
		long refreshTime = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"list_refresh_timer", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// Each type code from 1 to 15 maps to its own key in the shared "list_refresh_timer"
			// file; setRefreshTimeByType repeats the same mapping, so a new type needs a case with
			// the same key in both switches.
			switch (refreshType) {
			case 1://通知列表更新时间
				refreshTime = (long) m_sharedata.getLong("notify_time", 0);
				break;
			case 2://好友列表更新时间
				refreshTime = (long) m_sharedata.getLong("friend_time", 0);
				break;
			case 3://话题E和Q列表更新时间
				refreshTime = (long) m_sharedata.getLong("bbs_fragment", 0);
				break;				
			case 4://话题详情列表更新时间
				refreshTime = (long) m_sharedata.getLong("bbs_look", 0);
				break;	
			case 5://话题详情列表楼层数更新时间
				refreshTime = (long) m_sharedata.getLong("bbs_look_floor", 0);
				break;
				
			case 6://话题详情楼层评论列表更新时间
				refreshTime = (long) m_sharedata.getLong("bbs_reply", 0);
				break;
			case 7://某一个帖子的用户更新时间
				refreshTime = (long) m_sharedata.getLong("bbs_them", 0);
				break;	
			case 8://发布帖子列表时间
				refreshTime = (long) m_sharedata.getLong("bbs_plant", 0);
				break;	
	
			case 9://发现首页推荐标题更新时间
				refreshTime = (long) m_sharedata.getLong("discover_recommend", 0);
				break;			
			case 10://发现首页按热度
				refreshTime = (long) m_sharedata.getLong("discover_mosthost", 0);
				break;	
			case 11://发现首页按最新
				refreshTime = (long) m_sharedata.getLong("discover_mostnew", 0);
				break;	
			case 12://发现首页Banner时间
				refreshTime = (long) m_sharedata.getLong("banner_list", 0);
				break;	
				
				
			case 13://关注列表时间
				refreshTime = (long) m_sharedata.getLong("follow_list", 0);
				break;				
			case 14://聊天室列表时间
				refreshTime = (long) m_sharedata.getLong("chat_room_list", 0);
				break;	
			case 15://聊天室搜索时间
				refreshTime = (long) m_sharedata.getLong("chat_room_search", 0);
				break;
			}
			// Only positive timestamps are formatted; for example type 2 saved at millisecond time
			// t returns getFormatTime2(t), while type 16 has no case and returns the default text.
			if(refreshTime>0){
				updateTime = DateFormatUtils.getFormatTime2(refreshTime);
			}
		}
		return updateTime;
	}
	
	
	/**
	 * 保存列表刷新时间
	 * @param refreshType
	 * @return
	 */
	public static boolean setRefreshTimeByType(int refreshType){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"list_refresh_timer", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			// One timestamp in milliseconds is taken before the switch, so the stored value is the
			// moment of the call.
			long currentTime =  System.currentTimeMillis();
			switch (refreshType) {
			case 1://通知列表更新时间
				editor.putLong("notify_time",currentTime);
				break;
			case 2://好友列表更新时间
				editor.putLong("friend_time",currentTime);
				break;
			case 3://话题[E]和Q列表更新时间
				editor.putLong("bbs_fragment",currentTime);
				break;				
			case 4://话题详情列表更新时间
				editor.putLong("bbs_look",currentTime);
				break;
			case 5://话题详情列表楼层数更新时间
				editor.putLong("bbs_look_floor",currentTime);
				break;
			case 6://话题详情楼层评论列表更新时间
				editor.putLong("bbs_reply",currentTime);
				break;	
			case 7://某一个帖子的用户更新时间
				editor.putLong("bbs_them",currentTime);
				break;
			case 8://发布帖子列表时间
				editor.putLong("bbs_plant",currentTime);
				break;	
				
			case 9://发现首页推荐标题更新时间
				editor.putLong("discover_recommend",currentTime);
				break;
			case 10://发现首页按热度
				editor.putLong("discover_mosthost",currentTime);
				break;	
			case 11://发现首页按最新
				editor.putLong("discover_mostnew",currentTime);
				break;
				
			case 12://发现首页Banner时间
				editor.putLong("banner_list",currentTime);
				break;	
				
			case 13://关注列表时间
				editor.putLong("follow_list",currentTime);
				break;	
			case 14://聊天室列表时间
				editor.putLong("chat_room_list",currentTime);
				break;
			case 15://聊天室搜索时间
				editor.putLong("chat_room_search",currentTime);
				break;
		}
		// Commits even when the type matched no case; the editor then holds no changes, and the
		// commit result is still returned.
		b = editor.commit();
	}
		return b;
	}
	
	
	
	
	
	
	/**
	 *当前不更新的版本
	 * @param noUpgradeVersion
	 * @return
	 */
	public static boolean setUserNoUpgradeCurrentVersion(String noUpgradeVersion){
		boolean b= false;
		// This file and the statistics-time file use fixed names with neither prefix, so they are
		// shared by all users on the device.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("no_upgrade_version", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putString("current_version", noUpgradeVersion);
			b = editor.commit();
		}
		return b;
	}
	
	/**
	 * 获取当前不更新的版本
	 * @return
	 */
	public static String  getUserNoUpgradeCurrentVersion(){
		// Returns null when no skipped version has been recorded.
		String currentVersion = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("no_upgrade_version", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			 currentVersion = (String) m_sharedata.getString("current_version", null);
		}
		return currentVersion;
	}
	
	
	
	
	
	
	/**
	 * 保存最后一次统计的时间
	 * @return
	 */
	public static boolean saveLastStatisticalTime(){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("last_statistical_time", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			// Records the current time in milliseconds; getLastStatisticalTime returns 0 until
			// this has run once.
			editor.putLong("last_time", System.currentTimeMillis());
			b = editor.commit();
		}
		return b;
	}
	
	/**
	 * 获取保存最后一次统计时间
	 * @return
	 */
	public static long getLastStatisticalTime(){
		long userID = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("last_statistical_time", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			userID = (long) m_sharedata.getLong("last_time", 0);
		}
		return userID;
	}
	
	
	/**
	 * 检测是否为第一次进入主页
	 * @return
	 */
	public static Boolean isAlreadOpenMain(){
		Boolean isFirst = null;
		// Although it sits among the per-user methods, this flag uses the public prefix and is
		// shared by all users; an absent key reads false.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"first_open_main", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isFirst = (Boolean) m_sharedata.getBoolean("main_first", false);
		}
		return isFirst;
	}
	
	/**
	 * 更新是否为第一次进入主页
	 * @return
	 */
	public static Boolean setFirstOpenMainState(){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"first_open_main", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("main_first",true);
			b = editor.commit();
		}
		return b;
	}
	
	
	/**
	 * 检测是否为第一次浏览BBS话题
	 * @return
	 */
	public static Boolean isAlreadOpenLookBBS(){
		Boolean isFirst = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"first_look_bbs", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// Public prefix as well; absent reads false, and setFirstOpenBBSState only writes
			// true.
			isFirst = (Boolean) m_sharedata.getBoolean("look_first", false);
		}
		return isFirst;
	}
	
	/**
	 * 更新是否为第一次浏览BBS话题
	 * @return
	 */
	public static Boolean setFirstOpenBBSState(){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"first_look_bbs", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("look_first",true);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	/**
	 * 保存最后一次刷新话题时间秒点
	 * @param type
	 * @return
	 */
	public static boolean saveBBSRefreshSecond(int type){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"bbs_count_timer", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			// One key per type, built as "bbs_timer_" plus the number, so type 3 lives under
			// "bbs_timer_3" and types never overwrite each other.
			editor.putLong("bbs_timer_"+type, System.currentTimeMillis());
			b = editor.commit();
		}
		return b;
	}
	
	/**
	 * 获取保存最后一次刷新时间秒点
	 * @return
	 */
	public static long getBBSRefreshSecond(int type){
		long userID = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"bbs_count_timer", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			userID = (long) m_sharedata.getLong("bbs_timer_"+type, 0);
		}
		return userID;
	}

	
	/**
	 * 获取针对某个用户的消息推送选项
	 * @return
	 */
	public static boolean getPushNotifySelectType(long userID,int pushType){
		boolean selectState = true;
		// A separate preferences file is used for each target user ID; for user 42 the file is the
		// per-user prefix plus "push_42", holding one int per push type under "type_" plus
		// pushType.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"push_"+userID, Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// A missing key defaults to 1, so every push type counts as enabled until 0 is stored;
			// any other stored value, such as 2 or -1, also reads as enabled.
			int methodType = m_sharedata.getInt("type_"+pushType, 1);
			if(methodType==0){
				selectState = false;
			}
		}
		return selectState;
	}
	
	
	/**
	 * 保存针对某人的消息推送选项
	 * @return
	 */
	public static boolean savePushNotifyType(long userID,int pushType,int selectState){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"push_"+userID, Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			editor.putInt("type_"+pushType, selectState);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 获取VIP个人设置
	 * @return
	 */
	public static boolean getVipSettingType(long userID,int pushType){
		boolean selectState = true;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"vip_"+userID, Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// Unlike the push options, a missing VIP setting defaults to 0 and reads as off; any
			// nonzero stored value reads as on.
			int methodType = m_sharedata.getInt("type_"+pushType, 0);
			if(methodType==0){
				selectState = false;
			}else{
				selectState = true;
			}
		}
		return selectState;
	}
	
	
	/**
	 * 保存VIP个人设置
	 * @return
	 */
	public static boolean saveVipSettingType(long userID,int pushType,int selectState){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"vip_"+userID, Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			editor.putInt("type_"+pushType, selectState);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 获取搜索类型
	 * @return
	 */
	public static int getSearchListType(long userID,int searchType){
		int selectState = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"search_"+userID, Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// The fallback depends on the search type: type 1 defaults to 1 and every other type
			// to -1; the initial 0 is returned only if no preferences object is obtained.
			int defaultValue = -1;
			if(searchType==1){
				defaultValue = 1;
			}
			// Stored under "type_" plus searchType, so each search type keeps its own value inside
			// the "search_" file for userID.
			selectState = m_sharedata.getInt("type_"+searchType, defaultValue);
		}
		return selectState;
	}
	
	
	/**
	 * 保存搜索类型
	 * @return
	 */
	public static boolean saveSearchListType(long userID,int searchType,int type){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"search_"+userID, Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			editor.putInt("type_"+searchType, type);
			b = editor.commit();
		}
		return b;
	}
	

	
	
	/**
	 * 获取针对某人的免打扰设置
	 * @return
	 */
	public static int getDontDisturbSettingType(long userID){
		// Returns the stored value, or 0 when unset; -1 comes back only when no preferences object
		// is obtained.
		int selectState= -1;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"disturb_"+userID, Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			selectState = m_sharedata.getInt("disturb_type", 0);
		}
		return selectState;
	}
	
	
	/**
	 * 保存针对某人的免打扰设置
	 * @return
	 */
	public static boolean saveDontDisturbType(long userID,int disturbType){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"disturb_"+userID, Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			// One int per target user; the meaning of the values is left to the callers.
			editor.putInt("disturb_type", disturbType);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	
	
	/**
	 * 保存消息userList
	 * @param userList
	 * @return
	 */
	public static boolean saveMessageUserList(List<BasicsLookUserInfo> userList){
		boolean b = false;
		// Public prefix, so the cached message user list is shared across logins on the device.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"user_list", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			// Same remove-then-write order as the server lists: the old list is committed away
			// first, so an IOException during serialization leaves no list stored.
			editor.remove("user_str");
			editor.commit();
			
			try {
				String liststr = StringUtils.ListTotring(userList);
				editor.putString("user_str", liststr);
				b = editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
				
			}
			
		}
		return b;
	}
	
	/**
	 * 获取消息userList
	 * @return
	 */
	public static List<BasicsLookUserInfo> getMessageUserList(){
		List<BasicsLookUserInfo> showSceneList = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"user_list", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			String liststr = m_sharedata.getString("user_str","");
			try {
				// Deserialization is skipped for an empty value; unlike getNatList, this method
				// returns null rather than an empty list when nothing is stored or reading fails.
				if(!StringUtils.stringEmpty(liststr)){
					 showSceneList = StringUtils.StringToList(liststr);
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return showSceneList;
	}
	
	
	
	/**
	 * 检测提示是否已关闭
	 * @return
	 */
	public static Boolean isCloseTips(){
		Boolean isFirst = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_close_tips", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// An absent key reads false, and setCloseTips can only set it to true.
			isFirst = (Boolean) m_sharedata.getBoolean("is_close",false);
		}
		return isFirst;
	}
	
	/**
	 * 更新提示关闭状态为true
	 * @return
	 */
	public static Boolean setCloseTips(){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_close_tips", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_close",true);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 获取当前清单
	 * @return
	 */
	public static String getMobileModelList(){
		String modelStr = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_model_str", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// Returns null when no model string has been saved for this user.
			modelStr = (String) m_sharedata.getString("modelString", null);
		}
		return modelStr;
	}
	
	/**
	 * 设置当前清单
	 * @param modelString
	 * @return
	 */
	public static Boolean setMobileModeList(String modelString){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_model_str", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			editor.putString("modelString", modelString);
			b = editor.commit();
		}
		return b;
	}
	
	

	/**
	 * 查看回复是否已经被浏览标示
	 * @param floorReplyID
	 * @return
	 */
	public static boolean checkReplyAlreadRread(int floorReplyID){
		boolean bbsIsRead = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_list", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// One boolean key per reply, named by its decimal ID, so reply 1234 is stored as
			// "1234"; each marked reply adds a key, and nothing here removes them.
			bbsIsRead = (boolean) m_sharedata.getBoolean(String.valueOf(floorReplyID),false);
		}
		return bbsIsRead;
	}
	
	
	/**
	 * 设置回复是否浏览过标示
	 * @param floorReplyID
	 */
	public static boolean setReplyReadState(int floorReplyID){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_list", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			// Only marks a reply as read; no method here marks it unread again.
			editor.putBoolean(String.valueOf(floorReplyID),true);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	
	/**
	 * 获取当前聊天排序设置
	 * @param userID
	 * @return
	 */
	public static int getSortType(long userID){
		int sortType = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"sort_type", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// One per-user file holds every sort choice, keyed "sort_type_" plus userID,
			// defaulting to 1 when unset.
			sortType = m_sharedata.getInt("sort_type_"+userID, 1);
		}
		return sortType;
	}
	
	
	/**
	 * 设置当前聊天排序设置
	 * @param userID
	 * @param sortType
	 * @return
	 */
	public static boolean setSortType(long userID,int sortType){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"sort_type", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putInt("sort_type_"+userID,sortType);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * 查看已浏览帖子的评论模式
	 * @return
	 */
	public static Boolean isDescSortLookBBS(){
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"sort_look_bbs", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// Only a stored 2 means descending; the default 1 and any other value return false.
			if(m_sharedata.getInt("sort_type", 1)==2){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 设置已浏览帖子的评论模式[正序/倒序]
	 * @param sortType
	 * @return
	 */
	public static Boolean setSortLookBBSState(int sortType){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"sort_look_bbs", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			// Any int is accepted here; only 2 is later read as descending by isDescSortLookBBS.
			editor.putInt("sort_type",sortType);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	/**
	 * 获取用户隐私状态
	 * @return
	 */
	public static int getUserPrivatyState(){
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"private_state", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// Returns the stored state, or 0 when unset or when no preferences object is obtained.
			return m_sharedata.getInt("p_state", 0);
		}
		return 0;
	}
	
	/**
	 * 更新用户隐私状态
	 * @param privateState
	 * @return
	 */
	public static Boolean setUserPrivatyState(int privateState){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"private_state", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putInt("p_state", privateState);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 检测是否内容进入当前5分钟的死区
	 * @return
	 */
	public static boolean check5MinutesNoOperations(){
		boolean showAd = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"is_back", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// A time never saved reads as 0, so the elapsed interval is the whole current epoch
			// time and the check returns true.
			long lastSaveTime = m_sharedata.getLong("time", 0);
			long currentTime = System.currentTimeMillis();
			// 300000 ms is five minutes; with a last save at 1,000,000 ms, a call at 1,300,000
			// gives exactly 300,000 and returns false, while 1,300,001 returns true because the
			// test is strictly greater.
			if(currentTime-lastSaveTime>300000L){
				showAd = true;
			}
		}
		return showAd;
	}
	
	/**
	 * 重新记录退出后台的时间
	 * @return
	 */
	public static Boolean reset5MinutesNoOperaTime(){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"is_back", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			// Restarts the window: check5MinutesNoOperations returns false until more than five
			// minutes have passed after this write.
			editor.putLong("time", System.currentTimeMillis());
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 保存话题刷新秒点
	 * @return
	 */
	public static boolean saveLastRefreshSecond(){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"last_tag_timer", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			// Public prefix and milliseconds, read back by getLastRefreshSecond, which returns 0
			// when unset.
			editor.putLong("tag_timer", System.currentTimeMillis());
			b = editor.commit();
		}
		return b;
	}

	/**
	 * 获取话题刷新秒点
	 * @return
	 */
	public static long getLastRefreshSecond(){
		long userID = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"last_tag_timer", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			userID = (long) m_sharedata.getLong("tag_timer", 0);
		}
		return userID;
	}

	
	
	
	
	
	
	/**
	 * 获取聊天用户头像ID
	 * @return
	 */
	public static int getChatRoomUserFaceID(){
		int faceID = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"face_id", Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			// Per-user value; 0 when no face ID has been saved.
			faceID = m_sharedata.getInt("face", 0);
		}
		return faceID;
	}
	
	
	/**
	 * 设置聊天用户头像ID
	 * @param faceID
	 */
	public static boolean setChatRoomUserHead(int faceID){
		boolean b =false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"face_id", Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			Editor editor = m_sharedata.edit();
			editor.putInt("face", faceID);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	
	
	/**
	 * 读取一个保存的Object
	 * @param model_name
	 * @return
	 */
	@SuppressWarnings("resource")
	public static Object readSaveObjectByName(String model_name){
		Object object = null;
		// Each model name gets its own per-user file holding a single key, "object_str", with the
		// Base64 text written by saveObjectByName.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+model_name, Context.MODE_PRIVATE);
		String objectStr = null;
		if(m_sharedata !=null){
			// When nothing has been saved the empty string is read, which decodes to zero bytes.
			objectStr = (String) m_sharedata.getString("object_str", "");
		}
        byte[] base64 = Base64.decodeBase64(objectStr.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        try {
        	 // The ObjectInputStream constructor reads the stream header at once, so zero bytes or
        	 // non-serialized data throw here and are caught below, leaving the result null.
        	 ObjectInputStream bis = new ObjectInputStream(bais);
        try {
			// Deserialization needs the saved class to still be loadable and compatible; a missing
			// class is printed and yields null.
			object =  bis.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
	       }
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	
	/**
	 * 保存一个Object
	 * @param object
	 * @param model_name
	 */
	public static void saveObjectByName(Object object,String model_name){
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+model_name, Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// Reverse of readSaveObjectByName: Java serialization into memory, then Base64
			// encoding, then storage as one string value.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				 // The object and everything it references must be Serializable; otherwise
				 // writeObject throws an IOException, which is printed, and nothing is stored.
				 oos.writeObject(object);
				String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
				Editor editor = m_sharedata.edit();
				editor.putString("object_str", productBase64);
				// The commit result is discarded, so callers cannot tell whether the write
				// succeeded.
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	
	
	/**
	 * 弹幕开关是否打开
	 * @return
	 */
	public static Boolean getTanMuIsOpen(){
		Boolean isOpen = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_tanmu", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// The switch defaults to open when it has never been set.
			isOpen = (Boolean) m_sharedata.getBoolean("is_open",true);
		}
		return isOpen;
	}
	
	/**
	 * 更新弹幕开关状态
	 * @param isOpen
	 * @return
	 */
	public static Boolean setTanmuOpenState(boolean isOpen){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_tanmu", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_open",isOpen);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	/**
	 * 是否第一次充值
	 * @return
	 */
	public static Boolean isFirstCharge(){
		Boolean isOpen = true;
		// Shares the "_tanmu" file with the switch above but uses its own key, so the two values
		// do not interfere; a missing key reads true.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_tanmu", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			isOpen = (Boolean) m_sharedata.getBoolean("is_first_charge",true);
		}
		return isOpen;
	}
	
	/**
	 * 更新不是第一次充值
	 */
	public static void updateFirstCharge(){
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_tanmu", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			// Only ever writes false; nothing in this class sets the flag back to true.
			editor.putBoolean("is_first_charge",false);
			editor.commit();
		}
	}
	
	
	
	
	/**
	 * 获取WebRTC服务端IP地址
	 * @return
	 */
	public static String getWebrtcServerIP(){
		String serverIP = "";
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_webrtc", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// Returns the empty string when unset; the port and key getters return 0, so a missing
			// configuration shows as an empty IP with zero port and key.
			serverIP = (String) m_sharedata.getString("s_ip","");
		}
		return serverIP;
	}
	
	
	/**
	 * 获取WebRTC服务端端口号
	 * @return
	 */
	public static int  getWebrtcServerPort(){
		int serverPort = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_webrtc", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			serverPort = (int) m_sharedata.getInt("s_port",0);
		}
		return serverPort;
	}
	
	
	
	/**
	 * 获取WebRTC服务端秘钥
	 * @return
	 */
	public static int  getWebrtcServerKeyValue(){
		int serverPort = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_webrtc", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			serverPort = (int) m_sharedata.getInt("s_key",0);
		}
		return serverPort;
	}
	
	
	

	/**
	 * 设置WebRTC服务端信息
	 * @param serverIP
	 * @param serverPort
	 * @param serverKeyValue
	 * @return
	 */
	public static Boolean setWebrtcServerIP(String serverIP,int serverPort,int serverKeyValue){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_webrtc", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// All three values are staged on one editor and written by a single commit, so they
			// are stored together or not at all.
			Editor editor = m_sharedata.edit();
			editor.putString("s_ip", serverIP);
			editor.putInt("s_port", serverPort);
			editor.putInt("s_key", serverKeyValue);
			b = editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 保存勋章和礼物列表
	 * @param initialize_json
	 * @return
	 */
	public static boolean saveInitializeList(String initialize_json){
		boolean b =false;
		// Same remove-then-put pattern; the JSON text is stored as given, with no parsing or
		// validation here.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"medal_gift_list", Activity.MODE_PRIVATE);
		if(mySharedPreferences != null) {
			 Editor edit = mySharedPreferences.edit();
			 edit.remove("medal_gift_str");
			 edit.commit();
			try {
				edit.putString("medal_gift_str", initialize_json);
				b =edit.commit();
			} catch (Exception e) {
				e.printStackTrace();
				}
			}
		return b;
	}
	
	
	/**
	 * 获取勋章列表
	 * @return
	 */
	public static String getInitializeMedalList(){
		String medalList = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"medal_gift_list", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// Returns null when nothing has been stored; the value is the whole string passed to
			// saveInitializeList.
			medalList = m_sharedata.getString("medal_gift_str", null);
		}
		return medalList;
	}
	

	
	/**
	 * 获取已经上传用户相册信息
	 * @return
	 */
	public static int getCurrentAlreadUploadAlbumCount(){
		int albumCount = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"upload_album_count", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// Per-user count; 0 when unset.
			albumCount = m_sharedata.getInt("album_count", 0);
		}
		return albumCount;
	}
	
	
	/**
	 * 更新用户相册张数
	 * @return
	 */
	public static boolean saveCurrentAlreadUploadAlbumCount(int albumCount){
		boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"upload_album_count", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			Editor editor = m_sharedata.edit();
			editor.putInt("album_count", albumCount);
			b =  editor.commit();
		}
		return b;
	}
	
	
	
	
	/**
	 * 检测某类对话框是否已显示过
	 * @param type
	 * @return
	 */
	public static Boolean isAlreadShowDialog(int type){
		Boolean isFirst = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_alread_show", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			// One key per dialog type, "is_first_" plus the type, so type 2 is stored as
			// "is_first_2"; an absent key reads false.
			isFirst = (Boolean) m_sharedata.getBoolean("is_first_"+type, false);
		}
		return isFirst;
	}
	
	/**
	 * 标记某类对话框已显示过
	 * @param type
	 * @return
	 */
	public static Boolean setAlreadShowDialog(int type){
		Boolean b = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_alread_show", Context.MODE_PRIVATE);
		if(m_sharedata !=null){
			Editor editor = m_sharedata.edit();
			editor.putBoolean("is_first_"+type,true);
			b = editor.commit();
		}
		return b;
	}
	
	
	/**
	 * 保存敏感字
	 * @param sensitive_words
	 * @return
	 */
	public static boolean saveSensitiveWords(String sensitive_words){
		boolean b =false;
		// Same remove-then-put pattern for the sensitive-word string, which is stored verbatim
		// under the public prefix.
		SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"words", Activity.MODE_PRIVATE);
		if(mySharedPreferences != null) {
			 Editor edit = mySharedPreferences.edit();
			 edit.remove("word_str");
			 edit.commit();
			try {
				edit.putString("word_str", sensitive_words);
				b =edit.commit();
			} catch (Exception e) {
				e.printStackTrace();
				}
			}
		return b;
	}
	
	
	/**
	 * 获取敏感字
	 * @return
	 */
	public static String getSensitiveWords(){
		String medalList = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"words", Context.MODE_PRIVATE);
		if(m_sharedata !=null) {
			// Returns null when no sensitive-word string has been saved.
			medalList = m_sharedata.getString("word_str", null);
		}
		return medalList;
	}
	
}
