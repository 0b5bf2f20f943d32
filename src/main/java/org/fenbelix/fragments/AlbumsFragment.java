/*
 * Shows the album list in a PlayerActivity tab, optionally narrowed to one artist named in a
 * header row, with a search box that filters the rows. onCreateView stores the views in static
 * fields, which every instance shares, then runs init, initListeners and loadAlbums in that order.
 * loadAlbums starts a LoadAlbumsFragmentTask and shows one placeholder row at once, and setAlbums
 * swaps in a new adapter and points the AlbumFilter at the new list. A tap hands the album to the
 * SongsFragment and switches tabs; a long press offers an "Enqueue Album" menu.
 */
package org.fenbelix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.adapters.AlbumAdapter;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.filters.AlbumFilter;
import org.fenbelix.tasks.LoadAlbumsFragmentTask;
import org.fenbelix.util.MediaHolder;

public class AlbumsFragment extends Fragment {
	/**
	 * Written by the long-press listener and read later in onContextItemSelected, so the menu acts
	 * on the album pressed last.
	 */
	private static Album selectedAlbum;

	private static LinearLayout currentArtistLayout;
	private static TextView lblArtist;
	private static ImageView imgClearArtist;
	
	private static EditText txtSearch;
	private static ImageView imgClear;
    
    private static ListView albumListView;
    /**
     * Null means no artist filter; the header row is shown only while this holds an artist with a
     * name.
     */
    private static Artist artist;

    private static PlayerActivity activity;
    
    private static List<Album> albumList;
    private AlbumFilter textChangedListener;
    
    /**
     * MeasureSpec.getSize keeps only the size bits, so this is 65, used as the header height in
     * pixels when an artist is shown.
     */
    private int WIDGET_HEIGHT = View.MeasureSpec.getSize(65);
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View layout = inflater.inflate(R.layout.fragment_albums, container, false);
		activity = (PlayerActivity) getActivity();
		albumListView = (ListView) layout.findViewById(R.id.albumList);
		
		lblArtist = (TextView) layout.findViewById(R.id.lblArtist);
		currentArtistLayout = (LinearLayout) layout.findViewById(R.id.currentArtistLayout);
		imgClearArtist = (ImageView) layout.findViewById(R.id.imgClearArtist);
		
		txtSearch = (EditText) layout.findViewById(R.id.txtSearch);
        imgClear = (ImageView) layout.findViewById(R.id.imgClear);
		
        albumListView.setFastScrollEnabled(true);
		albumList = new ArrayList<Album>();
		
		init();
		initListeners();
		loadAlbums();
		
		return layout;
	}
	
	private void init() {		
		setHasOptionsMenu(true);
		
		currentArtistLayout.setVisibility(View.INVISIBLE);
		// INVISIBLE alone would still reserve the row's space, so the height is also set to 0 to
		// collapse it.
		currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)); 
	
		// Needed so the openContextMenu call in the long-press listener can show this fragment's
		// menu.
		registerForContextMenu(albumListView);	

	}
		
	private void initListeners() {
		final SongsFragment songsFragment = activity.getSongsFragment();
		
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Album album = (Album) parent.getItemAtPosition(index);
				songsFragment.setAlbum(album);
				songsFragment.loadSongs();
				activity.getSupportActionBar().setSelectedNavigationItem(2);
				
				// With no filter yet, a tap also narrows this list to the tapped album's artist
				// and reloads it; with a filter already set, the list stays as it is.
				if (artist == null) {
					setArtist(album.getArtist());
					loadAlbums();
				}
								
				activity.hideKeyboard(txtSearch);
			}
		});
		
		imgClearArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setArtist(null);
				loadAlbums();
				currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)); 
			}
		});
		
		albumListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedAlbum = (Album) parent.getItemAtPosition(position);				
				activity.hideKeyboard(txtSearch);
				// The menu is opened only for albums that have a store id, and the long press is
				// consumed so the list doesn't open it for the others.
				if (selectedAlbum.getStoreId() != null) activity.openContextMenu(albumListView);
				
				return true;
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
		// The filter is added to txtSearch only once per fragment; later lists are passed through
		// init so text listeners don't pile up.
		if (textChangedListener == null) {
			textChangedListener = new AlbumFilter(activity, albumListView, albumList); 
			txtSearch.addTextChangedListener(textChangedListener);
		} else {
			textChangedListener.init(albumList);
		}
	}
	
	public void setArtist(Artist artist) {
		AlbumsFragment.artist = artist;
		
		if (artist != null && artist.getName() != null) {
			lblArtist.setText(artist.getName());
			currentArtistLayout.setVisibility(View.VISIBLE);
			currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WIDGET_HEIGHT)); 
		} else {
			lblArtist.setText("");
			currentArtistLayout.setVisibility(View.INVISIBLE);
			currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		} 
	}
	
	public void loadAlbums() {
	    // The task runs asynchronously, so the placeholder set below shows until a later setAlbums
	    // call replaces it.
	    LoadAlbumsFragmentTask task = new LoadAlbumsFragmentTask(this);
	    task.execute();
	    List<Album> albums = new ArrayList<Album>();
	    albums.add(new Album(null, "Loading..."));
	    setAlbums(albums);
	}
	
	public Artist getArtist() {
		return artist;
	}

	public void setAlbums(List<Album> albums) {
		// A null list is ignored and the current rows, list and filter stay in place.
		if (albums != null) {
			AlbumAdapter adapter = new AlbumAdapter(PlayerActivity.instance(), R.layout.listview_row_albums, albums);		
			albumListView.setAdapter(adapter);
			albumList = albums;
			initSearchTextListener();
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {	
		super.onCreateContextMenu(menu, v, menuInfo);	
		menu.add("Enqueue Album");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu choices of every tab reach this fragment: it takes only its own item.
		if (!item.getTitle().equals("Enqueue Album"))
			return false;
		// Uses the album stored by the last long press.
		List<Song> songs = MediaHolder.instance().getAlbumSongs(selectedAlbum);
		activity.getPlaylistFragment().enqueue(songs);
		Toast.makeText(getActivity(), "Album enqueued!", 2).show();
		return true;
	}
	
}
