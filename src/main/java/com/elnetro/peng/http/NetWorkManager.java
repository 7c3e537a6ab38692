/*
 * Performs a blocking HTTP GET, so it must run off the main thread, and returns the body decoded
 * with the charset the caller names.
 */
package com.elnetro.peng.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求（GET）
 */
public class NetWorkManager {

	private static final int TIMEOUT = 30000;
	private Context context;

	public NetWorkManager(Context context) {
		this.context = context;
	}

	/**
	 * GET 请求，按 charset 解码回复内容
	 */
	public String sendGet(String url, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Only exactly 200 passes, unlike HttpHelper which accepts any 2xx; other codes throw
			// IOException naming the code and URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			// An unknown charset name throws UnsupportedEncodingException, an IOException.
			return bos.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
