/*
 * Lists the streaming playlist's artists, sorted by ArtistComparator, in a searchable list.
 * Tapping an artist loads that artist's albums and moves to another page. The inflated layout is
 * kept and reused across onCreateView calls, but the list, search box and filter sit in static
 * fields and are looked up and rebuilt each time. Artists come from StreamingMediaHolder when it
 * has them. Otherwise a single "Loading..." entry is shown until setArtists receives a real list.
 */
package org.fenbelix.fragments.streaming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.adapters.ArtistAdapter;
import org.fenbelix.comparators.ArtistComparator;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.filters.ArtistsFilter;
import org.fenbelix.tasks.streaming.LoadPlaylistAlbumsTask;
import org.fenbelix.tasks.streaming.LoadPlaylistTask;
import org.fenbelix.util.StreamingMediaHolder;

public class ArtistsFragment extends SherlockFragment {
	private StreamingActivity activity;

	private List<Artist> artists;

	private View layout;

	private static EditText txtSearch;

	private static ListView artistList;

	private static ImageView imgClear;

	private static ArtistsFilter textChangedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Later calls reuse the first inflated layout, so the views found below are the same
		// objects as before.
		if (layout == null) {
			this.layout = inflater.inflate(R.layout.fragment_artists,
					container, false);
		}

		activity = StreamingActivity.instance();

		this.artistList = (ListView) layout.findViewById(R.id.artistList);
		this.txtSearch = (EditText) layout.findViewById(R.id.txtSearch);
		this.imgClear = (ImageView) layout.findViewById(R.id.imgClear);
		artistList.setFastScrollEnabled(true);
		// A filter made for other views is dropped, so setArtists makes one for these.
		txtSearch.removeTextChangedListener(textChangedListener);
		textChangedListener = null;

		init();

		initListeners();

		return layout;
	}

	private void initListeners() {
		this.artistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int index, long arg3) {
				Artist artist = (Artist) adapterView.getItemAtPosition(index);
				activity.hideKeyboard(txtSearch);

				Playlist playlist = activity.getStreamingPlaylistFragment()
						.getPlaylist();
				// The tapped artist's albums are loaded in the background from the playlist held
				// by the playlist fragment.
				new LoadPlaylistAlbumsTask(activity, playlist).execute(artist);
				activity.getSupportActionBar().setSelectedNavigationItem(2);
			}
		});

		this.imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
			}
		});
	}

	/**
	 * Every call rebuilds the adapter from the list held in StreamingMediaHolder, or from a new
	 * placeholder list.
	 */
	public void init() {
		if (StreamingMediaHolder.instance().getArtists() != null) {
			setArtists(StreamingMediaHolder.instance().getArtists());
		} else {
			List<Artist> artists = new ArrayList<Artist>();
			// A placeholder entry keeps the list from being empty while the real artists have not
			// arrived.
			artists.add(new Artist("Loading..."));
			setArtists(artists);
		}
	}

	/**
	 * The sort is done in place, so the caller's list is reordered as well, including the one held
	 * in StreamingMediaHolder. Before any view exists, artistList is null, so only the field is
	 * stored and nothing is shown.
	 */
	public void setArtists(List<Artist> artists) {
		this.artists = artists;
		Collections.sort(this.artists, new ArtistComparator());
		ArtistAdapter adapter = new ArtistAdapter(PlayerActivity.instance(),
				R.layout.listview_row_artists, artists);

		if (this.artistList != null) {
			this.artistList.setAdapter(adapter);
			initSearchListener();
		}
	}

	/**
	 * Nothing happens when the playlist fragment holds no playlist. Otherwise LoadPlaylistTask
	 * loads that playlist in the background.
	 */
	public void loadArtists() {
		StreamingActivity activity = StreamingActivity.instance();
		Playlist playlist = activity.getStreamingPlaylistFragment()
				.getPlaylist();

		if (playlist != null) {
			new LoadPlaylistTask(activity).execute(playlist);
		}
	}

	/**
	 * The first call for a view creates the filter and attaches it to the search box. Later calls
	 * pass the new list to the existing filter.
	 */
	private void initSearchListener() {
		if (this.textChangedListener == null) {
			this.textChangedListener = new ArtistsFilter(activity,
					this.artistList, this.artists);

			txtSearch.addTextChangedListener(this.textChangedListener);
		} else {
			this.textChangedListener.init(artists);
		}
	}
}
