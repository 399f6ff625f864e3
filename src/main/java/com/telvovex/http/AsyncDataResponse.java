/*
 * Callback that gets a raw string response or an error message.
 */
package com.telvovex.http;

public interface AsyncDataResponse {

	void execute(String response);

	void error(String errorMsg);
}
