/*
 * Shows the streaming playlists in a searchable list and, when one is tapped, starts loading that
 * playlist and switches the action bar navigation. onCreateView binds the views and restores the
 * selected playlist from StreamingMediaHolder. It then shows the cached playlist list or starts
 * LoadPlaylistsTask. setPlaylists fills the list with an adapter and wires the search filter. All
 * state sits in static fields, so every instance shares it and it outlives each view. setPlaylists
 * needs onCreateView to have run first.
 */
package org.fenbelix.fragments.streaming;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.Serializable;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.adapters.PlaylistAdapter;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.filters.PlaylistFilter;
import org.fenbelix.tasks.streaming.LoadPlaylistTask;
import org.fenbelix.tasks.streaming.LoadPlaylistsTask;
import org.fenbelix.util.StreamingMediaHolder;

@SuppressWarnings({ "deprecation" })
public class StreamingPlaylistFragment extends SherlockFragment {
	
	private static StreamingActivity activity;
	private static ListView playlistView;
	private static EditText txtSearch;
	private static ImageView imgClear;
	
	private static List<Artist> artists;
	private static List<Playlist> playlists;
	private static Playlist playlist;

	private static PlaylistFilter searchListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The artist screen's layout is reused here, so the views are found by that layout's ids.
		View layout = inflater.inflate(R.layout.fragment_artists, container, false);
		
		// These static references are replaced on each onCreateView, so they always point at the
		// newest view, and any other instance reads the same ones.
		activity = (StreamingActivity) getActivity();
		playlistView = (ListView) layout.findViewById(R.id.artistList);
		txtSearch = (EditText) layout.findViewById(R.id.txtSearch);
		imgClear = (ImageView) layout.findViewById(R.id.imgClear);
		playlistView.setFastScrollEnabled(true);
		
		// The holder's selected playlist, when present, overwrites the static one before the list
		// is filled.
		if(StreamingMediaHolder.instance().getPlaylist() != null) {
			setPlaylist(StreamingMediaHolder.instance().getPlaylist());
		}
		
		// Cached playlists are shown at once, else an async load starts. The listeners go on the new
		// views either way, and setPlaylists adds a search filter made for them.
		initListeners();
		searchListener = null;
		if (StreamingMediaHolder.instance().getPlaylists() != null) {
			setPlaylists(StreamingMediaHolder.instance().getPlaylists());
		} else {
			loadPlaylists();
		}
		
		return layout;
	}
	
	private void loadPlaylists() {
		new LoadPlaylistsTask(activity).execute();
	}
	
	private void initListeners() {
		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View v, int index, long id) {
				// The chosen playlist is stored where getPlaylist reads it, and the keyboard is
				// hidden before the load starts.
				playlist = (Playlist) listView.getItemAtPosition(index);
				activity.hideKeyboard(txtSearch);
				new LoadPlaylistTask(activity).execute(playlist);
				// Navigation index 1 is the second action bar item.
				activity.getSupportActionBar().setSelectedNavigationItem(1);
			}
		});

		playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View v, int index, long id) {
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
		
		imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires every TextWatcher on the field, the search filter among
				// them.
				txtSearch.setText("");
			}
		});
	}
	
	public void initSearchListener() {
		// One filter is kept for each view; later calls only hand it the new list.
		if (searchListener == null) {
			searchListener = new PlaylistFilter(activity, playlistView, playlists);
		} else {
			searchListener.init(playlists);
		}
		txtSearch.addTextChangedListener(searchListener);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public EditText getTxtSearch() {
		return txtSearch;
	}
	
	// Needs onCreateView to have run, since activity and playlistView are read here. The list is
	// kept statically for later filter calls and onSaveInstanceState.
	public void setPlaylists(List<Playlist> playlists) {
		StreamingPlaylistFragment.playlists = playlists;
		PlaylistAdapter playlistAdapter = new PlaylistAdapter(activity, R.layout.listview_row_artists, playlists);
		playlistView.setAdapter(playlistAdapter);
		initSearchListener();
	}
	
	public Playlist getPlaylist() {
		return playlist;
	}
	
	public void setPlaylist(Playlist playlist) {
		StreamingPlaylistFragment.playlist = playlist;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast needs the list implementation to be Serializable; a null list is stored as
		// null.
		outState.putSerializable("playlists", (Serializable)playlists);
	}
	
}
