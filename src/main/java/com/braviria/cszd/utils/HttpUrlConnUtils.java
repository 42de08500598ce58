/*
 * Makes a blocking GET and returns the body as a UTF-8 string, or null on any status other than
 * 200 or on an I/O error; it waits on the network, so it cannot run on the main thread.
 */
package com.braviria.cszd.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用HttpURLConnection请求数据
 */
public class HttpUrlConnUtils {

	/**
	 * GET请求，返回内容；没有响应或状态码不是200时返回null
	 */
	public static String getInfo(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Returning here skips the body, but the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 1024-byte reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
