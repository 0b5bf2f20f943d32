/*
 * Searches songs through the media content provider instead of filtering a list in memory. On each
 * text change it builds a LIKE expression from the words typed. The expression is limited to the
 * fragment's album or artist when one is set. It is passed with the activity's content resolver to
 * MusicUtil.loadMedia, and the sorted result is shown through a new SongAdapter. Empty text
 * reloads the fragment's songs with a background task instead.
 */
package org.fenbelix.filters;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.adapters.SongAdapter;
import org.fenbelix.comparators.SongComparator;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.fragments.SongsFragment;
import org.fenbelix.tasks.LoadSongsFragmentTask;
import org.fenbelix.util.MusicUtil;

/**
 * Filter that queries the media content provider and fetches the songs
 * using the search text.
 * 
 */
public class SongsMediaQueryFilter implements TextWatcher {

	private PlayerActivity activity;
	private SongsFragment songsFragment;

	public SongsMediaQueryFilter(PlayerActivity activity,
			SongsFragment songsFragment) {
		super();
		this.songsFragment = songsFragment;
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		List<Song> songs = new ArrayList<Song>();

		// Returns before setting an adapter, so the list view keeps its current adapter until the
		// task's own work runs.
		if (s.toString().length() == 0) {
			// no search text: reload the songs
			LoadSongsFragmentTask task = new LoadSongsFragmentTask(
					songsFragment);
			task.execute();
			return;
		} else {
			String query = null;
			// The album limit takes precedence: when both an album and an artist are set, only the
			// album query is built.
			if (this.songsFragment.getAlbum() != null) {
				// we are under single album
				query = getQueryByAlbum(s.toString(),
						this.songsFragment.getAlbum());
			}

			if (query == null && this.songsFragment.getArtist() != null) {
				// we are under single artist
				query = getQueryByArtist(s.toString(),
						this.songsFragment.getArtist());
			}

			if (query == null) {
				query = getQuery(s.toString());
			}

			songs = MusicUtil.loadMedia(activity.getContentResolver(), query);
			// Results come back in provider order and are sorted here with SongComparator before
			// display.
			Collections.sort(songs, new SongComparator());
		}

		SongAdapter adapter = new SongAdapter(activity,
				R.layout.listview_row_songs, songs);
		songsFragment.getSongListView().setAdapter(adapter);

	}

	/**
	 * Escapes double quotes so the value stays inside a quoted literal.
	 */
	private static String escape(final String value) {
		// Doubles each double quote, so the word a"b becomes a""b and stays inside the quoted
		// literal. A percent sign or underscore is left as is, so it still acts as a LIKE
		// wildcard.
		return value == null ? null : value.replace("\"", "\"\"");
	}

	/**
	 * Build a simple query matching every word of the search text against
	 * title, album or artist.
	 * 
	 * @param filterText
	 *            text to search
	 * @return the query
	 */
	private String getQuery(final String filterText) {
		StringBuilder query = new StringBuilder();
		String plainText = " (title LIKE \"%WORD%\" OR album LIKE \"%WORD%\" OR artist LIKE \"%WORD%\") ";
		// Splitting on single spaces yields an empty word for doubled or leading spaces. Its group
		// becomes LIKE "%%", which matches any non-null value. Each word's group is joined with
		// AND, so "let it" needs both words to appear somewhere in title, album or artist.
		String[] words = filterText.split(" ");
		for (int i = 0; i < words.length; i++) {
			query.append(plainText.replace("WORD", escape(words[i])));
			if (i < words.length - 1) {
				query.append(" AND ");
			}
		}
		return query.toString();
	}

	private String getQueryByArtist(final String filterText, final Artist artist) {
		StringBuilder query = new StringBuilder();
		// The artist clause is part of the template, so it is repeated for every word. With "love
		// me", the query is the "love" group AND the artist clause AND the "me" group AND the
		// artist clause again.
		String plainText = " (title LIKE \"%WORD%\" OR album LIKE \"%WORD%\" ) "
				+ "AND artist LIKE \"%" + escape(artist.getName()) + "%\" ";
		String[] words = filterText.split(" ");
		for (int i = 0; i < words.length; i++) {
			query.append(plainText.replace("WORD", escape(words[i])));
			if (i < words.length - 1) {
				query.append(" AND ");
			}
		}
		return query.toString();
	}

	private String getQueryByAlbum(final String filterText, final Album album) {
		StringBuilder query = new StringBuilder();
		// Like the artist query, but the album title is the repeated limit and the words are
		// matched against title or artist.
		String plainText = " (title LIKE \"%WORD%\" OR artist LIKE \"%WORD%\") "
				+ "AND album LIKE \"%" + escape(album.getTitle()) + "%\" ";
		String[] words = filterText.split(" ");
		for (int i = 0; i < words.length; i++) {
			query.append(plainText.replace("WORD", escape(words[i])));
			if (i < words.length - 1) {
				query.append(" AND ");
			}
		}
		return query.toString();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}
}
