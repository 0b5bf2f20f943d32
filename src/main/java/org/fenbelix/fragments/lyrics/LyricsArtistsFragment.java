/*
 * Lists all artists for the lyrics screens and lets the user pick one. Each view creation starts a
 * LoadLyricsArtistsTask with this fragment, and setArtists shows the list it is given and rebuilds
 * the search filter over it. Tapping an artist hands it to the albums fragment, which loads that
 * artist's albums, and switches navigation to item 1. The list, filter and views are static
 * fields, so the most recently created view serves every instance.
 */
package org.fenbelix.fragments.lyrics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.LyricsActivity;
import org.fenbelix.adapters.ArtistAdapter;
import org.fenbelix.entities.Artist;
import org.fenbelix.filters.ArtistsFilter;
import org.fenbelix.tasks.lyrics.LoadLyricsArtistsTask;

public class LyricsArtistsFragment extends Fragment {
	private static LyricsActivity activity;
	private static List<Artist> artists;
	private static ListView artistList;
    private static EditText txtSearch;
    private static ArtistsFilter searchListener;
    private static ImageView imgClear;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artists, container, false);
        activity = (LyricsActivity)getActivity();
        artistList = (ListView) view.findViewById(R.id.artistList);
        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        imgClear = (ImageView) view.findViewById(R.id.imgClear);
        // Fast scroll adds a draggable thumb for moving through a long artist list.
        artistList.setFastScrollEnabled(true);
        init();
        initListeners();
        return view;
    }
	
	private void initListeners() {
		artistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter view, so a filtered list still yields the row
				// that was tapped.
				Artist artist = (Artist)parent.getItemAtPosition(position);
				activity.hideKeyboard(txtSearch);
				// setArtist on the albums fragment starts loading that artist's albums before the
				// tab switches.
				activity.getAlbumsFragment().setArtist(artist);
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
	
	/**
	 * Must run after onCreateView because txtSearch is used without a check. It removes the
	 * previous watcher so only one filter responds, then builds a new one over the currently held
	 * artists. setArtists calls it for each new list.
	 */
	public void initSearchListener() {
        if(searchListener != null) {
        	txtSearch.removeTextChangedListener(searchListener);
        }

        searchListener = new ArtistsFilter(activity, artistList, artists);
        txtSearch.addTextChangedListener(searchListener);
	}
	
	private void init() {
		// A new task is built for every view creation, because an AsyncTask runs only once.
		new LoadLyricsArtistsTask(this).execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
	}
	
	public EditText getTxtSearch() {
		return txtSearch;
	}

	public List<Artist> getArtists() {
		// Returns the shared static list, not a copy.
		return LyricsArtistsFragment.artists;
	}

	/**
	 * Stores the list, shows it and builds the search filter over it.
	 */
	public void setArtists(List<Artist> artists) {
		LyricsArtistsFragment.artists = artists;
		artistList.setAdapter(new ArtistAdapter(activity, R.layout.listview_row_artists, artists));
		initSearchListener();
	}
}
