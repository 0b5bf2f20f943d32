/*
 * Stand-in for the autobahn WebSocket client (de.tavendo.autobahn), which no registry serves:
 * thrown by WebSocketConnection.connect when it cannot start a connection.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}

	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
