/*
 * Lists the songs of an album for the lyrics screens and opens a song's lyrics on tap. loadSongs
 * hands the stored album and this list view to LoadLyricsSongsTask. setSongList stores a list and
 * points the search filter at it. A tap sets the song on the lyrics fragment, starts its lyrics
 * load and switches navigation to item 3. Artist and album strips show the current selection, and
 * setAlbum also sets the album's artist. All state is in static fields, shared by every instance.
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
import org.fenbelix.entities.Song;
import org.fenbelix.filters.SongsFilter;
import org.fenbelix.tasks.lyrics.LoadLyricsSongsTask;

public class LyricsSongsFragment extends Fragment {
	private static List<Song> songList;
	private static Song selectedSong;
	private static SongsFilter songSearchFilter;
	private static LyricsActivity activity;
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
    
    /**
     * Evaluates to 65; used as the pixel height of a visible artist or album strip.
     */
    private static int WIDGET_HEIGHT = View.MeasureSpec.getSize(65);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        setHasOptionsMenu(true);
        activity = (LyricsActivity)getActivity();
        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        imgClear = (ImageView) view.findViewById(R.id.imgClear);
        lblArtist = (TextView) view.findViewById(R.id.lblArtist);
        imgClearArtist = (ImageView) view.findViewById(R.id.imgClearArtist);
        lblAlbum = (TextView) view.findViewById(R.id.lblAlbum);
        imgClearAlbum = (ImageView) view.findViewById(R.id.imgClearAlbum);
        songListView = (ListView) view.findViewById(R.id.songList);
        
        currentArtistLayout = (LinearLayout) view.findViewById(R.id.currentArtistLayout);
        currentArtistLayout.setVisibility(View.INVISIBLE);
        // INVISIBLE alone would keep the space, so the height is also set to 0 to hide the strip
        // fully.
        currentArtistLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        currentAlbumLayout = (LinearLayout) view.findViewById(R.id.currentAlbumLayout);
        currentAlbumLayout.setVisibility(View.INVISIBLE);
        currentAlbumLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        
        // The filter of an earlier view is dropped, so a new one serves these views.
        songSearchFilter = null;
        initListeners();
        init();
        
        return view;
    }

    private void init() {
        
    }

    private void initListeners() {
        // The filter is set up before any songs may be held, so it can start over a null or
        // earlier list until setSongList re-points it.
        initSearchTextListener();
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Song song = (Song)parent.getItemAtPosition(position);
				// The song must be stored before loadSong, because loadSong passes the stored song
				// to its task.
				activity.getLyricsFragment().setSong(song);
				activity.getLyricsFragment().loadSong();
				activity.getSupportActionBar().setSelectedNavigationItem(3);
				activity.hideKeyboard(txtSearch);
			}
		});
        
        imgClearArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the strip and the stored artist change; the list is not reloaded.
				setArtist(null);
			}
		});

        imgClearAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album's artist stays set and visible; the list is not reloaded.
				setAlbum(null);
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
    	// The first call after view creation makes a filter and attaches it to the new search
    	// field. Later calls only hand the filter the new list, so typing never drives two
    	// filters.
    	if(songSearchFilter == null) {
    		songSearchFilter = new SongsFilter(activity, songListView, songList);
    		txtSearch.addTextChangedListener(songSearchFilter);
    	} else {
    		songSearchFilter.init(songList);
    	}
    }
    
    /**
     * Stores the list and hands it to the search filter; the adapter is not rebuilt.
     */
    public void setSongList(List<Song> songList) {
    	LyricsSongsFragment.songList = songList;
    	initSearchTextListener();
    }
    
    public void loadSongs() {
		LoadLyricsSongsTask task = new LoadLyricsSongsTask(activity, songListView);
		// The stored album is passed as is, even when it is null.
		task.execute(album);
    }
    
	public Artist getArtist() {
		return artist;
	}
	
	public void setArtist(Artist artist) {
		// Needs the view to exist, since the labels and the strip are used without checks.
		LyricsSongsFragment.artist = artist;		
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
	
	public Album getAlbum() {
		return album;
	}
	
	public void setAlbum(Album album) {
		LyricsSongsFragment.album = album;
		if(album != null && album.getTitle() != null) {
			lblAlbum.setText(album.getTitle());
			currentAlbumLayout.setVisibility(View.VISIBLE);
			currentAlbumLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, WIDGET_HEIGHT));
			// Showing an album also shows its artist. Clearing the album leaves the artist as it
			// was.
			setArtist(album.getArtist());
		} else {
			lblAlbum.setText("");
			currentAlbumLayout.setVisibility(View.INVISIBLE);
			currentAlbumLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
		}
		
		// The strip heights changed, so the list is asked to lay out again.
		songListView.requestLayout();		
	}

	public EditText getTxtSearch() {
		return txtSearch;
	}

	public ListView getSongListView() {
		return songListView;
	}
}
