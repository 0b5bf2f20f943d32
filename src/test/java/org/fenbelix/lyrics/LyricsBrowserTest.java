/*
 * Browses the lyrics screen against the test server: LyricsActivity's tabs move from artists to
 * albums to songs to lyrics as rows are tapped. The search boxes filter the lists in place. The
 * second test feeds a song straight to the lyrics fragment to check how its labels handle "null",
 * missing values and the album year.
 */
package org.fenbelix.lyrics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.fenbelix.R;
import org.fenbelix.VoltTestCase;
import org.fenbelix.activities.LyricsActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;

public class LyricsBrowserTest extends VoltTestCase {

	/** The server's artists, an artist's albums, an album's songs, a song's lyrics; the search boxes narrow the lists. */
	@Test
	public void browseToTheLyrics() throws Exception {
		startServer(startPlayer());
		// LyricsActivity is started only after the player and startServer, which set the server
		// address; idle() then shows the lists loaded during setup.
		LyricsActivity activity = Robolectric.buildActivity(LyricsActivity.class).setup().get();
		idle();

		ListView artists = list(activity.getArtistsFragment(), R.id.artistList);
		// The artists come in the server's order, not alphabetically.
		assertEquals(List.of("The Lanterns", "Mira Vale", "Oskar Brand"), names(artists));
		activity.getArtistsFragment().getTxtSearch().setText("VALE");
		assertEquals(List.of("Mira Vale"), names(artists));
		// The search is cleared first so that row 0 is The Lanterns again.
		activity.getArtistsFragment().getTxtSearch().setText("");
		artists.performItemClick(null, 0, 0);
		idle();

		// Each tap moves to the next tab: 1 albums, 2 songs, 3 lyrics.
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
		ListView albums = list(activity.getAlbumsFragment(), R.id.albumList);
		assertEquals(List.of("Night Harbor", "Paper Skies"), names(albums));
		albums.performItemClick(null, 0, 0);
		idle();

		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		ListView songs = activity.getSongsFragment().getSongListView();
		// The songs are in album order, not title order.
		assertEquals(List.of("Harbor Lights", "Salt and Rope", "Lantern Song"), names(songs));
		EditText search = activity.getSongsFragment().getTxtSearch();
		search.setText("rope");
		assertEquals(List.of("Salt and Rope"), names(songs));
		// Row 0 of the filtered list is Salt and Rope.
		songs.performItemClick(null, 0, 0);
		idle();

		assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("Salt and rope and a borrowed sail", text(activity, R.id.text).split("\n")[0]);
		assertEquals("The Lanterns|Night Harbor|Salt and Rope", text(activity, R.id.lblArtist) + "|" + text(activity, R.id.lblAlbum) + "|" + text(activity, R.id.lblTrack));
	}

	/** The lyrics tab shows the album with its year, and "null" or missing values as empty. */
	@Test
	public void lyricsShowYearAndBlankNull() throws Exception {
		startServer(startPlayer());
		LyricsActivity activity = Robolectric.buildActivity(LyricsActivity.class).setup().get();
		Song song = new Song();
		// An artist named "null" and lyrics "null" must show as empty, and the album title is
		// followed by its year in parentheses.
		song.setArtist(new Artist("null"));
		song.setAlbum(new Album(null, "Blue", "1971", null));
		song.setLyrics("null");
		activity.getLyricsFragment().setSong(song);
		assertEquals("|Blue (1971)||", text(activity, R.id.lblArtist) + "|" + text(activity, R.id.lblAlbum) + "|" + text(activity, R.id.lblTrack) + "|" + text(activity, R.id.text));
		// Without an album title the label stays empty, even though a year is set.
		song.setAlbum(new Album(null, null, "1971", null));
		activity.getLyricsFragment().setSong(song);
		assertEquals("", text(activity, R.id.lblAlbum));
	}

	private static ListView list(Fragment fragment, int id) {
		return (ListView) fragment.getView().findViewById(id);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Each row is named by its type: an Artist by name, an Album by title, otherwise a
			// Song by title.
			names.add(item instanceof Artist ? ((Artist) item).getName() : item instanceof Album ? ((Album) item).getTitle() : ((Song) item).getTitle());
		}
		return names;
	}

	private static String text(LyricsActivity activity, int id) {
		return ((TextView) activity.getLyricsFragment().getView().findViewById(id)).getText().toString();
	}
}
