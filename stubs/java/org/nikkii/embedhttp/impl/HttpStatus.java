/*
 * Stand-in for the embedhttp server (org.nikkii.embedhttp), which no registry serves:
 * the status of an HttpResponse, usable by NanoHTTPD as its status line.
 */
package org.nikkii.embedhttp.impl;

import fi.iki.elonen.NanoHTTPD;

public enum HttpStatus implements NanoHTTPD.Response.IStatus {
	OK(200, "OK"),
	PARTIAL_CONTENT(206, "Partial Content"),
	NOT_FOUND(404, "Not Found"),
	INTERNAL_SERVER_ERROR(500, "Internal Server Error");

	private final int code;
	private final String reason;

	HttpStatus(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	public int getCode() {
		return code;
	}

	@Override
	public int getRequestStatus() {
		return code;
	}

	/** "206 Partial Content": what follows "HTTP/1.1 " on the status line. */
	@Override
	public String getDescription() {
		return code + " " + reason;
	}
}
