/*
 * Narrows a song list view by title on each text change. A fixed copy of all songs is kept, and a
 * working list is rebuilt from it with the songs whose title contains the text, ignoring case. A
 * new SongAdapter over the working list is then bound to the view. init resets both lists from a
 * new source.
 */
package org.fenbelix.filters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.adapters.SongAdapter;
import org.fenbelix.entities.Song;

/**
 *	Filters a song list view by song title.
 * 
 */
public class SongsFilter implements TextWatcher {

	private Activity activity;
	private ListView songListView;

	List<Song> songs;
	List<Song> originalSongs;

	public SongsFilter(Activity activity, ListView songListView,
			List<Song> originalSongs) {
		super();
		this.activity = activity;
		this.songListView = songListView;
		init(originalSongs);
	}

	/**
	 * Copies the songs into two new lists so the caller's list can change without affecting
	 * filtering. A null argument leaves both lists empty.
	 */
	public void init(List<Song> originalSongs) {
		this.songs = new ArrayList<Song>();
		this.originalSongs = new ArrayList<Song>();

		if (originalSongs == null) {
			return;
		}

		for (Song song : originalSongs) {
			this.originalSongs.add(song);
		}

		for (Song song : originalSongs) {
			this.songs.add(song);
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		if (songs == null) {
			return;
		}

		songs.clear();

		for (Song song : originalSongs) {
			// "love" keeps "All You Need Is Love". An empty text keeps every song.
			if (song.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
				songs.add(song);
			}
		}

		Log.v("org.fenbelix", "FILTER - ACTIVITY: " + this.activity);

		if (activity != null) {
			SongAdapter adapter = new SongAdapter(activity,
					R.layout.listview_row_songs, this.songs);
			songListView.setAdapter(adapter);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}
}
