/*
 * Builds a GET URL from the base and the added name/value pairs, performs it with
 * HttpURLConnection, and keeps a 2xx body as a UTF-8 string. Callers add params, call Execute,
 * then read getResponse. The params stay in the list across Execute calls.
 */
package com.app.weatherclock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One HTTP request over HttpURLConnection (which honours the JVM's proxy settings). GET puts the
 * params on the query. getResponse is the body, null when it failed.
 */
public class RestClient {
	public enum RequestMethod { GET }

	private String url;
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	// Sends the request; the body of a 2xx answer becomes the response.
	public void Execute(RequestMethod method) throws Exception {
		// Cleared first, so a failed or non-2xx call never leaves an earlier body behind.
		response = null;
		StringBuilder query = new StringBuilder();
		for (String[] p : params) {
			if (query.length() > 0)
				query.append('&');
			// Example: ("q","a b") and ("id","5") give q=a+b&id=5, because URLEncoder turns a
			// space into '+'.
			query.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}
		String target = url;
		if (query.length() > 0)
			target += (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					body.write(buf, 0, n);
				in.close();
				response = body.toString("UTF-8");
			}
		} finally {
			conn.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}
}
