// Stand-in for the droid-fu library's BetterHttpResponse: the status and the whole (decoded) body of a response.
package com.github.droidfu.http;

public class BetterHttpResponse {

	private final int statusCode;
	private final byte[] body;

	BetterHttpResponse(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getResponseBodyAsBytes() {
		return body;
	}
}
