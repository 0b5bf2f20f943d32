/*
 * Stand-in for the embedhttp server (org.nikkii.embedhttp), which no registry serves:
 * a response with a status, headers in the order added, and a body that is a String (sent
 * as UTF-8) or an InputStream (sent up to its Content-Length header, or to its end).
 */
package org.nikkii.embedhttp.impl;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpResponse {

	private final HttpStatus status;
	private final String text;
	private final InputStream stream;
	private final Map<String, String> headers = new LinkedHashMap<>();

	public HttpResponse(HttpStatus status, String text) {
		this.status = status;
		this.text = text == null ? "" : text;
		this.stream = null;
	}

	public HttpResponse(HttpStatus status, InputStream stream) {
		this.status = status;
		this.text = null;
		this.stream = stream;
	}

	/** Sets a header; the value is written as String.valueOf(value). A name set again is replaced. */
	public void addHeader(String name, Object value) {
		for (String key : headers.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				headers.remove(key);
				break;
			}
		}
		headers.put(name, String.valueOf(value));
	}

	public HttpStatus getStatus() {
		return status;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/** The String body, or null when the body is a stream. */
	public String getText() {
		return text;
	}

	/** The stream body, or null when the body is a String. */
	public InputStream getStream() {
		return stream;
	}
}
