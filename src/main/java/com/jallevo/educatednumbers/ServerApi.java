package com.jallevo.educatednumbers;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the draws and lottery servers. The system property lotonumbers.server, when set, replaces
 * their base address (for instance http://127.0.0.1:8089).
 */
public class ServerApi {
	public static String address(String url) {
		String server = System.getProperty("lotonumbers.server");
		return server != null && server.length() > 0 ? server : url;
	}

	/**
	 * Sends body as JSON with POST, or GET when it is null. Returns the answer, or null on any
	 * failure.
	 */
	public static JSONObject call(String url, String path, JSONObject body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address(url) + path).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes("UTF-8"));
				}
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; )
					data.write(buffer, 0, n);
			}
			return new JSONObject(data.toString("UTF-8"));
		} catch (Exception e) {
			AppPrefs.log("ServerApi", path + ": " + e);
			return null;
		}
	}

	/**
	 * The draws after lastDrawId, in "JsonRespDrawData"; all draws when lastDrawId is null.
	 */
	public static JSONObject fetchDraws(Context context, String url, String appCode, String lastDrawId, Object unused, String lastDrawDate, boolean unused2) {
		return call(url, "/draws?app=" + appCode + "&after=" + (lastDrawId == null ? "" : lastDrawId), null);
	}
}
