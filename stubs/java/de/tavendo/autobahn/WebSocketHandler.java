/*
 * Stand-in for the autobahn WebSocket client (de.tavendo.autobahn), which no registry serves:
 * the callbacks of one connection. WebSocketConnection calls them on the Android main thread.
 * Override the ones you need; the others do nothing.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {

	/** The opening handshake is done; messages may be sent. */
	public void onOpen() {
	}

	/** The connection closed, was closed, or could not be opened (code -1 then). */
	public void onClose(int code, String reason) {
	}

	/** A text message arrived. */
	public void onTextMessage(String payload) {
	}
}
