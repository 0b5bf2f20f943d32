/*
 * Stand-in for the embedhttp server (org.nikkii.embedhttp), which no registry serves:
 * one request as HttpServer hands it to the handlers.
 */
package org.nikkii.embedhttp.impl;

import java.util.Locale;
import java.util.Map;

public class HttpRequest {

	private final String uri;
	private final Map<String, String> headers;

	/** uri: the path, percent-decoded, without the query; headers: names in lower case. */
	public HttpRequest(String uri, Map<String, String> headers) {
		this.uri = uri;
		this.headers = headers;
	}

	public String getUri() {
		return uri;
	}

	/** The header's value, name in any case ("range", "Range"), or null. */
	public String getHeader(String name) {
		return headers.get(name.toLowerCase(Locale.US));
	}
}
