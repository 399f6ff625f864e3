/*
 * get and post wrap a BetterHttpRequest and pass it to start, which runs it on the shared pool,
 * counts upload and download bytes, and posts the outcome to the handler given to the constructor.
 * The returned NetworkFuture pairs the pool task with a cancelled flag that is checked before
 * every message.
 */
package com.telvovex.http;

import android.os.Handler;
import android.os.Message;

import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpRequest;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;

// Sends one request on the ConnectionManager pool and reports DID_START, then DID_SUCCEED with the
// body (whatever the HTTP status) or DID_ERROR, to the handler.
public class HttpConnection {

	private final Handler handler;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	public static class NetworkFuture {
		/**
		 * volatile because cancel sets it on the caller's thread while the pool thread reads it.
		 */
		private volatile boolean cancelled;
		private Future<Boolean> task;

		// Stops the request; its messages not yet sent are dropped.
		public void cancel() {
			cancelled = true;
			// Interrupts the pool thread if the request is running; a message already queued on
			// the handler is still delivered.
			task.cancel(true);
		}
	}

	public NetworkFuture get(String url, boolean cached) {
		return start(BetterHttp.get(url, cached), 0);
	}

	public NetworkFuture post(String url, HttpEntity entity) {
		// The content length is cast to int; an unknown length of -1 is ignored by the traffic
		// counter.
		return start(BetterHttp.post(url, entity), (int) entity.getContentLength());
	}

	private NetworkFuture start(final BetterHttpRequest request, final int uploadBytes) {
		final NetworkFuture future = new NetworkFuture();
		// task is assigned before the future is returned, so cancel always finds it set.
		future.task = ConnectionManager.getInstance().push(new Callable<Boolean>() {
			public Boolean call() {
				send(future, DataRequestor.DID_START, null);
				try {
					byte[] body = request.send().getResponseBodyAsBytes();
					// Bytes are counted only once a response body arrives, so failed requests add
					// nothing to the totals.
					QAskTrafficStatsUtils.getInstance().addUploadBytesByCurrentNetWorkType(uploadBytes);
					QAskTrafficStatsUtils.getInstance().addDownloadBytesByCurrentNetWorkType(body.length);
					// The body is always decoded as UTF-8, whatever charset the response declares.
					send(future, DataRequestor.DID_SUCCEED, new String(body, "UTF-8"));
					return true;
				} catch (Exception e) {
					// The exception object itself goes out as obj.
					send(future, DataRequestor.DID_ERROR, e);
					return false;
				}
			}
		});
		return future;
	}

	private void send(NetworkFuture future, int what, Object obj) {
		if (!future.cancelled) {
			handler.sendMessage(Message.obtain(handler, what, obj));
		}
	}
}
