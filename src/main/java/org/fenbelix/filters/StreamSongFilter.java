/*
 * Narrows a list view of streamed songs by title on each text change. It rebuilds a working list
 * from the source list with the songs whose title contains the text, ignoring case. A new
 * SongAdapter over it is then set on the view.
 */
package org.fenbelix.filters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.adapters.SongAdapter;
import org.fenbelix.entities.Song;

/**
 * Filters a list view of streamed songs by song title.
 * 
 */
public class StreamSongFilter implements TextWatcher {

	private Activity activity;
	private ListView songListView;

	List<Song> songs = new ArrayList<Song>();
	List<Song> originalSongs;

	public StreamSongFilter(Activity activity, ListView songListView,
			List<Song> originalSongs) {
		super();
		this.activity = activity;
		this.songListView = songListView;
		// The source list is kept by reference and not copied. Songs the caller later adds to it
		// are included in the next filtering.
		this.originalSongs = originalSongs;
		if (originalSongs != null) {
			for (Song song : originalSongs) {
				this.songs.add(song);
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// If no source list was given, typing changes nothing and the adapter is not replaced.
		if (songs != null && originalSongs != null) {
			songs.clear();
			for (Song song : originalSongs) {
				if (song.getTitle().toLowerCase()
						.contains(s.toString().toLowerCase())) {
					songs.add(song);
				}
			}
			SongAdapter adapter = new SongAdapter(activity,
					R.layout.listview_row_songs, this.songs);
			songListView.setAdapter(adapter);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
