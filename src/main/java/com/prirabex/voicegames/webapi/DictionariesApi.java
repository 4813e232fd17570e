/*
 * Asks the server for upgrade information: getAppUpgrade looks up a service name by numeric id,
 * posts the platform and the client's current version through ProcolApi, and returns the raw
 * response string.
 */
package com.prirabex.voicegames.webapi;

import com.gartavan.aiyou.net.HttpInterfaceUri;

public class DictionariesApi {
	/**
	 * Lazily created shared instance, initialized once through the holder class.
	 */
	public static DictionariesApi getInstance() {
		return DictionariesJNIHolder.INSTANCE;
	}

	private static class DictionariesJNIHolder {
		private static final DictionariesApi INSTANCE = new DictionariesApi();
	}

	private String GetAppUpgrade(String service, int plat, int currver) {
		return ProcolApi.getInstance().post(service, "plat", plat,
				"currver", currver);
	}

	/***
	 * 获取升级信息
	 * 
	 * @param currver
	 *            客户端当前版本号
	 * @return：appver: app版本号, 为0 表示不需要升级 applink: 宣传网址，不需要升级时为空 changelog:
	 *                      升级日志
	 */
	public String getAppUpgrade(int currver) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(23);
		// Platform is fixed at 1, the same Android value AccountApi sends at login.
		return GetAppUpgrade(service, 1, currver);
	}
}
