/*
 * Stand-in for the embedhttp server (org.nikkii.embedhttp), which no registry serves:
 * hands on to NanoHTTPD 2.1.1. Each request goes to the handlers in the order they were added;
 * the first response that is not null is sent, else 404. The response is written here rather
 * than by NanoHTTPD, which would take a stream's length from InputStream.available(): a String
 * body is sent as its UTF-8 bytes with their count as Content-Length (a Content-Length the
 * handler set is replaced); a stream body is sent up to the Content-Length the handler set, or,
 * without one, to its end on a connection that then closes.
 */
package org.nikkii.embedhttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.nikkii.embedhttp.handler.HttpRequestHandler;
import org.nikkii.embedhttp.impl.HttpRequest;
import org.nikkii.embedhttp.impl.HttpResponse;
import org.nikkii.embedhttp.impl.HttpStatus;

import fi.iki.elonen.NanoHTTPD;

public class HttpServer {

	private final List<HttpRequestHandler> handlers = new CopyOnWriteArrayList<>();
	private String host;
	private int port;
	private NanoHTTPD server;

	public void addRequestHandler(HttpRequestHandler handler) {
		handlers.add(handler);
	}

	/** Listens on every interface at port, from start(). */
	public void bind(int port) {
		bind(null, port);
	}

	/** Listens on one address (e.g. "127.0.0.1") at port, from start(). */
	public void bind(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** Opens the port and answers requests on NanoHTTPD's threads until stop(). */
	public synchronized void start() throws IOException {
		stop();
		NanoHTTPD nano = new NanoHTTPD(host, port) {
			@Override
			public Response serve(IHTTPSession session) {
				return new Reply(answer(new HttpRequest(session.getUri(), session.getHeaders())));
			}
		};
		nano.start();
		server = nano;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private HttpResponse answer(HttpRequest request) {
		try {
			for (HttpRequestHandler handler : handlers) {
				HttpResponse response = handler.handleRequest(request);
				if (response != null) {
					return response;
				}
			}
			return new HttpResponse(HttpStatus.NOT_FOUND, "Not Found");
		} catch (RuntimeException ex) {
			return new HttpResponse(HttpStatus.INTERNAL_SERVER_ERROR, String.valueOf(ex));
		}
	}

	/** Writes an HttpResponse in place of NanoHTTPD's own writing. */
	private static class Reply extends NanoHTTPD.Response {

		private final HttpResponse response;

		Reply(HttpResponse response) {
			super(response.getStatus(), null, (InputStream) null);
			this.response = response;
		}

		@Override
		protected void send(OutputStream out) {
			InputStream stream = response.getStream();
			try {
				byte[] text = response.getText() == null ? null : response.getText().getBytes(StandardCharsets.UTF_8);
				long length = text != null ? text.length : stream == null ? 0 : declaredLength();
				StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.getStatus().getDescription()).append("\r\n");
				boolean typed = false;
				for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
					if (!header.getKey().equalsIgnoreCase("Content-Length")) {
						typed |= header.getKey().equalsIgnoreCase("Content-Type");
						head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
					}
				}
				if (!typed && text != null) {
					head.append("Content-Type: text/plain; charset=utf-8\r\n");
				}
				head.append(length >= 0 ? "Content-Length: " + length : "Connection: close").append("\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));

				long sent = 0;
				if (getRequestMethod() == NanoHTTPD.Method.HEAD) {
					sent = length;
				} else if (text != null) {
					out.write(text);
					sent = text.length;
				} else if (stream != null) {
					byte[] buffer = new byte[16384];
					int read;
					while ((length < 0 || sent < length)
							&& (read = stream.read(buffer, 0, (int) (length < 0 ? buffer.length : Math.min(buffer.length, length - sent)))) > 0) {
						out.write(buffer, 0, read);
						sent += read;
					}
				}
				out.flush();
				if (sent != length) {
					// No length, or the stream ended early: only closing tells the client where the body ends.
					out.close();
				}
			} catch (IOException ex) {
				// The client went away.
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ex) {
						// nothing to do
					}
				}
			}
		}

		private long declaredLength() {
			for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
				if (header.getKey().equalsIgnoreCase("Content-Length")) {
					try {
						return Long.parseLong(header.getValue().trim());
					} catch (NumberFormatException ex) {
						return -1;
					}
				}
			}
			return -1;
		}
	}
}
