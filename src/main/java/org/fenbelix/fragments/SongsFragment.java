/*
 * Shows the song library as a sorted, searchable list and turns taps into playback. loadSongs
 * starts a LoadSongsFragmentTask with this fragment, and setSongs takes a loaded list, sorts it,
 * shows it and points the search filter at it. A tap copies the whole held list into a playlist
 * named "Current" and plays the tapped song. A long press adds the song to the queue. Optional
 * artist and album strips show the active selection, and their clear buttons reset it and reload.
 * All state is in static fields, so every instance shares the views of the most recently created
 * view.
 */
package org.fenbelix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.adapters.SongAdapter;
import org.fenbelix.comparators.SongComparator;
import org.fenbelix.dto.PlaylistDTO;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.filters.SongsFilter;
import org.fenbelix.tasks.LoadSongsFragmentTask;

public class SongsFragment extends Fragment {
	private static List<Song> songs;
	private static Song selectedSong;
	private static PlayerActivity activity;
	private static ListView songListView;
	private static EditText txtSearch;
	private static ImageView imgClear;
	private static TextView lblArtist;
	private static ImageView imgClearArtist;
    private static TextView lblAlbum;
    private static ImageView imgClearAlbum;
    private static Artist artist;
    private static Album album;
    private static LinearLayout currentArtistLayout;
    private static LinearLayout currentAlbumLayout;
    private static SongsFilter textChangedListener;
    
    /**
     * MeasureSpec.getSize strips the mode bits, and 65 has none, so this is 65. It is used as the
     * pixel height of a visible artist or album strip.
     */
    private int WIDGET_HEIGHT = View.MeasureSpec.getSize(65);

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_songs, container, false);
        setHasOptionsMenu(true);
        activity = (PlayerActivity)getActivity();
        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        imgClear = (ImageView) view.findViewById(R.id.imgClear);
        lblArtist = (TextView) view.findViewById(R.id.lblArtist);
        imgClearArtist = (ImageView) view.findViewById(R.id.imgClearArtist);
        lblAlbum = (TextView) view.findViewById(R.id.lblAlbum);
        imgClearAlbum = (ImageView) view.findViewById(R.id.imgClearAlbum);
        songListView = (ListView) view.findViewById(R.id.songList);
        songListView.setFastScrollEnabled(true);
        currentArtistLayout = (LinearLayout) view.findViewById(R.id.currentArtistLayout);
        currentArtistLayout.setVisibility(View.INVISIBLE);
        // INVISIBLE alone would keep the strip's space, so the height is also set to 0 to collapse
        // it until an artist is set.
        currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        currentAlbumLayout = (LinearLayout) view.findViewById(R.id.currentAlbumLayout);
        currentAlbumLayout.setVisibility(View.INVISIBLE);
        currentAlbumLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        
        // Listeners are set before loading, so the search filter exists, built over whatever songs
        // are held from before, when setSongs later re-points it.
        initListeners();
        loadSongs();
        
        activity.hideKeyboard(txtSearch);
		return view;
	}

	private void init() {
		
	}
	
	private void initListeners() {
		initSearchTextListener();
		registerForContextMenu(songListView);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				activity.hideKeyboard(txtSearch);
				// The item is read from the adapter view rather than from songs, so it matches the
				// row shown even while a search narrows the list.
				Song song = (Song)parent.getItemAtPosition(position);
				PlaylistDTO currentPlaylist = new PlaylistDTO("Current");
				// The playlist gets the full held list, not only the filtered rows.
				currentPlaylist.getSongs().addAll(songs);
				activity.getPlaylistFragment().setCurrentPlaylist(currentPlaylist);
				activity.getPlayerFragment().playSong(song);
			}
		});
        
        songListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
					long id) {
				selectedSong = (Song) parent.getItemAtPosition(pos);
				activity.hideKeyboard(txtSearch);
				activity.getPlaylistFragment().enqueue(selectedSong);
				Toast.makeText(getActivity(), "Song enqueued!", 2).show();
				// Returning false leaves the long press unconsumed, so the context menu registered
				// on the list can still open after the song is queued.
				return false;
			}
        	
        });
        
        imgClearArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album is cleared too, because a shown album also sets its artist, and an
				// album without its artist would not fit the strips.
				setArtist(null);
				setAlbum(null);
				loadSongs();
			}
		});

        imgClearAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the album is cleared; the artist it set stays as the active filter.
				setAlbum(null);
				loadSongs();
			}
		});
        
        imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
			}
		});
	}
	
	private void initSearchTextListener() {
        // The old watcher is removed first, so only one filter reacts to typing. txtSearch is null
        // until onCreateView has run.
        if(textChangedListener != null && txtSearch != null) {
        	txtSearch.removeTextChangedListener(textChangedListener);
        }

        textChangedListener = new SongsFilter(activity, songListView, songs);
        if(txtSearch != null) {
        	txtSearch.addTextChangedListener(textChangedListener);
        }
	}
	
	public void setSongs(List<Song> songs) {
		SongsFragment.songs = songs;
		// A null list is stored but leaves the adapter and filter as they were.
		if(songs != null) {
			// Sorts the caller's list in place, so the caller sees the new order.
			Collections.sort(songs, new SongComparator());
			SongAdapter songAdapter = new SongAdapter(activity, R.layout.listview_row_songs, songs);
			songListView.setAdapter(songAdapter);
			// The first list creates the filter; later lists reuse it through init instead of
			// adding another watcher.
			if(textChangedListener == null) {
				initSearchTextListener();
			} else {
				textChangedListener.init(songs);
			}
		}
	}
	
	public void loadSongs() {
		// An AsyncTask runs only once, so each reload builds a new task.
		LoadSongsFragmentTask task = new LoadSongsFragmentTask(this);
		task.execute();
	}

	public Artist getArtist() {
		return artist;
	}
	
	public void setArtist(Artist artist) {
		SongsFragment.artist = artist;
		updateArtistLabel();
	}
	
	public void updateArtistLabel() {
		// Does nothing before the view exists. An artist with a null name counts as no artist.
		if(lblArtist != null) {
			if(artist != null && artist.getName() != null) {
				lblArtist.setText(artist.getName());
				currentArtistLayout.setVisibility(View.VISIBLE);
				currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, WIDGET_HEIGHT));
			} else {
				lblArtist.setText("");
				currentArtistLayout.setVisibility(View.INVISIBLE);
				currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
			}
		}		
	}
	
	public Album getAlbum() {
		return album;
	}
	
	public void setAlbum(Album album) {
		SongsFragment.album = album;
		updateAlbumLabel();
	}
	
	public void updateAlbumLabel() {
		if(lblAlbum != null) {
			if(album != null && album.getTitle() != null) {
				lblAlbum.setText(album.getTitle());
				currentAlbumLayout.setVisibility(View.VISIBLE);
				currentAlbumLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, WIDGET_HEIGHT));
				// Showing an album also shows its artist, through setArtist.
				setArtist(album.getArtist());
			} else {
				lblAlbum.setText("");
				currentAlbumLayout.setVisibility(View.INVISIBLE);
				currentAlbumLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
			}
			
			// The strip heights changed, so the list is asked to lay out again and take up the
			// freed or lost space.
			songListView.requestLayout();
		}	
	}

	public EditText getTxtSearch() {
		return txtSearch;
	}

	public ListView getSongListView() {
		return songListView;
	}	
}
