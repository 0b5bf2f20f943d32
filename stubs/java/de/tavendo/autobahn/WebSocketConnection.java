/*
 * Stand-in for the autobahn WebSocket client (de.tavendo.autobahn), which no registry serves:
 * hands on to Java-WebSocket. Java-WebSocket calls back on its own thread; the handler's
 * callbacks are posted to the Android main thread, as callers show Toasts from them.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {

	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private volatile WebSocketClient client;

	/**
	 * Starts connecting to wsUri (ws://host[:port]/path) and returns at once; the handler hears
	 * onOpen, onTextMessage and onClose. Throws if the URI is bad or this connection is still
	 * opening or open.
	 */
	public synchronized void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
		if (client != null && !client.isClosed()) {
			throw new WebSocketException("already connected");
		}
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException ex) {
			throw new WebSocketException("bad WebSocket URI: " + wsUri, ex);
		}
		client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				mainThread.post(() -> handler.onOpen());
			}

			@Override
			public void onMessage(String message) {
				mainThread.post(() -> handler.onTextMessage(message));
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				mainThread.post(() -> handler.onClose(code, reason));
			}

			@Override
			public void onError(Exception ex) {
				// Java-WebSocket follows a fatal error with onClose.
			}
		};
		client.connect();
	}

	/** Closes the connection; the handler hears onClose. */
	public synchronized void disconnect() {
		if (client != null) {
			client.close();
		}
	}

	public boolean isConnected() {
		WebSocketClient c = client;
		return c != null && c.isOpen();
	}

	/** Sends a text message; does nothing when the connection is not open. */
	public void sendTextMessage(String payload) {
		WebSocketClient c = client;
		if (c != null && c.isOpen()) {
			c.send(payload);
		}
	}
}
