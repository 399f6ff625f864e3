// Stand-in for the droid-fu library's BetterHttpRequest: a GET, or a POST of an HttpEntity, sent with the default headers.
package com.github.droidfu.http;

import com.github.droidfu.cachefu.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

public class BetterHttpRequest {

	private final String url;
	private final HttpEntity payload;
	private final boolean cached;
	private int timeout = BetterHttp.socketTimeout;

	BetterHttpRequest(String url, HttpEntity payload, boolean cached) {
		this.url = url;
		this.payload = payload;
		this.cached = cached;
	}

	public BetterHttpRequest withTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	// Returns the response whatever its status; fails only when no response arrives.
	public BetterHttpResponse send() throws ConnectException {
		ImageCache cache = cached ? BetterHttp.responseCache : null;
		byte[] body = cache != null ? cache.getImageData(url) : null;
		if (body != null) {
			return new BetterHttpResponse(HttpURLConnection.HTTP_OK, body);
		}
		// One attempt only: any IOException becomes a ConnectException at once, whereas droid-fu's
		// BetterHttpRequest retries a failed request through its retry handler and throws
		// ConnectException only after the retries run out.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Map.Entry<String, String> header : BetterHttp.defaultHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (payload != null) {
				conn.setDoOutput(true);
				if (payload.getContentType() != null) {
					conn.setRequestProperty("Content-Type", payload.getContentType().getValue());
				}
				OutputStream out = conn.getOutputStream();
				payload.writeTo(out);
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			}
			body = bytes.toByteArray();
			if (cache != null && status == HttpURLConnection.HTTP_OK) {
				cache.put(url, body);
			}
			return new BetterHttpResponse(status, body);
		} catch (IOException e) {
			ConnectException ce = new ConnectException(e.toString());
			ce.initCause(e);
			throw ce;
		}
	}
}
