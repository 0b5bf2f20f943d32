/*
 * Lists artists in a tab; a tap narrows the albums and songs tabs to that artist and switches to
 * the albums tab. The inflated layout is kept and reused by later onCreateView calls, which rebind
 * the static view fields and drop the old text filter. init shows a placeholder row and starts a
 * LoadArtistsTask. setArtists builds the adapter, posts it to the UI thread, and then attaches a
 * new ArtistsFilter or points the existing one at the new list.
 */
package org.fenbelix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.adapters.ArtistAdapter;
import org.fenbelix.entities.Artist;
import org.fenbelix.filters.ArtistsFilter;
import org.fenbelix.tasks.LoadArtistsTask;

public class ArtistsFragment extends Fragment {
    private PlayerActivity activity;
    private static EditText txtSearch;
	private static ImageView imgClear;
    private static ListView artistList;
    private static ArtistsFilter textChangedListener;
    
    /**
     * Held so later onCreateView calls return the same inflated view tree instead of inflating
     * again.
     */
    private View layout;
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
	    if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_artists, container, false);
        }
		activity = PlayerActivity.instance();
		artistList = (ListView) layout.findViewById(R.id.artistList);
		txtSearch = (EditText) layout.findViewById(R.id.txtSearch);
	    imgClear = (ImageView) layout.findViewById(R.id.imgClear);
	    artistList.setFastScrollEnabled(true);
	    // A filter made for other views is dropped, so setArtists makes one for these.
	    txtSearch.removeTextChangedListener(textChangedListener);
	    textChangedListener = null;
		init();
		initListeners();
		return layout;
	}
	
	private void initListeners() {
		artistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Artist artist = (Artist) parent.getItemAtPosition(index);
				// Id 0 is the "All" artist from LoadArtistsTask, so it is treated as no artist.
				if (artist.getId() != null && artist.getId().equals(0L)) artist = null;
				activity.hideKeyboard(txtSearch);
				// A null artist from the "All" row is passed on too, so the albums tab clears its
				// header and artist filter.
				activity.getAlbumsFragment().setArtist(artist);
				activity.getAlbumsFragment().loadAlbums();
				activity.getSongsFragment().setAlbum(null);			
				activity.getSongsFragment().setArtist(artist);
				activity.getSongsFragment().loadSongs();
				activity.getSupportActionBar().setSelectedNavigationItem(1);
			}
		});
		
		imgClear.setOnClickListener(new View.OnClickListener() {				 
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
			} 
		});	
	}

	public void init() {
	    // The placeholder row is set before the task starts, so the list is never empty while
	    // loading.
	    List<Artist> artists = new ArrayList<Artist>();
        artists.add(new Artist("Loading..."));
        setArtists(artists);
	    new LoadArtistsTask().execute();
	}
	
	public void setArtists(List<Artist> artists) {
	    // The adapter is built on the calling thread, but setAdapter runs through runOnUiThread,
	    // so this can be called from any thread.
	    final ArtistAdapter adapter = new ArtistAdapter(PlayerActivity.instance(), R.layout.listview_row_artists, artists);
		// Before the first onCreateView there is no list view, and nothing happens.
		if (artistList != null) {		
	        try {
	            if (activity == null) activity = PlayerActivity.instance(); 
	            // Without an activity it returns before the filter is touched.
	            if (activity == null) return;
	            
    		    activity.runOnUiThread(new Runnable() {
    	            @Override
    	            public void run() {
    	                artistList.setAdapter(adapter);
    	            }
    	        });
	        } catch (Exception e) {
	            Log.e("org.fenbelix", "Error setting artist list: " + e.getMessage());
                e.printStackTrace();
                // On failure the filter step is skipped and the old filter keeps its previous
                // list.
                return;
	        }
	        
	        // The filter is static and shared across instances. It is attached once for each
	        // view, then re-pointed at each new list.
	        if (textChangedListener == null) {
				textChangedListener = new ArtistsFilter(activity, artistList, artists); 
				txtSearch.addTextChangedListener(textChangedListener);
			} else {
				textChangedListener.init(artists);
			}
		}
	}
	
}
