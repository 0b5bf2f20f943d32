/*
 * Drives the streaming browser against the test server's catalog. StreamingActivity's fragments
 * are walked playlist, artist, album, songs by tapping rows, narrowed with their search boxes, and
 * their context menus add songs to the player's current playlist. Each test first starts
 * PlayerActivity and calls startServer, which writes the server address into the app's settings.
 * The static helpers at the end wrap the common steps; tap, browser and menu idle the main looper,
 * so results posted by background tasks are on screen before the next assertion.
 */
package org.fenbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.adapters.PlaylistAdapter;
import org.fenbelix.client.AbstractClient;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;
import org.fenbelix.services.PlayerService;

public class StreamingActivityTest extends VoltTestCase {

	/** Playlists, artists, albums and songs of the server, searched and tapped; a song plays; the context menus enqueue. */
	@Test
	public void streamBrowserBrowsesPlaysAndEnqueues() throws Exception {
		PlayerActivity player = startPlayer();
		startServer(player);
		StreamingActivity s = browser();
		ListView playlists = list(s.getStreamingPlaylistFragment(), R.id.artistList);
		// The playlists are in title order.
		assertEquals(List.of("Evening", "Road Trip"), rows(playlists));
		// The filter ignores case: "EVEN" keeps "Evening".
		search(s.getStreamingPlaylistFragment(), "EVEN");
		assertEquals(List.of("Evening"), rows(playlists));
		// Row 0 of the filtered list is Evening; tapping it loads that playlist's artists.
		tap(playlists, 0);
		ListView artists = list(s.getArtistsFragment(), R.id.artistList);
		assertEquals(List.of("Mira Vale", "The Lanterns"), rows(artists));
		// After "lant" only The Lanterns is left, so the tap on row 0 below picks it.
		search(s.getArtistsFragment(), "lant");
		tap(artists, 0);
		ListView albums = list(s.getAlbumsFragment(), R.id.albumList);
		// "( All )" heads the artist's albums.
		assertEquals(List.of("( All )", "Night Harbor", "Paper Skies"), rows(albums));
		search(s.getAlbumsFragment(), "night");
		assertEquals(List.of("Night Harbor"), rows(albums));
		// Row 0 of the filtered list is Night Harbor.
		tap(albums, 0);
		ListView songs = s.getSongsFragment().getSongListView();
		search(s.getSongsFragment(), "salt");
		assertEquals(List.of("Salt and Rope"), rows(songs));
		// An empty search restores the full list.
		search(s.getSongsFragment(), "");
		assertEquals(List.of("Lantern Song", "Salt and Rope"), rows(songs));
		// A streamed song's path is the server root followed by /songs/ and the song's server id.
		assertEquals(VoltClient.getRootURL() + "/songs/103", ((Song) songs.getItemAtPosition(0)).getPath());

		String stream = VoltClient.getRootURL() + "/songs/102";
		// The stream is registered so ShadowMediaPlayer can prepare it, with a duration of 187000
		// ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(187000, 0));
		// A call the player's state doesn't allow, such as start() while the stream prepares, fails
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		songs.performItemClick(null, 1, 1); // paused while the stream prepares: it stays paused
		// With ASSERT set, pressing Play while the stream is still preparing would fail the test
		// if it called start() too early.
		player.getPlayerFragment().getView().findViewById(R.id.imgPlay).performClick();
		idle();
		assertFalse(PlayerService.instance().getMediaPlayer().isPlaying());
		// This tap idles, so preparation finishes and playback starts.
		tap(songs, 1);
		assertEquals(stream, player.getPlayerFragment().getSong().getPath());
		assertTrue(PlayerService.instance().getMediaPlayer().isPlaying());
		// The album's two songs become the current playlist.
		assertEquals("[Lantern Song, Salt and Rope]", current(player));

		s.onBackPressed(); // back to the albums
		// The search is cleared so that row 2 counts from "( All )": 0 "( All )", 1 Night Harbor,
		// 2 Paper Skies.
		search(s.getAlbumsFragment(), "");
		assertEquals(List.of("Enqueue", "Download"), menu(s, albums, 2, "Enqueue")); // Paper Skies
		assertEquals("[Lantern Song, Salt and Rope, Paper Skies]", current(player));
		// Tab 3 holds the songs list.
		s.getSupportActionBar().setSelectedNavigationItem(3);
		assertEquals(List.of("Enqueue", "Enqueue All", "Download", "Download All", "Play on Server", "Pause / Resume Server"),
				menu(s, songs, 0, "Enqueue"));
		// The earlier call already added Lantern Song through "Enqueue"; "Enqueue All" adds both
		// album songs, so the playlist goes from 3 to 4 to 6 entries.
		menu(s, songs, 0, "Enqueue All");
		assertEquals("[Lantern Song, Salt and Rope, Paper Skies, Lantern Song, Lantern Song, Salt and Rope]", current(player));
	}

	/** An artist's "( All )" album lists the whole playlist, sorted by title, each song with its stream path. */
	@Test
	public void allAlbumListsThePlaylistSortedWithStreamPaths() throws Exception {
		startServer(startPlayer());
		StreamingActivity s = browser();
		// Unfiltered, row 0 is Evening, row 1 of its artists is The Lanterns, and row 0 of the
		// albums is "( All )".
		tap(list(s.getStreamingPlaylistFragment(), R.id.artistList), 0);
		tap(list(s.getArtistsFragment(), R.id.artistList), 1);
		tap(list(s.getAlbumsFragment(), R.id.albumList), 0);
		ListView songs = s.getSongsFragment().getSongListView();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < songs.getCount(); i++) {
			Song song = (Song) songs.getItemAtPosition(i);
			// Each song is rendered as its title, its album name and its path relative to the root
			// URL.
			paths.add(song + " " + song.getAlbum() + " " + song.getPath().replace(VoltClient.getRootURL(), ""));
		}
		// The order is by title, not by id (105, 103, 104, 102), and every song's album shows as
		// "( All )".
		assertEquals(List.of("Engine Room ( All ) /songs/105", "Lantern Song ( All ) /songs/103",
				"Paper Skies ( All ) /songs/104", "Salt and Rope ( All ) /songs/102"), paths);
	}

	/** VoltClient's calls reach their own paths: getAlbums(null) lists the albums, put goes to its path. */
	@Test
	public void clientCallsReachTheirPaths() throws Exception {
		startServer(startPlayer());
		List<String> titles = new ArrayList<String>();
		// A null argument asks for every album; the expected order is the server's, not sorted.
		for (Album album : new VoltClient().getAlbums(null))
			titles.add(album.getTitle());
		assertEquals(List.of("Night Harbor", "Paper Skies", "Quiet Engines", "Northbound"), titles);
		// An anonymous subclass gives the test a way to call put directly.
		String answer = new AbstractClient() {
			String call() { return put(VoltClient.getRootURL() + "/playlists", "title=Evening"); }
		}.call();
		// put returns the server's response body as a string.
		assertEquals("Not found: /volt/api/playlists", answer); // the stand-in serves no PUT
	}

	/** The playlist rows are in title order, and a row hands on the playlist it shows. */
	@Test
	public void playlistRowsHandOnThePlaylistTheyShow() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The list is given unsorted, with Road Trip first.
		PlaylistAdapter adapter = new PlaylistAdapter(a, R.layout.listview_row_artists,
				new ArrayList<Playlist>(List.of(new Playlist("Road Trip"), new Playlist("Evening"))));
		for (int i = 0; i < 2; i++) {
			TextView row = (TextView) adapter.getView(i, null, new ListView(a)).findViewById(R.id.txtArtistName);
			// The rows come out sorted even though the input was not.
			assertEquals(i == 0 ? "Evening" : "Road Trip", row.getText().toString());
			// getItem agrees with the displayed row, so the adapter sorts its data and not just
			// its views.
			assertEquals(row.getText().toString(), adapter.getItem(i).getTitle());
		}
	}

	/** The browser opened again makes its views anew: taps and search boxes work on them. */
	@Test
	public void reopenedBrowserTapsAndSearches() throws Exception {
		startServer(startPlayer());
		// The first browser is left open; every assertion below reads the second one, whose
		// fragments must bind their own new views.
		browser();
		StreamingActivity s = browser();
		ListView playlists = list(s.getStreamingPlaylistFragment(), R.id.artistList);
		search(s.getStreamingPlaylistFragment(), "EVEN");
		assertEquals(List.of("Evening"), rows(playlists));
		tap(playlists, 0);
		ListView artists = list(s.getArtistsFragment(), R.id.artistList);
		assertEquals(List.of("Mira Vale", "The Lanterns"), rows(artists));
		search(s.getArtistsFragment(), "lant");
		assertEquals(List.of("The Lanterns"), rows(artists));
		tap(artists, 0);
		tap(list(s.getAlbumsFragment(), R.id.albumList), 1);
		search(s.getSongsFragment(), "salt");
		assertEquals(List.of("Salt and Rope"), rows(s.getSongsFragment().getSongListView()));
	}

	/** Opens the streaming browser as the menu does, with the player's service created as the device would. */
	static StreamingActivity browser() {
		// The service is created first, so that browsing and playing have a PlayerService, as they
		// would on a device.
		Robolectric.buildService(PlayerService.class).create();
		StreamingActivity s = Robolectric.buildActivity(StreamingActivity.class).setup().get();
		// This runs the loads posted while the activity was set up, so the first list is already
		// filled.
		idle();
		return s;
	}

	static ListView list(Fragment fragment, int id) {
		// This needs the fragment's view to exist, so it works only after setup.
		return (ListView) fragment.getView().findViewById(id);
	}

	/**
	 * No idle follows this call; the assertions that come right after it rely on the list being
	 * filtered as the text changes.
	 */
	static void search(Fragment fragment, String text) {
		((EditText) fragment.getView().findViewById(R.id.txtSearch)).setText(text);
	}

	/**
	 * String.valueOf writes a null item as "null" instead of throwing.
	 */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(String.valueOf(list.getAdapter().getItem(i)));
		return names;
	}

	static void tap(ListView list, int row) {
		// The row index is passed as both position and id, and no row view is given.
		list.performItemClick(null, row, row);
		idle();
	}

	/** Long-presses a row and picks an item of the context menu the list then opens; returns the menu's items. */
	static List<String> menu(StreamingActivity s, ListView list, int row, String item) {
		// The long-click listener runs first, as on a real long press, and only then does the menu
		// open, so the menu acts on this row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		s.openContextMenu(list);
		// Robolectric shows the context menu as an AlertDialog, which is the latest dialog at this
		// point.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> items = rows(menu);
		tap(menu, items.indexOf(item));
		return items;
	}

	private static String current(PlayerActivity player) {
		// The song list's toString gives the "[A, B]" form that the assertions compare.
		return player.getPlaylistFragment().getCurrentPlaylist().getSongs().toString();
	}
}
