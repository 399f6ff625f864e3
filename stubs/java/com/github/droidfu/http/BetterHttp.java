// Stand-in for the droid-fu library's BetterHttp: requests over HttpURLConnection with default headers and a response cache.
package com.github.droidfu.http;

import android.content.Context;

import com.github.droidfu.cachefu.ImageCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;

public class BetterHttp {

	static final Map<String, String> defaultHeaders = new ConcurrentHashMap<String, String>();
	static int socketTimeout = 30 * 1000;
	static ImageCache responseCache;

	// HttpURLConnection needs no shared client; the JVM's proxy settings apply to every request.
	public static void setupHttpClient() {
	}

	public static void enableResponseCache(Context context, int initialCapacity, long expirationInMinutes,
			int maxConcurrentThreads, int diskCacheStorageDevice) {
		ImageCache cache = new ImageCache(initialCapacity, expirationInMinutes, maxConcurrentThreads);
		cache.enableDiskCache(context, diskCacheStorageDevice);
		responseCache = cache;
	}

	public static void setSocketTimeout(int socketTimeout) {
		BetterHttp.socketTimeout = socketTimeout;
	}

	public static void setDefaultHeader(String header, String value) {
		defaultHeaders.put(header, value);
	}

	public static Map<String, String> getDefaultHeaders() {
		return defaultHeaders;
	}

	public static BetterHttpRequest get(String url, boolean cached) {
		return new BetterHttpRequest(url, null, cached);
	}

	public static BetterHttpRequest post(String url, HttpEntity payload) {
		return new BetterHttpRequest(url, payload, false);
	}
}
