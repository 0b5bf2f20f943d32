/*
 * Drives downloads end to end against the stub Volt server. A song or album picked in the
 * streaming browser, or the Downloads screen, starts DownloadService; the test hands over its
 * intent by hand, then runs the worker loopers and the main looper. Results are checked on disk,
 * in the progress bars and toasts, in the media provider and in the player's library. The
 * storage.path and downloadPath preferences point into a temporary folder for each test, and the
 * path checks show how song fields become folder and file names that stay under their root.
 */
package org.fenbelix;

import static org.fenbelix.StreamingActivityTest.browser;
import static org.fenbelix.StreamingActivityTest.list;
import static org.fenbelix.StreamingActivityTest.menu;
import static org.fenbelix.StreamingActivityTest.rows;
import static org.fenbelix.StreamingActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fi.iki.elonen.NanoHTTPD;

import org.fenbelix.activities.DownloadsActivity;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.services.DownloadService;
import org.fenbelix.util.SongDownloadUtil;

public class DownloadsTest extends VoltTestCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A streamed song's "Download" saves its bytes as artist/album/title.mp3 under the storage path, fills the Downloads bar, adds it to MediaStore and the library; the clear button empties the bar; an empty storage path saves nothing. */
	@Test
	public void songDownloadSavesTheStreamAndAddsItToTheLibrary() throws Exception {
		PlayerActivity player = startPlayer();
		startServer(player);
		// Song downloads land under storage.path, which is read from PlayerActivity's own
		// preferences.
		prefs(player).putString("storage.path", tmp.getRoot().getPath()).commit();
		StreamingActivity s = browser();
		tap(list(s.getStreamingPlaylistFragment(), R.id.artistList), 1); // Road Trip
		tap(list(s.getArtistsFragment(), R.id.artistList), 2); // The Lanterns
		tap(list(s.getAlbumsFragment(), R.id.albumList), 1); // Night Harbor
		ListView songs = s.getSongsFragment().getSongListView();
		// Clears earlier service starts, so download() takes the one this menu pick makes.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		menu(s, songs, 0, "Download"); // Harbor Lights
		download();

		File file = new File(tmp.getRoot(), "The Lanterns/Night Harbor/Harbor Lights.mp3");
		// The saved file must match the stub server's bytes for song 101 exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/audio/101.mp3")), Files.readAllBytes(file.toPath()));
		ProgressBar bar = (ProgressBar) player.getDownloadsFragment().getView().findViewById(R.id.progressBar);
		assertEquals(100, bar.getProgress());
		Cursor media = mediaStore(player);
		assertEquals(1, media.getCount());
		media.moveToFirst();
		// Column 0 is DATA, the path of the saved file.
		assertEquals(file.getPath(), media.getString(0));
		// After the download, the player's Artists tab lists the new artist under "All (1
		// Artists)".
		assertEquals(List.of("All (1 Artists)", "The Lanterns"), rows(list(player.getArtistsFragment(), R.id.artistList)));
		player.getDownloadsFragment().getView().findViewById(R.id.imgClear).performClick();
		// Clearing resets the bar to 0.
		assertEquals(0, bar.getProgress());

		prefs(player).putString("storage.path", "").commit();
		menu(s, songs, 0, "Download");
		assertEquals("Download path is empty.", ShadowToast.getTextOfLatestToast());
		download();
		// There is still one MediaStore row, because with an empty path nothing new is saved or
		// added.
		assertEquals(1, mediaStore(player).getCount());
	}

	/** An album's "Download" saves every song of the album under downloadPath and asks the media scanner for the album's folder. */
	@Test
	public void albumDownloadSavesEverySongAndAsksTheScanner() throws Exception {
		// Registers ScannedMediaStore for the "media" authority. Its static list outlives each
		// test, so it is cleared first.
		Robolectric.setupContentProvider(ScannedMediaStore.class, "media");
		ScannedMediaStore.scanned.clear();
		PlayerActivity player = startPlayer();
		startServer(player);
		File folder = new File(tmp.getRoot(), "volt");
		// Album downloads use downloadPath, not storage.path.
		prefs(player).putString("downloadPath", folder.getPath()).commit();
		StreamingActivity s = browser();
		tap(list(s.getStreamingPlaylistFragment(), R.id.artistList), 1); // Road Trip
		tap(list(s.getArtistsFragment(), R.id.artistList), 2); // The Lanterns
		menu(s, list(s.getAlbumsFragment(), R.id.albumList), 1, "Download"); // Night Harbor
		settle();

		File album = new File(folder, "The Lanterns/Night Harbor");
		String[] files = album.list();
		// File.list returns names in no set order, so they are sorted before comparing.
		Arrays.sort(files);
		assertEquals(List.of("Harbor Lights.mp3", "Lantern Song.mp3", "Salt and Rope.mp3"), Arrays.asList(files));
		assertEquals("Download complete, reloading media store.", ShadowToast.getTextOfLatestToast());
		// One scan request is made for the album folder, not one for each file.
		assertEquals(List.of(album.getCanonicalPath()), ScannedMediaStore.scanned);
	}

	/** The Downloads screen downloads the song it is given through DownloadService, and its own bar shows the progress. */
	@Test
	public void downloadsScreenDownloadsItsSongThroughTheService() throws Exception {
		PlayerActivity player = startPlayer();
		startServer(player);
		prefs(player).putString("storage.path", tmp.getRoot().getPath()).commit();
		Song song = new Song(new Album(new Artist("Mira Vale"), "Quiet Engines"), "Engine Room", VoltClient.getRootURL() + "/songs/105");
		// The screen is opened with the intent the app builds for this song.
		DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class, DownloadsActivity.getDownloadIntent(player, song)).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		screen.findViewById(R.id.btnDownload).performClick();
		download();

		assertArrayEquals(Files.readAllBytes(new File("stubs/server/audio/105.mp3").toPath()),
				Files.readAllBytes(new File(tmp.getRoot(), "Mira Vale/Quiet Engines/Engine Room.mp3").toPath()));
		// The screen's own bar reaches 100.
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
	}

	/** DownloadService's file names and SongDownloadUtil's folder check keep each file inside its folder; a blank path gives a toast. */
	@Test
	public void downloadPathsStayInsideTheirFolder() throws Exception {
		PlayerActivity player = startPlayer();
		startServer(player);
		String root = tmp.getRoot().getPath();
		prefs(player).putString("storage.path", root).putString("downloadPath", root + "/volt").commit();
		// Worked example: artist "AC/DC" becomes folder "AC_DC" and album ".." becomes "__", so
		// neither can climb out of the root. The title "x.mp3" keeps a single extension.
		assertEquals(root + "/AC_DC/__/x.mp3", DownloadService.createDownloadPath(song("AC/DC", "..", "x.mp3")));
		// A null artist and a blank album add no folders, and ".mp3" is appended to "Solo".
		assertEquals(root + "/Solo.mp3", DownloadService.createDownloadPath(song(null, " ", "Solo")));
		// An artist of ".." makes the download return null, and nothing is written outside the
		// root.
		assertNull(SongDownloadUtil.download(song("..", "x", "t")));
		assertFalse(new File(root, "x").exists());
		// A title that climbs out of its folder is refused the same way.
		assertNull(SongDownloadUtil.download(song("a", "b", "../../../escape")));
		assertFalse(new File(root, "escape.mp3").exists());

		prefs(player).putString("storage.path", "/").commit();
		// A storage path of "/" counts as blank: no path is returned, and the empty-path toast is
		// shown.
		assertNull(DownloadService.createDownloadPath(song(null, null, "Solo")));
		assertEquals("Download path is empty.", ShadowToast.getTextOfLatestToast());
	}

	/** A song the server lacks never shows as downloaded; a song sent without its length shows progress from 0 to 100. */
	@Test
	public void downloadProgressTellsFailureAndUnknownLength() throws Exception {
		PlayerActivity player = startPlayer();
		startServer(player);
		prefs(player).putString("storage.path", tmp.getRoot().getPath()).commit();
		List<Integer> progress = new ArrayList<Integer>();
		ResultReceiver receiver = new ResultReceiver(null) {
			protected void onReceiveResult(int code, Bundle data) { progress.add(data.getInt("progress")); }
		};
		Song song = new Song(new Album(new Artist("Mira Vale"), "Quiet Engines"), "Gone", VoltClient.getRootURL() + "/songs/999");
		// Song 999 is not on the stub server, so the receiver gets no progress at all.
		Robolectric.buildService(DownloadService.class, DownloadService.createDownloadIntent(song).putExtra("receiver", receiver)).create().startCommand(0, 1);
		settle();
		assertEquals(List.of(), progress);

		// Port 0 lets the system pick a free port. Chunked transfer sends the 3000 bytes without a
		// Content-Length.
		NanoHTTPD chunked = new NanoHTTPD("127.0.0.1", 0) {
			public Response serve(IHTTPSession session) {
				Response r = new Response(Response.Status.OK, "audio/mpeg", new ByteArrayInputStream(new byte[3000]));
				r.setChunkedTransfer(true);
				return r;
			}
		};
		chunked.start();
		song.setPath("http://127.0.0.1:" + chunked.getListeningPort() + "/song.mp3");
		Robolectric.buildService(DownloadService.class, DownloadService.createDownloadIntent(song).putExtra("receiver", receiver)).create().startCommand(0, 1);
		settle();
		chunked.stop();
		assertEquals(3000, new File(tmp.getRoot(), "Mira Vale/Quiet Engines/Gone.mp3").length());
		// Even with no length known, the last progress value is exactly 100, and every value stays
		// within 0 to 100.
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		assertTrue(progress.toString(), progress.stream().allMatch(p -> p >= 0 && p <= 100));
	}

	/** The device's media provider, noting the files the media scanner is asked for. */
	public static class ScannedMediaStore extends MediaStoreProvider {
		/**
		 * A copy-on-write list is used because the provider may record from another thread while
		 * the test reads.
		 */
		static final List<String> scanned = new CopyOnWriteArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if ("scan_file".equals(method))
				scanned.add(arg);
			// Every method, not only scans, gets an empty Bundle back.
			return new Bundle();
		}
	}

	/** Hands the intent the app started to DownloadService as the device would, and lets its worker finish. */
	private static void download() {
		// Takes the oldest recorded service start and removes it, so each call consumes one start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		// startCommand with no flags and start id 1, as for a first start.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		settle();
	}

	/** Runs what the background threads were given, then what they posted to the main thread. */
	private static void settle() {
		// Skips the main looper and the loopers of finished threads; idle() then runs the main
		// thread.
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
				shadowOf(looper).idle();
		idle();
	}

	/**
	 * Commits go to PlayerActivity's private preferences, which is where the download code reads
	 * them.
	 */
	private static SharedPreferences.Editor prefs(PlayerActivity player) {
		return player.getPreferences(Context.MODE_PRIVATE).edit();
	}

	private static Cursor mediaStore(PlayerActivity player) {
		// Only DATA is requested, so the first column of each row is a file path.
		return player.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
	}

	/**
	 * Every helper song streams /songs/101. A null artist leaves the song without one.
	 */
	private static Song song(String artist, String album, String title) {
		Song song = new Song();
		song.setArtist(artist == null ? null : new Artist(artist));
		song.setAlbum(new Album(album));
		song.setTitle(title);
		song.setPath(VoltClient.getRootURL() + "/songs/101");
		return song;
	}
}
