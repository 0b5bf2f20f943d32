/*
 * Lists the albums of one artist for the lyrics screens. When an artist is set,
 * LoadLyricsAlbumsTask gets that artist and this list view. A tap hands the album to the songs
 * fragment, loads its songs and switches navigation to item 2. An artist strip shows the current
 * artist and can clear it. State is kept in static fields, so a selection made before the view is
 * recreated carries over.
 */
package org.fenbelix.fragments.lyrics;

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

import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.LyricsActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.tasks.lyrics.LoadLyricsAlbumsTask;

public class LyricsAlbumsFragment extends Fragment {
	private static LyricsActivity activity;
	private static Album selectedAlbum;
	private static ListView albumListView;
    private static List<Album> albumList;
    private static ImageView imgClear;
    private static TextView lblArtist;
    private static Artist artist;
    private static LinearLayout currentArtistLayout;
    private static ImageView imgClearArtist;
    private static EditText txtSearch;
    /**
     * Evaluates to 65; used as the pixel height of the visible artist strip.
     */
    private static int WIDGET_HEIGHT = View.MeasureSpec.getSize(65);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_albums, container, false);
		setHasOptionsMenu(true);
		activity = (LyricsActivity) getActivity();
		albumListView = (ListView) view.findViewById(R.id.albumList);
		lblArtist = (TextView) view.findViewById(R.id.lblArtist);
		currentArtistLayout = (LinearLayout) view.findViewById(R.id.currentArtistLayout);
		imgClearArtist = (ImageView) view.findViewById(R.id.imgClearArtist);
		txtSearch = (EditText) view.findViewById(R.id.txtSearch);
		imgClear = (ImageView) view.findViewById(R.id.imgClear);
		
		currentArtistLayout.setVisibility(View.INVISIBLE);
        currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
		
		// Albums load here only if a static artist survives from earlier; otherwise the list stays
		// empty until setArtist is called.
		init();
		initListeners();
        initAlbums();
		return view;
	}
	
	private void init() {
		loadAlbums();
	}
	
	private void initAlbums() {
			
	}
	
	private void initListeners() {
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Album album = (Album)parent.getItemAtPosition(position);
				// The album must be set before loadSongs, because loadSongs passes the stored
				// album to its task.
				activity.getSongsFragment().setAlbum(album);
				activity.getSongsFragment().loadSongs();
				activity.getSupportActionBar().setSelectedNavigationItem(2);
				
				// With no artist chosen yet, the tapped album's artist becomes the filter, which
				// also reloads the albums for that artist.
				if(artist == null) {
					setArtist(album.getArtist());
				}
				
				activity.hideKeyboard(txtSearch);
			}
		});
        
        imgClearArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing does not empty or reload the list, because loadAlbums skips a null
				// artist.
				setArtist(null);
				currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
			}
		});
        
        imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
			}
		});
	}

	/**
	 * Needs the view to exist, since lblArtist and the strip are used without checks.
	 */
	public void setArtist(Artist artist) {
		LyricsAlbumsFragment.artist = artist;
		loadAlbums();
		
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

	public void loadAlbums() {
		// A null artist starts no task, so the list keeps its current rows.
		if(artist != null) {
			LoadLyricsAlbumsTask task = new LoadLyricsAlbumsTask(activity, albumListView);
			task.execute(artist);
		}
	}
}
