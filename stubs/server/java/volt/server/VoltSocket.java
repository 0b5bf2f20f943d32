// Stand-in for the Volt server, which can't be had here: its WebSocket /volt/api/ws/volt, as
// VoltConnection uses it. CONNECT {phoneName, phoneId} registers the socket; GET_USER_LIST answers
// {action, content: [JSON strings of {phoneName, socketId}]}; USER_MESSAGE {message} reaches the
// other sockets as {action, user, timestamp, message}; PLAY and PAUSE are passed on to the others.
// Handshake and framing are handed on to Java-WebSocket's WebSocketImpl, driven over the socket
// VoltServerStub accepted (so the WebSocket shares the HTTP port, as the app expects).
package volt.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.Handshakedata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class VoltSocket {

	static final String PATH = "/volt/api/ws/volt";

	/** An open socket; phoneName is null until it sends CONNECT. */
	private static final class Client {
		final int socketId;
		volatile String phoneName;
		volatile String phoneId;

		Client(int socketId) {
			this.socketId = socketId;
		}
	}

	private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	/** Runs the WebSocket on an accepted connection whose first bytes (the handshake) are still in {@code in}. */
	void serve(Socket socket, InputStream in) throws Exception {
		OutputStream out = socket.getOutputStream();
		WebSocketImpl ws = new WebSocketImpl(new WebSocketAdapter() {
			@Override
			public void onWebsocketOpen(WebSocket conn, Handshakedata handshake) {
				clients.put(conn, new Client(nextId.getAndIncrement()));
			}

			@Override
			public void onWebsocketMessage(WebSocket conn, String text) {
				receive(conn, text);
			}

			@Override
			public void onWebsocketMessage(WebSocket conn, ByteBuffer bytes) {
			}

			@Override
			public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
				clients.remove(conn);
			}

			@Override
			public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
			}

			@Override
			public void onWebsocketError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onWriteDemand(WebSocket conn) { // frames Java-WebSocket queued: write them out now
				synchronized (out) {
					try {
						for (ByteBuffer b; (b = ((WebSocketImpl) conn).outQueue.poll()) != null;) {
							out.write(b.array(), b.arrayOffset() + b.position(), b.remaining());
						}
						out.flush();
					} catch (Exception e) {
						((WebSocketImpl) conn).closeConnection();
					}
				}
			}

			@Override
			public InetSocketAddress getLocalSocketAddress(WebSocket conn) {
				return (InetSocketAddress) socket.getLocalSocketAddress();
			}

			@Override
			public InetSocketAddress getRemoteSocketAddress(WebSocket conn) {
				return (InetSocketAddress) socket.getRemoteSocketAddress();
			}
		}, List.of(new Draft_6455()));
		byte[] buf = new byte[8192];
		for (int n; !ws.isFlushAndClose() && !ws.isClosed() && (n = in.read(buf)) != -1;) {
			if (n > 0) {
				ws.decode(ByteBuffer.wrap(buf, 0, n));
			}
		}
		ws.eot(); // ends the connection (and drops the client) however it stopped
	}

	private void receive(WebSocket from, String text) {
		Client client = clients.get(from);
		try {
			JsonNode msg = Catalog.JSON.readTree(text);
			switch (msg.path("action").asText()) {
				case "CONNECT" -> {
					client.phoneName = msg.path("phoneName").asText();
					client.phoneId = msg.path("phoneId").asText();
				}
				case "GET_USER_LIST" -> {
					ObjectNode answer = Catalog.JSON.createObjectNode().put("action", "GET_USER_LIST");
					ArrayNode content = answer.putArray("content");
					for (Client c : clients.values().stream().sorted(Comparator.comparingInt(c -> c.socketId)).toList()) {
						if (c.phoneName != null) {
							content.add(Catalog.JSON.writeValueAsString(Catalog.JSON.createObjectNode()
									.put("phoneName", c.phoneName).put("socketId", String.valueOf(c.socketId))));
						}
					}
					from.send(Catalog.JSON.writeValueAsString(answer));
				}
				case "USER_MESSAGE" -> others(from, Catalog.JSON.writeValueAsString(Catalog.JSON.createObjectNode()
						.put("action", "USER_MESSAGE")
						.put("user", client.phoneName != null ? client.phoneName : "socket " + client.socketId)
						.put("timestamp", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")))
						.put("message", msg.path("message").asText())));
				case "PLAY", "PAUSE" -> others(from, text);
				default -> {
				}
			}
		} catch (Exception e) {
			// not JSON, or the socket went away: nothing to answer
		}
	}

	/** Sends text to every registered (CONNECTed) socket but the sender. */
	private void others(WebSocket from, String text) {
		clients.forEach((ws, c) -> {
			if (ws != from && c.phoneName != null && ws.isOpen()) {
				ws.send(text);
			}
		});
	}
}
