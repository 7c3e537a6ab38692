/*
 * Blocking HTTP POST client shared as one lazily created instance: httpPostJson sends a UTF-8 JSON
 * body, httpUpload sends form fields plus one image file as multipart. Both go through open, which
 * resolves a relative path against BASE_URL and sets method and timeouts, then through read, which
 * rejects non-2xx codes, returns the body as UTF-8 text and disconnects.
 */
package com.elnetro.peng.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 与服务器通讯：提交json及上传图片，返回服务器的回复内容
 */
public class HttpHelper {

	/** 服务器地址，同 PengConstants 的 http_host + "/pengv3"，相对路径 /ws/... 接在其后 */
	private static final String BASE_URL = "http://api.cardshare.example/pengv3";
	/**
	 * Milliseconds, used for both the connect and the read timeout; the read limit applies to each
	 * wait for data, not to the whole exchange.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Delimits multipart parts; a field value or file containing this exact line would split the
	 * body wrongly.
	 */
	private static final String BOUNDARY = "----PengFormBoundary7MA4YWxk";

	private static HttpHelper instance = null;

	public static synchronized HttpHelper getInstance() {
		if (instance == null) {
			// Holds no per-request state, so one shared instance serves every caller.
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * 提交json，返回回复内容
	 * @param urlOrPath 完整地址（PengConstants.host）或 /ws/ 开头的路径
	 */
	public String httpPostJson(String urlOrPath, String json) throws IOException {
		HttpURLConnection conn = open(urlOrPath);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("utf-8"));
		out.close();
		return read(conn);
	}

	/**
	 * 以 multipart/form-data 上传表单字段及图片文件，返回回复内容
	 */
	public String httpUpload(String path, Map<String, String> params, String imagePath, Context context)
			throws IOException {
		HttpURLConnection conn = open(path);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			// A null value is sent as an empty field rather than skipped.
			sb.append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
		}
		File file = new File(imagePath);
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"").append(file.getName()).append("\"\r\n");
		// Declared as image/jpeg whatever the file's real type.
		sb.append("Content-Type: image/jpeg\r\n\r\n");
		out.write(sb.toString().getBytes("utf-8"));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The leading CRLF ends the file bytes; the trailing -- marks the last part.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		out.close();
		return read(conn);
	}

	private HttpURLConnection open(String urlOrPath) throws IOException {
		// Anything starting with http, https too, is used as is; otherwise "/ws/contact42/getjobs"
		// becomes BASE_URL followed by that path.
		String url = urlOrPath.startsWith("http") ? urlOrPath : BASE_URL + urlOrPath;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		return conn;
	}

	/** 读取回复内容，非 2xx 视为失败 */
	private String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Any code outside 200 to 299 throws IOException naming the code and URL.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + conn.getURL());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(in, bos);
			in.close();
			return bos.toString("utf-8");
		} finally {
			// Runs whether reading succeeded or threw, so the connection is released on both
			// paths.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
