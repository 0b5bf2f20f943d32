/*
 * Stand-in for the embedhttp server (org.nikkii.embedhttp), which no registry serves:
 * answers a request, or returns null to leave it to the next handler (404 after the last).
 */
package org.nikkii.embedhttp.handler;

import org.nikkii.embedhttp.impl.HttpRequest;
import org.nikkii.embedhttp.impl.HttpResponse;

public interface HttpRequestHandler {

	HttpResponse handleRequest(HttpRequest request);
}
