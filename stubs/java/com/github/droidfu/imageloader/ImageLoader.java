// Stand-in for the droid-fu library's ImageLoader: downloads images off the main thread, with retries and a cache.
package com.github.droidfu.imageloader;

import android.content.Context;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpResponse;

import java.net.HttpURLConnection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ImageLoader implements Runnable {

	static final int HANDLER_MESSAGE_ID = 0;
	static final int HANDLER_MESSAGE_FAILED = 1;

	private static final ImageCache imageCache = new ImageCache(25, 24 * 60, 2);
	private static final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(2, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static int maxDownloadAttempts = 3;

	private final String imageUrl;
	private final ImageLoaderHandler handler;

	private ImageLoader(String imageUrl, ImageLoaderHandler handler) {
		this.imageUrl = imageUrl;
		this.handler = handler;
	}

	// Adds the disk to the memory cache.
	public static void initialize(Context context) {
		imageCache.enableDiskCache(context, 1);
	}

	public static void setMaxDownloadAttempts(int attempts) {
		maxDownloadAttempts = attempts;
	}

	public static void start(String imageUrl, ImageLoaderHandler handler, long... delay) {
		long millis = delay != null && delay.length > 0 ? delay[0] : 0;
		executor.schedule(new ImageLoader(imageUrl, handler), millis, TimeUnit.MILLISECONDS);
	}

	public void run() {
		byte[] data = imageUrl == null ? null : imageCache.getImageData(imageUrl);
		for (int i = 0; data == null && i < maxDownloadAttempts; i++) {
			try {
				BetterHttpResponse response = BetterHttp.get(imageUrl, false).send();
				if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
					data = response.getResponseBodyAsBytes();
					imageCache.put(imageUrl, data);
				}
			} catch (Exception e) {
				// tried again until the attempts are used up
			}
		}
		// The raw bytes travel in msg.obj and the handler decodes them on the main thread, whereas
		// droid-fu's ImageLoader decodes the Bitmap on its worker thread and puts it in the
		// message's data bundle.
		handler.sendMessage(handler.obtainMessage(data != null ? HANDLER_MESSAGE_ID : HANDLER_MESSAGE_FAILED, data));
	}
}
