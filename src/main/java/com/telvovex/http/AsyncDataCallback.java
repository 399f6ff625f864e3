/*
 * Result callback: execute must be implemented, and error is a no-op unless overridden.
 */
package com.telvovex.http;

public abstract class AsyncDataCallback {

	public abstract void execute(Object data);

	public void error(String message) {
	}
}
