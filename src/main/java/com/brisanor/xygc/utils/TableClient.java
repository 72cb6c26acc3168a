/*
 * Builds each request as baseUrl plus a table path, sends it over HttpURLConnection and parses the
 * whole reply body as one JSON object. Reads go to table/filter or table/id/<id>; creation POSTs
 * the object's JSON text to the table path; deletion sends DELETE to table/id/<id>.
 */
package com.brisanor.xygc.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking client of the server's table API. Every method waits for the reply, so callers run it
 * on their own threads. The reply comes back as a JSONObject, or null when no reply came.
 */
public class TableClient {

	private String baseUrl;

	public TableClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * filter is appended as given, so it must already be URL-safe; nothing here encodes it.
	 */
	public JSONObject doFilterSearch(String table, String filter) {
		return request("GET", table + "/" + filter, null);
	}

	public JSONObject getObject(String table, String id) {
		return request("GET", table + "/id/" + id, null);
	}

	/**
	 * table carries its own trailing "/".
	 */
	public JSONObject createObject(String table, JSONObject object) {
		return request("POST", table, object.toJSONString());
	}

	public JSONObject deleteObject(String table, String id) {
		return request("DELETE", table + "/id/" + id, null);
	}

	/**
	 * A status of 400 or more still gives a JSONObject when the server sends a body, so callers
	 * tell success from failure by the reply's content, not only by null.
	 */
	private JSONObject request(String method, String path, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws for status 400 and up, so the error stream is read instead;
			// that stream is null when the error carries no body.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return JSON.parseObject(bytes.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block frees the connection on every path, including the early null
			// return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
