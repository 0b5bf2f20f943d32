// Stand-in for the Volt server, which can't be had here: serves a catalog data file (see
// stubs/server/catalog.json) as the Volt API on one port of 127.0.0.1, as the app reaches it at
// server.address:server.port: HTTP (HttpApi, on NanoHTTPD) and the WebSocket /volt/api/ws/volt
// (VoltSocket, on Java-WebSocket). It accepts each connection itself, reads the request head and
// hands the connection to the WebSocket when it asks to upgrade to /volt/api/ws/volt, else to
// NanoHTTPD's session, because neither library serves both on one port.
//
// In-process: VoltServerStub server = VoltServerStub.start(new File("stubs/server/catalog.json"), 0);
//             ... server.getPort() ... server.stop();
// On its own: java volt.server.VoltServerStub <catalog.json> <port>
package volt.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class VoltServerStub {

	private static final int HEAD_MAX = 8192;

	private final ServerSocket serverSocket;
	private final HttpApi http;
	private final VoltSocket webSocket = new VoltSocket();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	private VoltServerStub(Catalog catalog, int port) throws IOException {
		http = new HttpApi(catalog);
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		daemon(this::acceptLoop, "volt-server-stub-accept");
	}

	/** Serves the catalog on 127.0.0.1:port (0: a free port; see getPort()) until stop(). */
	public static VoltServerStub start(File catalog, int port) throws IOException {
		return new VoltServerStub(new Catalog(catalog), port);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Closes the port and every open connection. */
	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		open.forEach(VoltServerStub::close);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: VoltServerStub <catalog.json> <port>");
			System.exit(2);
		}
		VoltServerStub server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Volt server stand-in: http://127.0.0.1:" + server.getPort() + "/volt/api (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				open.add(socket);
				daemon(() -> handle(socket), "volt-server-stub-connection");
			} catch (IOException e) {
				// closed by stop(), or a failed accept: the loop condition decides
			}
		}
	}

	private void handle(Socket socket) {
		try (socket) {
			byte[] head = readHead(socket.getInputStream());
			if (head.length == 0) {
				return;
			}
			// the head is read again by whichever side takes the connection
			InputStream in = new SequenceInputStream(new ByteArrayInputStream(head), socket.getInputStream());
			if (isUpgrade(new String(head, StandardCharsets.ISO_8859_1))) {
				webSocket.serve(socket, in);
			} else {
				http.serve(socket, in);
			}
		} catch (Exception e) {
			// connection over
		} finally {
			open.remove(socket);
		}
	}

	/** The bytes up to and including the blank line ending the request head (at most HEAD_MAX), read one by one so nothing after it is taken. */
	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b, matched = 0;
		while (matched < 4 && head.size() < HEAD_MAX && (b = in.read()) != -1) {
			head.write(b);
			matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
		}
		return head.toByteArray();
	}

	/** A GET of /volt/api/ws/volt asking to upgrade to websocket. */
	private static boolean isUpgrade(String head) {
		String[] lines = head.split("\r\n");
		String[] request = lines[0].split(" ");
		if (request.length < 2 || !request[1].split("\\?")[0].equals(VoltSocket.PATH)) {
			return false;
		}
		for (String line : lines) {
			String l = line.toLowerCase(Locale.ROOT);
			if (l.startsWith("upgrade:") && l.contains("websocket")) {
				return true;
			}
		}
		return false;
	}

	private static void daemon(Runnable run, String name) {
		Thread t = new Thread(run, name);
		t.setDaemon(true);
		t.start();
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
