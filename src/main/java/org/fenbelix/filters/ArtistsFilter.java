/*
 * Narrows an artist list view by name on each text change. A copy of the full artist list is kept
 * apart from a working list. The working list is cleared and refilled with the artists whose name
 * contains the typed text, ignoring case. A fresh ArtistAdapter over it is then set on the list
 * view.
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
import org.fenbelix.adapters.ArtistAdapter;
import org.fenbelix.entities.Artist;

/**
 *	Filters an artist list view by artist name.
 * 
 */
public class ArtistsFilter implements TextWatcher {
	private Activity activity;
	private ListView artistListView;

	List<Artist> artists;
	List<Artist> originalArtists;

	public ArtistsFilter(Activity activity, ListView artistListView,
			List<Artist> originalArtists) {
		super();
		this.activity = activity;
		this.artistListView = artistListView;
		init(originalArtists);
	}

	/**
	 * Replaces both lists with new ones holding the given artists, so the filter no longer shares
	 * the caller's list. On null, both stay empty until init is called again with a list.
	 */
	public void init(List<Artist> originalArtists) {
		this.artists = new ArrayList<Artist>();
		this.originalArtists = new ArrayList<Artist>();

		if (originalArtists == null) {
			return;
		}

		for (Artist artist : originalArtists) {
			this.originalArtists.add(artist);
		}

		for (Artist artist : originalArtists) {
			this.artists.add(artist);
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		if (artists == null) {
			return;
		}

		artists.clear();

		for (Artist artist : originalArtists) {
			// Lower-casing both sides makes "bEaT" match the name "Beatles". Empty text keeps all
			// artists.
			if (artist.getName().toLowerCase().contains(s.toString().toLowerCase())) {
				artists.add(artist);
			}
		}

		Log.v("org.fenbelix", "FILTER - ACTIVITY: " + this.activity);

		if (activity != null) {
			ArtistAdapter adapter = new ArtistAdapter(activity,
					R.layout.listview_row_artists, this.artists);
			artistListView.setAdapter(adapter);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}
}
