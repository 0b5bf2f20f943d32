/*
 * Narrows an album list view as the user types. The filter keeps a fixed copy of the full list and
 * a working list. On each text change it refills the working list with the albums whose title
 * contains the text, ignoring case, and binds a new AlbumAdapter to it. init can be called again
 * to swap in a new source list.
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
import org.fenbelix.adapters.AlbumAdapter;
import org.fenbelix.entities.Album;

/**
 *	Filters an album list view by album title.
 * 
 */
public class AlbumFilter implements TextWatcher {

	private Activity activity;
	private ListView albumListView;

	List<Album> albums;
	List<Album> originalAlbums;

	public AlbumFilter(Activity activity, ListView albumListView,
			List<Album> originalAlbums) {
		super();
		this.activity = activity;
		this.albumListView = albumListView;
		init(originalAlbums);
	}

	/**
	 * Copies the elements into two new lists, so later changes to the caller's list do not reach
	 * the filter. A null list leaves both lists empty, so every search then shows nothing.
	 */
	public void init(List<Album> originalAlbums) {
		this.albums = new ArrayList<Album>();
		this.originalAlbums = new ArrayList<Album>();

		if (originalAlbums == null) {
			return;
		}

		for (Album album : originalAlbums) {
			this.originalAlbums.add(album);
		}

		for (Album album : originalAlbums) {
			this.albums.add(album);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		if (albums == null) {
			return;
		}

		albums.clear();

		for (Album album : originalAlbums) {
			// An empty text keeps every album, since each string contains "". The text "road"
			// keeps "Abbey Road".
			if (album.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
				albums.add(album);
			}
		}

		Log.v("org.fenbelix", "FILTER - ACTIVITY: " + this.activity);

		if (activity != null) {
			AlbumAdapter adapter = new AlbumAdapter(activity,
					R.layout.listview_row_albums, this.albums);
			albumListView.setAdapter(adapter);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}
}
