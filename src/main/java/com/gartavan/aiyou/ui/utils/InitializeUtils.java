/*
 * Keeps the medal list, gift list and gift category names in static fields, and loads them from
 * the JSON cached in AppSharedData. Each getInstance call reloads the cache while either list is
 * missing or empty. When the cache is empty, fails to parse or lacks either list, it asks the
 * service to fetch the list again. Each list that loads starts a background thread that downloads
 * any image not yet stored on disk. The getters read the shared static fields.
 */
package com.gartavan.aiyou.ui.utils;

import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.file.FileManager.FileType;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.json.JsonInitializeListBean.InitializeGiftInfo;
import com.gartavan.aiyou.json.JsonInitializeListBean.InitializeMedalInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.ImageDownloadUtils;
import com.gartavan.aiyou.service.SendBroadCastToServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InitializeUtils {
	private static class InitializeHolder {
		private static final InitializeUtils INSTANCE = new InitializeUtils();
	}
	/**
	 * Static, so every caller shares the lists, and a later successful parse replaces them.
	 */
	private static List<InitializeMedalInfo> medals;
	private static List<InitializeGiftInfo> gift;
	private static String [] giftTypes;
	private static HashMap<String, Object> initializeDownloadMap = new HashMap<String, Object>();
	public static InitializeUtils getInstance() {
		// Checked on every access. Once both lists are non-empty, the cache is no longer parsed
		// and no request is sent.
		if (medals == null || gift == null || medals.size() == 0 || gift.size() == 0) {
			String initializeJsonStr = AppSharedData.getInitializeMedalList();
			if (!StringUtils.stringEmpty(initializeJsonStr)) {
				ResponseParse.getInstance().parseJsonData(initializeJsonStr, JsonInitializeListBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object obj) {
						boolean medalisOk = false ;
						boolean giftisOk = false ;
						if (obj != null) {
							JsonInitializeListBean josnBean = (JsonInitializeListBean) obj;
							if (josnBean != null && josnBean.data != null) {
								String giftcategories = josnBean.data.giftcategories;
								List<InitializeMedalInfo> medalsList = josnBean.data.medals;
								List<InitializeGiftInfo> giftList = josnBean.data.gift;
								// giftTypes changes only when the string is non-empty. Empty
								// entries stay null: "a,,b" gives {"a", null, "b"}.
								if (!StringUtils.isEmpty(giftcategories)) {
									String[] types = giftcategories.split(",");
									if (types != null && types.length > 0) {
										giftTypes = new String [types.length];
										for (int i = 0; i < types.length; i++) {
											String itemType = types[i];
											if (!StringUtils.isEmpty(itemType)) {
												giftTypes[i] = itemType;
											}
										}
									}
								}
								if (medalsList != null && medalsList.size() > 0) {
									medalisOk = true;
									medals = medalsList;
									CheckMedalListAlreadDownload(medalsList);
								}
								if (giftList != null && giftList.size() > 0) {
									giftisOk = true;
									gift = giftList;
									CheckGiftListAlreadDownload(giftList);
								}
							}
						}
						// Fires if either list is missing, even when the other one loaded. The
						// lists that did load are kept.
						if (!medalisOk || !giftisOk) {
							SendBroadCastToServiceUtils.sendBroad_GetInitializeList();
						}
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						SendBroadCastToServiceUtils.sendBroad_GetInitializeList();
					}
				});
			}else {
				SendBroadCastToServiceUtils.sendBroad_GetInitializeList();
			} 
		}
		// Returned even when loading failed, so the getters may still return null.
		return InitializeHolder.INSTANCE;
	}
	
	public void checkInitializeList() {
		
	}
	
	/**
	 * Returns null when no medals are loaded, otherwise the medals whose type equals sex (possibly
	 * none). For example, types [0, 1, 1] with sex 1 give two medals.
	 */
	public List<InitializeMedalInfo> getMedalList(int sex){
		List<InitializeMedalInfo> SexMedalList = null;
		if (medals != null && medals.size() > 0) {
			SexMedalList = new ArrayList<InitializeMedalInfo>();
			for (int i = 0; i < medals.size(); i++) {
				InitializeMedalInfo info = medals.get(i);
				if (info != null) {
					if (info.type == sex) {
						SexMedalList.add(info);
					}
				}
			}
		}
		return SexMedalList;
	}
	
	public List<InitializeGiftInfo> getGiftList(){
		// Returns the shared static list itself, which may be null.
		return gift;
	}
	
	/**
	 * Returns null for an empty type and an empty list when no gifts are loaded. Categories are
	 * matched by exact equals.
	 */
	public List<InitializeGiftInfo> getGiftListBy(String type){
		List<InitializeGiftInfo> giftCategoryList = null;
		if (!StringUtils.isEmpty(type)) {
			giftCategoryList = new ArrayList<InitializeGiftInfo>();
			if (gift != null && gift.size() > 0) {
				for (int i = 0; i < gift.size(); i++) {
					InitializeGiftInfo item = gift.get(i);
					if (item != null) {
						if (type.equals(item.category)) {
							giftCategoryList.add(item);
						}
					}
				}
			}
		}
		return giftCategoryList;
	}
	
	public String [] getGiftTypeList(){
		return giftTypes;
	}
	
	/**
	 * Starts a new thread on each call; for each medal it checks both the image and the light
	 * picture.
	 */
	public static void CheckMedalListAlreadDownload(final List<InitializeMedalInfo> medalList){
		if (medalList != null && medalList.size() > 0) {
			new Thread(){

				@Override
				public void run() {
					for (int i = 0; i < medalList.size(); i++) {
						InitializeMedalInfo itemMedalInfo = medalList.get(i);
						if (itemMedalInfo != null) {
							if (!StringUtils.stringEmpty(itemMedalInfo.image)) {
								CheckFileIsExists(FileType.Initialize, itemMedalInfo.image);
							}
							if (!StringUtils.stringEmpty(itemMedalInfo.light)) {
								CheckFileIsExists(FileType.Initialize, itemMedalInfo.light);
							}
						}
					}
				}
			}.start();
		}
	}
	
	public static void CheckGiftListAlreadDownload(final List<InitializeGiftInfo> giftList){
		if (giftList != null && giftList.size() > 0) {
			new Thread(){

				@Override
				public void run() {
					for (int i = 0; i < giftList.size(); i++) {
						InitializeGiftInfo giftItemInfo = giftList.get(i);
						if (giftItemInfo != null) {
							if (!StringUtils.stringEmpty(giftItemInfo.image)) {
								CheckFileIsExists(FileType.Initialize, giftItemInfo.image);
							}
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * The local file name is derived from the URL by NetworkUtils.getNetUrlNameBy. A download
	 * starts only when that file is missing, the network is available and the URL is not a key in
	 * initializeDownloadMap.
	 */
	private static void CheckFileIsExists(FileType fileType , String imageNetUrl) {
		if (!StringUtils.stringEmpty(imageNetUrl)) {
			boolean isExists =  FileManager.checkFileIsExists(fileType, NetworkUtils.getNetUrlNameBy(imageNetUrl));
			if (!isExists) {
				if (NetworkUtils.isNetworkAvailable()) {
					if (NetworkUtils.isNetworkAvailable()) {
						//如果该图片正在下载，则不实现
						if (!initializeDownloadMap.containsKey(imageNetUrl)) {
							ImageDownloadUtils.downloadUserHead(fileType, imageNetUrl, null);
						}
					}
				}
			}
		}
	}
}
