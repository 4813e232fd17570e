package com.prirabex.voicegames.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gartavan.aiyou.db.DataBaseForSQLite;
import com.gartavan.aiyou.json.JsonBasicsModelListBean;
import com.gartavan.aiyou.json.JsonServerListBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import stubserver.ApiServer;

/** The start chain's web API calls against the API stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // ApplicationBase is not in the build yet
public class WebApiTest {

	private ApiServer server;

	@Before
	public void setUp() throws IOException {
		DataBaseForSQLite.initAppContext(RuntimeEnvironment.getApplication());
		server = ApiServer.start(18080, "127.0.0.1", 18090);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** what ResponseParse hands the app: the bean, or the failure code */
	private static Object parse(String answer, Class<?> type) {
		final Object[] result = new Object[1];
		ResponseParse.getInstance().parseJsonData(answer, type, new ResponseListener() {
			public void requestSuccess(Object obj) {
				result[0] = obj;
			}

			public void requestFailure(int code, String msg) {
				result[0] = code;
			}
		});
		return result[0];
	}

	@Test
	public void serverAndModelListsComeFromTheApiServer() {
		JsonServerListBean servers = (JsonServerListBean) parse(ServerApi.getInstance().getServerList(0, 0), JsonServerListBean.class);
		assertEquals(18090, servers.data.servers.get(0).port);
		assertEquals("127.0.0.1", servers.data.nat.get(0).ip);
		JsonBasicsModelListBean models = (JsonBasicsModelListBean) parse(ServerApi.getInstance().getModelList(), JsonBasicsModelListBean.class);
		assertFalse(models.data.modelString.isEmpty());
	}
}
