/*
 * Fetches server and model lists through ProcolApi from one lazily created shared instance.
 * getServerList sends the caller's user id and service type together with a channel code parsed
 * from the link_id resource, while getModelList posts the service name with no parameters.
 */
package com.prirabex.voicegames.webapi;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.net.HttpInterfaceUri;

public class ServerApi {

	public static final String TAG = "ServerApi";

	public static ServerApi getInstance() {
		return ServerJNIHolder.INSTANCE;
	}

	private static class ServerJNIHolder {
		private static final ServerApi INSTANCE = new ServerApi();
	}

	private String GetServerList(String service, long userId,
			int serviceType, int channelCode) {
		return ProcolApi.getInstance().post(service, "userId", userId,
				"serviceType", serviceType, "channelCode", channelCode);
	}

	private String GetModelList(String service) {
		return ProcolApi.getInstance().post(service);
	}

	public String getServerList(long userID, int serviceType) {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(1030);
		// Integer.parseInt throws NumberFormatException if the link_id text is not a decimal
		// integer, and then no request is sent.
		int channelCode = Integer.parseInt(StringUtils
				.getResourcesString(R.string.link_id));
		return GetServerList(service, userID, serviceType, channelCode);

	}

	/** 我的卖萌列表点击入口：0：免费；1:私聊；需要加密 **/
	public static int review = 1;

	public String getModelList() {
		String service = HttpInterfaceUri
				.getHttpInterfraceService(37);
		return GetModelList(service);
	}

}
