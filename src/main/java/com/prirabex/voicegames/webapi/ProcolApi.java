package com.prirabex.voicegames.webapi;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.StringUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;

public class ProcolApi {

	public static final String TAG = "ProcolApi";

	/** 签名共享密钥, 服务器持有同一个 */
	private static final String SIGN_KEY = "aiyou-webapi-sign-key";

	private final OkHttpClient client = new OkHttpClient();

	public static ProcolApi getInstance() {
		return ProcolJNIHolder.INSTANCE;
	}

	private static class ProcolJNIHolder {
		private static final ProcolApi INSTANCE = new ProcolApi();
	}

	/**
	 * 接口地址: 设置 api_server_url (res/values/server.xml) 加 api.php
	 */
	public String getHttpUrl() {
		return StringUtils.getResourcesString(R.string.api_server_url) + "api.php";
	}

	/**
	 * 请求接口: 以表单 POST 到 getHttpUrl(), 字段 service 为服务名, 其余为参数名与参数值 (交替给出, null 记为空串)
	 * 
	 * @return 返回内容, 请求失败时为 ""
	 */
	String post(String service, Object... params) {
		FormEncodingBuilder form = new FormEncodingBuilder().add("service", service);
		for (int i = 0; i < params.length; i += 2) {
			form.add((String) params[i], params[i + 1] == null ? "" : String.valueOf(params[i + 1]));
		}
		Request request = new Request.Builder().url(getHttpUrl()).post(form.build()).build();
		try {
			return client.newCall(request).execute().body().string();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 签名: 时间戳、随机数与各参数按顺序以 "|" 连接 (null 记为空串), 末尾再接 "|" 与 SIGN_KEY, 取 UTF-8 的 MD5 小写十六进制;
	 * 上传时与这些参数一同提交, 服务器按同样的字段顺序重算并核对
	 */
	String sign(Object... values) {
		StringBuilder builder = new StringBuilder();
		for (Object value : values) {
			builder.append(value == null ? "" : String.valueOf(value)).append('|');
		}
		return DigestUtils.md5Hex(builder.append(SIGN_KEY).toString());
	}
}
