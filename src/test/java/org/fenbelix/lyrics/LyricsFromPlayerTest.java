/*
 * Checks LoadLyricsFragmentTask, which the Player tab's lyrics button runs. The task builds a
 * search string from the song's artist, album and title and sends it to the server. One match is
 * fetched and shown in the Lyrics tab and also stored in the song DAO; several matches open a
 * chooser; no match, or empty lyrics, raises a toast. A song that already has lyrics skips the
 * request. find() recovers the search the task sent by scanning the app's verbose log.
 */
package org.fenbelix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import org.fenbelix.MediaStoreProvider;
import org.fenbelix.R;
import org.fenbelix.VoltTestCase;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.services.PlayerService;
import org.fenbelix.tasks.LoadLyricsFragmentTask;

public class LyricsFromPlayerTest extends VoltTestCase {

	/** The Player tab's lyrics button finds the playing song on the server; its lyrics show in the Lyrics tab and are stored. */
	@Test
	public void lyricsButtonShowsAndStoresTheMatch() throws Exception {
		// A device song that matches the server's Harbor Lights by artist, album and title.
		MediaStoreProvider.addSong("/music/harbor.mp3", "The Lanterns", "Night Harbor", "Harbor Lights", 1, 201000);
		PlayerActivity activity = startPlayer();
		startServer(activity);
		Robolectric.buildService(PlayerService.class).create();
		// The local path is registered so the media player can prepare the song.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/harbor.mp3"), new ShadowMediaPlayer.MediaInfo(201000, 0));
		ListView songs = (ListView) activity.getSongsFragment().getView().findViewById(R.id.songList);
		// Songs list row 0 is the song added above.
		activity.getPlayerFragment().playSong((Song) songs.getAdapter().getItem(0));

		activity.getPlayerFragment().getView().findViewById(R.id.imgLyrics).performClick();
		idle();

		// Tab 6 is Lyrics.
		assertEquals(6, activity.getSupportActionBar().getSelectedNavigationIndex());
		String lyrics = text(activity, R.id.text);
		assertTrue(lyrics, lyrics.startsWith("Harbor lights are burning low\n"));
		assertEquals("Night Harbor", text(activity, R.id.lblAlbum));
		// The stored copy is found by server id 101 and holds the lyrics that are shown.
		Song stored = ServiceLocator.instance().getSongDAO().findAll().stream().filter(s -> "101".equals(s.getServerId())).findFirst().get();
		assertEquals(lyrics, stored.getLyrics());
	}

	/** The search string from artist, album and title; one, several and no matches; a song with lyrics needs no search. */
	@Test
	public void searchStringAndMatches() throws Exception {
		PlayerActivity activity = startPlayer();
		startServer(activity);

		// The pieces are joined with spaces and URL-encoded as %20, and the leading track number
		// "02" is removed from the title.
		assertEquals("The%20Lanterns%20Night%20Harbor%20Salt%20and%20Rope", find(activity, "The Lanterns", "Night Harbor", "02Salt and Rope", null));
		assertEquals("Salt and rope and a borrowed sail", text(activity, R.id.text).split("\n")[0]);
		// A null album is left out of the search.
		assertEquals("Oskar%20Brand%20Northbound", find(activity, "Oskar Brand", null, "Northbound", null));
		// An empty artist is left out as well; the match found here has empty lyrics.
		assertEquals("Quiet%20Engines%20Engine%20Room", find(activity, "", "Quiet Engines", "Engine Room", null));
		assertEquals("The lyrics could not be found :(", ShadowToast.getTextOfLatestToast()); // its lyrics are empty
		assertEquals("Nowhere", find(activity, null, null, "Nowhere", null));
		assertEquals("The lyrics could not be found :(", ShadowToast.getTextOfLatestToast());

		// Several: the chooser lists them, and the one picked is loaded and shown
		ShadowToast.reset();
		// "Lights" matches two songs, so a chooser opens instead of loading one.
		assertEquals("Lights", find(activity, null, null, "Lights", null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Northern Lights", ((Song) list.getAdapter().getItem(1)).getTitle());
		list.performItemClick(null, 1, 1);
		idle();
		assertTrue(!dialog.isShowing() && ShadowToast.getTextOfLatestToast() == null);
		assertEquals("Green and silver overhead", text(activity, R.id.text).split("\n")[0]);
		assertEquals(6, activity.getSupportActionBar().getSelectedNavigationIndex());
		// Exactly one stored song with id 106 has lyrics after the pick.
		assertEquals(1, ServiceLocator.instance().getSongDAO().findAll().stream().filter(s -> "106".equals(s.getServerId()) && s.getLyrics() != null).count());

		// Lyrics already held: shown with no request, the album with its year
		assertEquals("Lights", find(activity, "Someone", "Blue", "Song", "La la")); // no new search
		assertEquals("La la", text(activity, R.id.text));
		assertEquals("Blue (1971)", text(activity, R.id.lblAlbum));
	}

	/** One match whose fetch by id fails (the server drops it): the task ends with the search's match, here without lyrics. */
	@Test
	public void oneMatchWhoseFetchFails() throws Exception {
		PlayerActivity activity = startPlayer();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This server returns a single match only on search paths; every other request, including
		// the fetch by id, is closed with no response.
		http.createContext("/", x -> {
			byte[] body = "[{\"id\":\"7\",\"title\":\"Lost\"}]".getBytes();
			if (x.getRequestURI().getPath().contains("/browser/search/")) {
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
			}
			x.close();
		});
		http.start();
		// The app's settings point at this server instead of the one from startServer.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("server.address", "127.0.0.1").putInt("server.port", http.getAddress().getPort()).commit();
		assertEquals("Lost", find(activity, null, null, "Lost", null));
		assertEquals("The lyrics could not be found :(", ShadowToast.getTextOfLatestToast());
		http.stop(0);
	}

	/** Runs the task on a song as the lyrics button does; returns the last search sent to the server. */
	private static String find(PlayerActivity activity, String artist, String album, String title, String lyrics) {
		Song song = new Song();
		song.setArtist(artist == null ? null : new Artist(artist));
		song.setAlbum(album == null ? null : new Album(null, album, "1971", null));
		song.setTitle(title);
		song.setLyrics(lyrics);
		// Background tasks run inline (see VoltTestCase), and idle() runs the result the task
		// posts.
		new LoadLyricsFragmentTask(activity).execute(song);
		idle();
		String url = null;
		// The last verbose log line containing a search path wins; 16 is the length of
		// "/browser/search/", so the rest is the search string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("org.fenbelix"))
			if (item.type == Log.VERBOSE && item.msg.contains("/browser/search/"))
				url = item.msg.substring(item.msg.indexOf("/browser/search/") + 16);
		// null when no search was logged.
		return url;
	}

	private static String text(PlayerActivity activity, int id) {
		return ((TextView) activity.getLyricsFragment().getView().findViewById(id)).getText().toString();
	}
}
