/*
 * Calls the app's start-up web API methods against the API stub server and checks the beans that
 * ResponseParse produces. The chain is: log in to a fresh account from newAccount, get the server
 * list, get the model list, then get the initialize data with gifts and medals. A wrong password
 * is expected to yield failure code 700.
 */
package com.prirabex.voicegames.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gartavan.aiyou.AppHost;
import com.gartavan.aiyou.json.JsonBasicsModelListBean;
import com.gartavan.aiyou.json.JsonInitializeListBean;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.json.JsonServerListBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;

import org.junit.Test;

/** The start chain's web API calls from the started app against the API stub server (run under flock /tmp/stubports.lock). */
public class WebApiTest extends AppHost {

	/** what ResponseParse hands the app: the bean, or the failure code */
	private static Object parse(String answer, Class<?> type) {
		// The one-element array lets the anonymous listener hand out its result. parse returns
		// whatever a callback stored by the time parseJsonData returns, or null if neither
		// callback had run by then.
		final Object[] result = new Object[1];
		ResponseParse.getInstance().parseJsonData(answer, type, new ResponseListener() {
			public void requestSuccess(Object obj) {
				result[0] = obj;
			}

			public void requestFailure(int code, String msg) {
				// The code is boxed to an Integer, so a failure compares equal to an int literal
				// in assertEquals, as in the 700 check below.
				result[0] = code;
			}
		});
		return result[0];
	}

	@Test
	public void startChainCallsWorkAgainstTheApiServer() {
		long id = newAccount("13800138000", "secret123");
		JsonOneSelfUserInfo me = (JsonOneSelfUserInfo) parse(AccountApi.getInstance().userLogin("13800138000", "secret123"), JsonOneSelfUserInfo.class);
		assertEquals(id, me.data.id);
		assertEquals(700, parse(AccountApi.getInstance().userLogin("13800138000", "secret124"), JsonOneSelfUserInfo.class));

		JsonServerListBean servers = (JsonServerListBean) parse(ServerApi.getInstance().getServerList(id, 0), JsonServerListBean.class);
		assertEquals(18090, servers.data.servers.get(0).port);
		assertEquals("127.0.0.1", servers.data.nat.get(0).ip);
		JsonBasicsModelListBean models = (JsonBasicsModelListBean) parse(ServerApi.getInstance().getModelList(), JsonBasicsModelListBean.class);
		assertFalse(models.data.modelString.isEmpty());
		JsonInitializeListBean init = (JsonInitializeListBean) parse(AccountApi.getInstance().getInitializeList(), JsonInitializeListBean.class);
		assertFalse(init.data.gift.isEmpty());
		assertFalse(init.data.medals.isEmpty());
	}
}
