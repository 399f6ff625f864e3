/*
 * Holds one name and value pair and turns an array of them into a form-encoded query string.
 */
package com.telvovex.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PostParameter {

	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	// name=value pairs joined by '&', both URL-encoded in UTF-8
	public static String encodeParameters(PostParameter[] parameters) {
		StringBuilder query = new StringBuilder();
		try {
			for (int i = 0; i < parameters.length; i++) {
				// Puts a separator before every pair but the first; for example, ("a","1") and
				// ("b","x y") give "a=1&b=x+y".
				if (i > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(parameters[i].name, "UTF-8")).append('=')
						.append(URLEncoder.encode(parameters[i].value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wraps a checked exception that is
			// not expected to occur.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
