/*
 * Drives the app under Robolectric through the Settings and Network devices screens, the
 * ServerService local HTTP server, a VoltClient walking that server, and the standalone WebServer.
 * Most tests start PlayerActivity first, because prefs() reads that activity's preferences, which
 * the screens and the service also use. Song files are written into a temporary folder and
 * registered through MediaStoreProvider or the song DAO. Each request goes over real loopback HTTP
 * through get, with an optional Range header. stopServer runs after every test so that a server
 * left running by the singleton does not carry into the next test.
 */
package org.fenbelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fi.iki.elonen.NanoHTTPD;

import org.fenbelix.activities.NetworkDevicesActivity;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.SettingsActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.services.ServerService;
import org.fenbelix.services.WebServer;

public class LocalServerTest extends VoltTestCase {

	/**
	 * JUnit deletes this folder after each test, and with it every file made by file().
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		// The instance is null when no test step created the service.
		if (ServerService.instance() != null)
			ServerService.instance().stopServer();
	}

	/** Settings shows the defaults, runs the local server, fills the chosen folder, saves and restarts the server; the app started again starts it. */
	@Test
	public void settingsShowSaveAndRunTheLocalServer() throws Exception {
		// port is the one Settings shows first, and newPort is the one saved later, so the restart
		// shows up on a different listener.
		int port = freePort(), newPort = freePort();
		PlayerActivity player = startPlayer();
		// This is written after the player starts, since prefs() needs PlayerActivity.instance(),
		// and before Settings opens, so the field at 76 shows it.
		prefs().edit().putInt("server.local.port", port).commit();
		SettingsActivity settings = openSettings(player);

		assertEquals("192.168.1.2", text(settings, R.id.txtServer));
		assertEquals("20000", text(settings, R.id.txtServerPort));
		assertEquals("" + port, text(settings, R.id.txtLocalServerPort));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), text(settings, R.id.txtStoragePath));
		assertTrue(new File(text(settings, R.id.txtStoragePath)).isDirectory());
		assertEquals("android", text(settings, R.id.txtPhoneName));
		CheckBox box = (CheckBox) settings.findViewById(R.id.chkEnableServer);
		assertEquals("Enable Server", box.getText().toString());

		// Checking the box starts the server, and the label gains " - host:port".
		box.performClick();
		assertTrue(box.getText().toString().matches("Enable Server - .*:" + port));
		// No songs were added in this test, yet the playlists route still lists the one "Songs"
		// playlist.
		assertEquals("[{\"title\":\"Songs\"}]", new String(get(port, "/volt/api/playlists", null)));

		// Browse opens a chooser dialog, and Select keeps its starting folder, so the path is
		// unchanged.
		settings.findViewById(R.id.btnStoragePathBrowse).performClick();
		clickSelect();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), text(settings, R.id.txtStoragePath));

		((EditText) settings.findViewById(R.id.txtServer)).setText("127.0.0.1");
		((EditText) settings.findViewById(R.id.txtServerPort)).setText("abc");
		((EditText) settings.findViewById(R.id.txtLocalServerPort)).setText("" + newPort);
		// The remote port "abc" is not a number, and the assertion at 98 expects 20000 to be
		// stored instead.
		settings.findViewById(R.id.btnSave).performClick();

		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1", prefs().getString("server.address", null));
		assertEquals(20000, prefs().getInt("server.port", 0));
		assertEquals(newPort, prefs().getInt("server.local.port", 0));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), prefs().getString("storage.path", null));
		// The box was checked when saving, so auto start is stored as true.
		assertTrue(prefs().getBoolean("server.local.auto_start", false));
		// The server now answers on newPort, which shows that Save restarted it with the new port.
		assertEquals("[{\"title\":\"Songs\"}]", new String(get(newPort, "/volt/api/playlists", null)));
		assertTrue(settings.isFinishing());

		// The app started again starts the saved server as the device would
		ServerService.instance().stopServer();
		// Static state is cleared and the application's onCreate runs again, as on a new launch.
		clearStatics();
		RuntimeEnvironment.getApplication().onCreate();
		startPlayer();
		Intent start = null;
		// Robolectric records started services without running them, so this loop drains the queue
		// and keeps the last intent aimed at ServerService.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(ServerService.class.getName()))
				start = i;
		// Builds the service from that intent and delivers onStartCommand with flags 0 and start
		// id 1.
		Robolectric.buildService(ServerService.class, start).create().startCommand(0, 1);
		assertEquals("[{\"title\":\"Songs\"}]", new String(get(newPort, "/volt/api/playlists", null)));
	}

	/** Settings rules: a non-number local port is saved as 20000; the box stops a running server. */
	@Test
	public void badLocalPortFallsBackAndTheBoxStopsTheServer() throws Exception {
		PlayerActivity player = startPlayer();
		prefs().edit().putInt("server.local.port", freePort()).commit();
		SettingsActivity settings = openSettings(player);
		CheckBox box = (CheckBox) settings.findViewById(R.id.chkEnableServer);
		// The first click starts the server and the second stops it.
		box.performClick();
		assertTrue(ServerService.instance().isActive());
		box.performClick();
		assertFalse(ServerService.instance().isActive());
		assertEquals("Server stopped", ShadowToast.getTextOfLatestToast());

		((EditText) settings.findViewById(R.id.txtLocalServerPort)).setText("x");
		settings.findViewById(R.id.btnSave).performClick();
		assertEquals(20000, prefs().getInt("server.local.port", 0));
		// Saving with the box unchecked leaves the server off.
		assertFalse(ServerService.instance().isActive());
	}

	/** Another Volt pointed at this device walks its library and streams a song, whole and from an offset. */
	@Test
	public void voltClientWalksTheLocalServer() throws Exception {
		// All three files hold these same 16 bytes.
		byte[] bytes = "0123456789abcdef".getBytes();
		// The arguments are path, artist, album, title, track number and duration in milliseconds.
		// The two Alpha songs share one album id.
		MediaStoreProvider.addSong(file("one.mp3", bytes), "Alpha", "First", "One", 1, 200000);
		MediaStoreProvider.addSong(file("two.mp3", bytes), "Alpha", "First", "Two", 2, 200000);
		MediaStoreProvider.addSong(file("three.mp3", bytes), "Bravo", "Second", "Three", 1, 180000);
		int port = startLocalServer();

		// startLocalServer pointed server.address and server.port at this same server, and the
		// assertions expect the client to reach it.
		VoltClient client = new VoltClient();
		List<Playlist> playlists = client.getPlaylists();
		assertEquals("Songs", playlists.get(0).getTitle());
		List<String> artists = new ArrayList<String>();
		for (Artist artist : client.getPlaylistArtists(playlists.get(0)))
			artists.add(artist.getName());
		// The server's artist order is not asserted, so the names are sorted before comparing.
		artists.sort(null);
		assertEquals(Arrays.asList("Alpha", "Bravo"), artists);
		List<Album> albums = client.getArtistAlbums("Alpha");
		assertEquals(1, albums.size());
		assertEquals("First", albums.get(0).getTitle());
		List<Song> songs = client.getAlbumSongs("Alpha", "First");
		assertEquals("One", songs.get(0).getTitle());
		assertEquals("Two", songs.get(1).getTitle());

		String path = "/volt/api/songs/" + songs.get(1).getServerId();
		assertArrayEquals(bytes, get(port, path, null));
		// An open range from offset 3 returns bytes 3 to 15: "3456789abcdef", 13 bytes.
		assertEquals("3456789abcdef", new String(get(port, path, "bytes=3-")));
	}

	/** Local server rules: album by store id, the "Songs" playlist, and Range headers the server cannot use. */
	@Test
	public void serverRoutesAndRanges() throws Exception {
		byte[] bytes = "0123456789".getBytes();
		long id = MediaStoreProvider.addSong(file("one.mp3", bytes), "Alpha", "First", "One", 1, 200000);
		MediaStoreProvider.addSong(file("two.mp3", bytes), "Bravo", "Second", "Two", 1, 200000);
		int port = startLocalServer();

		// The first song of an artist and album gets an album id equal to its own _id, so id also
		// names its album. "999" matches no album and gives an empty list.
		List<Song> album = new VoltClient().getAlbumSongs("" + id);
		assertEquals(1, album.size());
		assertEquals("One", album.get(0).getTitle());
		assertEquals(0, new VoltClient().getAlbumSongs("999").size());
		assertEquals(2, new JSONArray(new String(get(port, "/volt/api/playlists/Songs", null))).length());

		// A malformed start ("x-") and a suffix range ("-4") both return the whole file, as the
		// test expects.
		assertArrayEquals(bytes, get(port, "/volt/api/songs/" + id, "bytes=x-"));
		assertArrayEquals(bytes, get(port, "/volt/api/songs/" + id, "bytes=-4"));
		// From offset 9 of the 10-byte file, only the last byte "9" remains.
		assertEquals("9", new String(get(port, "/volt/api/songs/" + id, "bytes=9-")));
	}

	/** The Network devices screen fills both paths from the chooser, saves its four values and shows them when opened again. */
	@Test
	public void networkDevicesScreenBrowsesAndSaves() {
		startPlayer();
		NetworkDevicesActivity screen = Robolectric.buildActivity(NetworkDevicesActivity.class,
				new Intent(VoltApplication.instance(), NetworkDevicesActivity.class)).setup().get();
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath();

		screen.findViewById(R.id.btnDownloadPathBrowse).performClick();
		clickSelect();
		assertEquals(folder, text(screen, R.id.txtDownloadPath));
		// On this screen the storage path starts empty, unlike on Settings.
		assertEquals("", text(screen, R.id.txtStoragePath));
		screen.findViewById(R.id.btnStoragePathBrowse).performClick();
		clickSelect();
		assertEquals(folder, text(screen, R.id.txtStoragePath));
		((EditText) screen.findViewById(R.id.txtServer)).setText("127.0.0.1");
		((EditText) screen.findViewById(R.id.txtStreamingServer)).setText("127.0.0.1:8080");
		screen.findViewById(R.id.btnSave).performClick();

		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1", prefs().getString("server", null));
		assertEquals("127.0.0.1:8080", prefs().getString("server.streaming", null));
		assertEquals(folder, prefs().getString("downloadPath", null));
		assertEquals(folder, prefs().getString("storage.path", null));
		assertTrue(screen.isFinishing());
		// It is opened again without an intent, so the fields can only come from the saved
		// preferences.
		screen = Robolectric.buildActivity(NetworkDevicesActivity.class).setup().get();
		// The four fields are joined with "|" so a single assertion compares them all.
		assertEquals("127.0.0.1|127.0.0.1:8080|" + folder + "|" + folder, text(screen, R.id.txtServer) + "|"
				+ text(screen, R.id.txtStreamingServer) + "|" + text(screen, R.id.txtDownloadPath) + "|" + text(screen, R.id.txtStoragePath));
	}

	/** WebServer answers any request with the first stored song's file. */
	@Test
	public void webServerSendsTheFirstStoredSong() throws Exception {
		startPlayer();
		byte[] bytes = "first song bytes".getBytes();
		// These songs go through the song DAO, not the MediaStore. The second one holds different
		// bytes, so it is clear which file gets served.
		ServiceLocator.instance().getSongDAO().create(new Song(new Album(new Artist("Alpha"), "First"), "One", file("one.mp3", bytes)));
		ServiceLocator.instance().getSongDAO().create(new Song(new Album(new Artist("Bravo"), "Second"), "Two", file("two.mp3", "x".getBytes())));
		WebServer web = new WebServer();
		// Listen on a free loopback port instead of 20000
		int port = freePort();
		set(web, "hostname", "127.0.0.1");
		set(web, "myPort", port);
		// start binds to the hostname and port set by reflection just above.
		web.start();
		try {
			// Any path returns the first song's file.
			assertArrayEquals(bytes, get(port, "/anything", null));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			web.stop();
		}
	}

	/** A local port that another program holds leaves the server off, not shown as running. */
	@Test
	public void takenPortLeavesTheServerOff() throws Exception {
		// The socket stays open for the whole test, so its port is taken until try-with-resources
		// closes it.
		try (ServerSocket taken = new ServerSocket(0)) {
			startPlayer();
			prefs().edit().putInt("server.local.port", taken.getLocalPort()).commit();
			ServerService service = Robolectric.buildService(ServerService.class).create().get();
			service.startServer();
			// Binding fails on the held port, and the service must not report itself active.
			assertFalse(service.isActive());
		}
	}

	/**
	 * Starts the service's server on a free loopback port and returns that port. The remote
	 * address and port are pointed at the same server so that a VoltClient talks to it.
	 */
	private int startLocalServer() throws Exception {
		startPlayer();
		int port = freePort();
		prefs().edit().putInt("server.local.port", port).putString("server.address", "127.0.0.1").putInt("server.port", port).commit();
		// As Settings' Enable Server box does
		Robolectric.buildService(ServerService.class).create().get().startServer();
		return port;
	}

	/**
	 * Creates the service first so that ServerService.instance() exists for the Enable Server box.
	 * It then picks the "Settings" menu item by title and builds SettingsActivity from the intent
	 * that the player started for a result.
	 */
	private SettingsActivity openSettings(PlayerActivity player) {
		Robolectric.buildService(ServerService.class).create();
		RoboMenuItem item = new RoboMenuItem(player);
		item.setTitle("Settings");
		player.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private static SharedPreferences prefs() {
		// These are the player activity's own preferences, so a player must have been started
		// first.
		return PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void clickSelect() {
		ArrayList<View> found = new ArrayList<View>();
		// Finds the views showing "Select" in the latest dialog and clicks the first one. If there
		// is none, found.get(0) throws.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "Select", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private String file(String name, byte[] bytes) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), bytes);
		return file.getAbsolutePath();
	}

	private static int freePort() throws Exception {
		// Port 0 makes the OS pick a free port, and the socket is closed on return so the server
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static byte[] get(int port, String path, String range) throws Exception {
		// Every request goes to 127.0.0.1. getInputStream throws for an error status, so a failed
		// request fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (range != null)
			connection.setRequestProperty("Range", range);
		// Reads the whole body, with any Range header applied.
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static void set(NanoHTTPD server, String name, Object value) throws Exception {
		// The field is looked up on NanoHTTPD itself, because getDeclaredField does not search
		// subclasses or superclasses.
		Field field = NanoHTTPD.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(server, value);
	}
}
