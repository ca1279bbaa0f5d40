/*
 * Rewrites each request's address just before Volley opens the connection. The system property is
 * read on every call, so a change takes effect from the next request.
 */
package com.bradalor.pictorials.api;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley's HurlStack with one address setting: when the system property pictorials.server is set
 * (for example http://127.0.0.1:8089), a request for any other host is sent to
 * {server}/{host}{path}?{query}. Without the property every request goes out unchanged.
 */
public class PictorialsHurlStack extends HurlStack {
	private static final String SERVER_PROPERTY = "pictorials.server";

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			// Requests already aimed at the server's host are left alone, so they are never
			// prefixed twice.
			if (!url.getHost().equalsIgnoreCase(new URL(server).getHost())) {
				url = new URL(server + "/" + url.getHost() + url.getPath()
						+ (url.getQuery() == null ? "" : "?" + url.getQuery()));
			}
		}
		return super.createConnection(url);
	}
}
