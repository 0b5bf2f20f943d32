/*
 * Tests VoltConnection, the app's WebSocket link to the test server. A second client, built in
 * otherPhone, plays another phone: it sees the commands this app sends and sends it messages.
 * Network callbacks arrive on other threads and are posted to the main looper, so await() keeps
 * idling until a condition holds or 5 s pass. A test also calls the connection's handlers
 * directly, and covers the EncodingUtil rules that messages pass through.
 */
package org.fenbelix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import org.fenbelix.R;
import org.fenbelix.VoltTestCase;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.activities.VoltActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.User;
import org.fenbelix.fragments.streaming.SongsFragment;
import org.fenbelix.util.EncodingUtil;

public class VoltConnectionTest extends VoltTestCase {

	/** Connect, the user list, another socket's message, PLAY/PAUSE from the streaming songs, off disconnects. */
	@Test
	public void voltNetworkConnectsListsUsersAndPassesCommands() throws Exception {
		PlayerActivity player = startPlayer();
		startServer(player);
		// The phone name is saved before VoltActivity connects, so the server lists this phone
		// under it.
		player.getPreferences(Context.MODE_PRIVATE).edit().putString("phone.name", "Test Phone").commit();
		// The socket's callback thread adds while the test reads, hence a copy-on-write list.
		List<String> received = new CopyOnWriteArrayList<String>();
		WebSocketClient other = otherPhone(received);
		other.send("{\"action\":\"GET_USER_LIST\"}"); // its answer tells that the server took CONNECT
		await(() -> received.size() == 1);
		// Cleared so later counts include only commands from this app.
		received.clear();

		// Opening VoltActivity connects; its list then holds the other phone and this one.
		VoltActivity volt = Robolectric.buildActivity(VoltActivity.class).setup().get();
		ListView users = (ListView) volt.findViewById(R.id.userListView);
		await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
		assertTrue(ShadowToast.showedToast("Connected to Volt!"));
		assertEquals("Other", ((User) users.getAdapter().getItem(0)).getPhoneName());
		assertEquals("Test Phone", ((User) users.getAdapter().getItem(1)).getPhoneName());

		// UTF-8 "é" read as Latin-1 arrives as "Ã©" and is shown mended
		other.send("{\"action\":\"USER_MESSAGE\",\"message\":\"Caf\u00c3\u00a9 at eight\"}");
		await(() -> ShadowToast.getTextOfLatestToast().endsWith("<Other> Caf\u00e9 at eight"));
		// The toast begins with a [hh:mm:ss] time and the sender's name in angle brackets.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("\\[\\d\\d:\\d\\d:\\d\\d\\] <Other> .*"));

		StreamingActivity streaming = Robolectric.buildActivity(StreamingActivity.class).setup().get();
		streaming.getSupportActionBar().setSelectedNavigationItem(3);
		SongsFragment songs = streaming.getSongsFragment();
		// The list is set straight from the server so row 0 is song 101.
		songs.setSongList(new VoltClient().getSongs());
		ListView songList = songs.getSongListView();
		// Long-press row 0 first, so the menu items act on that song.
		songList.getOnItemLongClickListener().onItemLongClick(songList, null, 0, 0);
		// The items carry only a title, so the fragment must pick its action by title.
		songs.onContextItemSelected(new RoboMenuItem(streaming).setTitle("Play on Server"));
		songs.onContextItemSelected(new RoboMenuItem(streaming).setTitle("Pause / Resume Server"));
		// The other phone receives PLAY with the song id, then PAUSE.
		await(() -> received.size() == 2);
		assertEquals("101", new JSONObject(received.get(0)).getString("id"));
		assertEquals("PLAY", new JSONObject(received.get(0)).getString("action"));
		assertEquals("PAUSE", new JSONObject(received.get(1)).getString("action"));

		((ToggleButton) volt.findViewById(R.id.btnToggleConnection)).performClick();
		await(() -> "Disconnected from Volt.".equals(ShadowToast.getTextOfLatestToast()));
		// Waits for the other client's socket to close before the test ends.
		other.closeBlocking();
	}

	/** The rules the socket rests on: mending Latin-1-read UTF-8, and the server's user list. */
	@Test
	public void encodingAndUserListRules() throws Exception {
		// "ü" and "é" read as Latin-1 come back mended.
		assertEquals("\u00fcber caf\u00e9", EncodingUtil.fixEncoding("\u00c3\u00bcber caf\u00c3\u00a9"));
		// "café" in Latin-1 is not valid UTF-8, so it stays as it is.
		assertEquals("caf\u00e9", EncodingUtil.fixEncoding("caf\u00e9")); // not UTF-8: unchanged
		assertEquals("plain", EncodingUtil.fixEncoding("plain"));
		// A byte order mark and two- to four-byte sequences are valid; a lone continuation byte
		// (0x80), a cut-off three-byte sequence, and the lead byte 0xF8 are not.
		assertTrue(EncodingUtil.validUTF8(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a' }));
		assertTrue(EncodingUtil.validUTF8("\u20ac \ud83c\udfb5".getBytes(StandardCharsets.UTF_8)));
		assertFalse(EncodingUtil.validUTF8(new byte[] { 'a', (byte) 0x80 }));
		assertFalse(EncodingUtil.validUTF8(new byte[] { (byte) 0xE2, (byte) 0x82 }));
		assertFalse(EncodingUtil.validUTF8(new byte[] { (byte) 0xF8, (byte) 0x80, (byte) 0x80, (byte) 0x80 }));

		startServer(startPlayer());
		VoltActivity volt = Robolectric.buildActivity(VoltActivity.class).setup().get();
		ListView users = (ListView) volt.findViewById(R.id.userListView);
		await(() -> users.getAdapter() != null); // the server's own list first, then these
		// entries are JSON strings or objects; a numeric socket id becomes the token
		VoltConnection.instance().handleGetUserListResponse(new JSONArray()
				.put("{\"phoneName\":\"Ana\",\"socketId\":\"4\"}").put(new JSONObject().put("phoneName", "Ben").put("socketId", 7)));
		// A response replaces the list rather than adding to it: the server's users give way to
		// these two.
		assertEquals(2, users.getAdapter().getCount());
		assertEquals("Ana", ((User) users.getAdapter().getItem(0)).getPhoneName());
		assertEquals("7", ((User) users.getAdapter().getItem(1)).getToken());
		// An empty array empties the list.
		VoltConnection.instance().handleGetUserListResponse(new JSONArray());
		assertEquals(0, users.getAdapter().getCount());
		((ToggleButton) volt.findViewById(R.id.btnToggleConnection)).performClick();
		await(() -> "Disconnected from Volt.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A command given while not connected reaches the others once the socket opens; a close with no Volt screen open goes quietly. */
	@Test
	public void commandWhileDisconnectedIsSentOnceOpen() throws Exception {
		startServer(startPlayer());
		List<String> received = new CopyOnWriteArrayList<String>();
		WebSocketClient other = otherPhone(received);
		other.send("{\"action\":\"GET_USER_LIST\"}");
		await(() -> received.size() == 1);
		received.clear();

		// pause() is called with no Volt screen open and while not connected; the other phone
		// still receives PAUSE once the socket opens.
		VoltConnection.instance().pause();
		await(() -> received.size() == 1);
		assertEquals("PAUSE", new JSONObject(received.get(0)).getString("action"));
		VoltConnection.instance().disconnect();
		// The close logs "Connection lost." and needs no open screen.
		await(() -> ShadowLog.getLogsForTag("org.fenbelix").stream().anyMatch(log -> log.msg.equals("Connection lost.")));
		other.closeBlocking();
	}

	/** Another phone on the server's socket, connected as "Other", noting the messages it receives. */
	private WebSocketClient otherPhone(List<String> received) throws Exception {
		// The test server's socket path, on the port that startServer chose.
		WebSocketClient other = new WebSocketClient(new URI("ws://127.0.0.1:" + server.getPort() + "/volt/api/ws/volt")) {
			public void onOpen(ServerHandshake handshake) {}
			public void onMessage(String message) { received.add(message); }
			public void onClose(int code, String reason, boolean remote) {}
			public void onError(Exception ex) {}
		};
		assertTrue(other.connectBlocking());
		// CONNECT names this client "Other", the name the user list and message toasts show.
		other.send("{\"action\":\"CONNECT\",\"phoneName\":\"Other\"}");
		return other;
	}

	/** Runs the main looper until the network's callbacks make condition hold (at most 5 s). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each round, each round idles the main looper and then
		// sleeps 20 ms, and the assertion fails the test once 5000 ms have passed.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}
}
