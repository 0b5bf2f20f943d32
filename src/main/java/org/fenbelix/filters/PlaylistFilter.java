/*
 * Narrows a playlist list view by title as the user types. A stored copy of every playlist stays
 * fixed while a working list is refilled on each change with the titles that contain the text,
 * ignoring case. A new PlaylistAdapter over the working list is then set on the view. Calling init
 * again resets both lists from another source.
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
import org.fenbelix.adapters.PlaylistAdapter;
import org.fenbelix.entities.Playlist;

/**
 *	Filters a playlist list view by playlist title.
 * 
 */
public class PlaylistFilter implements TextWatcher {
	private Activity activity;
	private ListView playlistListView;

	List<Playlist> playlists;
	List<Playlist> originalPlaylists;

	public PlaylistFilter(Activity activity, ListView playlistListView,
			List<Playlist> playlists) {
		super();
		this.activity = activity;
		this.playlistListView = playlistListView;
		init(playlists);
	}

	/**
	 * Fills two new lists from the argument, so edits to the caller's list are not seen here. A
	 * null argument leaves both empty.
	 */
	public void init(List<Playlist> playlists) {
		this.playlists = new ArrayList<Playlist>();
		this.originalPlaylists = new ArrayList<Playlist>();

		if (playlists == null) {
			return;
		}

		for (Playlist playlist : playlists) {
			this.originalPlaylists.add(playlist);
		}

		for (Playlist playlist : playlists) {
			this.playlists.add(playlist);
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		if (playlists == null) {
			return;
		}

		playlists.clear();

		for (Playlist playlist : originalPlaylists) {
			// Case is ignored on both sides, so "ROCK" keeps "Rock classics". An empty text keeps
			// every playlist.
			if (playlist.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
				playlists.add(playlist);
			}
		}

		Log.v("org.fenbelix", "FILTER - ACTIVITY: " + this.activity);

		if (activity != null) {
			// A new adapter is made on each change, always over the same working list object.
			PlaylistAdapter adapter = new PlaylistAdapter(activity,
					R.layout.listview_row_artists, this.playlists);
			playlistListView.setAdapter(adapter);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}
}
