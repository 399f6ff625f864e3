/*
 * Holds one fixed-size thread pool shared by all callers and runs submitted tasks on it.
 */
package com.telvovex.http;

import com.telvovex.common.Constant;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ConnectionManager {

	private static final ConnectionManager instance = new ConnectionManager();

	/**
	 * The pool has Constant.DEFAULT_POOL_SIZE threads, and further tasks wait in the queue. The
	 * threads are daemons, so the pool does not keep the process alive.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(Constant.DEFAULT_POOL_SIZE, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ConnectionManager");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	 * The returned Future lets callers cancel the task or wait for its Boolean result.
	 */
	public Future<Boolean> push(Callable<Boolean> task) {
		return pool.submit(task);
	}
}
