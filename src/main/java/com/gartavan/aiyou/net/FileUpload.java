/*
 * Builds a multipart/form-data POST from a map of text fields and an optional map of file fields,
 * sends it synchronously on one shared OkHttpClient, and returns the response body as a string, or
 * null on an IOException. Because execute() blocks, callers must run it off the UI thread.
 */
package com.gartavan.aiyou.net;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 表单文件上传
 */
public class FileUpload {

	/**
	 * One client shared by every call, so its connection pool and dispatcher are reused instead of
	 * being created for each upload.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * multipart/form-data 方式提交表单字段与文件; 在工作线程中调用
	 * 
	 * @param url
	 *            接口地址
	 * @param params
	 *            表单字段
	 * @param files
	 *            文件字段名 -> 本地路径, 可为 null; 路径为空或文件不存在的不上传
	 * @return 返回内容, 请求失败时为 null
	 */
	public static String formFileUpload(String url, Map<String, String> params,
			Map<String, String> files) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Null values are sent as empty strings because a form part needs a body; params
			// itself must not be null.
			builder.addFormDataPart(param.getKey(),
					param.getValue() == null ? "" : param.getValue());
		}
		if (files != null) {
			for (Map.Entry<String, String> fileEntry : files.entrySet()) {
				if (fileEntry.getValue() == null) {
					continue;
				}
				File file = new File(fileEntry.getValue());
				// isFile() is false for missing paths and for directories, so those entries are
				// skipped silently and the request still goes out.
				if (file.isFile()) {
					builder.addFormDataPart(fileEntry.getKey(), file.getName(), RequestBody
							.create(MediaType.parse("application/octet-stream"), file));
				}
			}
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		try {
			// A non-2xx status does not throw here, so an error page's body is returned as text
			// like any other reply.
			return client.newCall(request).execute().body().string();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
