/*
 * Drives the lyrics screen's album page, reusing the streaming albums layout. Setting an artist
 * starts LoadLyricsAlbumsTask, which is handed the list view to fill, so no adapter is built here.
 * A tap passes the album to the activity's songs fragment, loads its songs and switches to
 * navigation item 2. The search box is wired only to its clear button; no text filter is attached.
 * All state is static, so it outlives a recreated view.
 */
package org.fenbelix.fragments.streaming;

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

/**
 * Shows all the albums for a given artist.
 */
public class LyricsAlbumsFragment extends Fragment {
	private static LyricsActivity activity;

	private static Album selectedAlbum;

	private static LinearLayout currentArtistLayout;

	private static EditText txtSearch;

	private static TextView lblArtist;

	private static ListView albumListView;

	private static ImageView imgClear, imgClearArtist;

	private static Artist artist;

	private static List<Album> albumList;

	/**
	 * 50 * 1.3 gives 65.0, the cast gives 65, and getSize keeps the size bits, so the artist bar
	 * is 65 pixels high when shown.
	 */
	private static int WIDGET_HEIGHT = android.view.View.MeasureSpec
			.getSize((int) (50 * 1.3));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_albums, container,
				false);

		setHasOptionsMenu(true);

		this.activity = (LyricsActivity) getActivity();
		this.albumListView = (ListView) layout.findViewById(R.id.albumList);
		this.lblArtist = (TextView) layout.findViewById(R.id.lblArtist);
		this.currentArtistLayout = (LinearLayout) layout
				.findViewById(R.id.currentArtistLayout);
		this.imgClearArtist = (ImageView) layout
				.findViewById(R.id.imgClearArtist);

		this.txtSearch = (EditText) layout.findViewById(R.id.txtSearch);
		this.imgClear = (ImageView) layout.findViewById(R.id.imgClear);

		// Both calls are needed: INVISIBLE alone would still take up space, and height 0 removes
		// it.
		this.currentArtistLayout.setVisibility(View.INVISIBLE);
		this.currentArtistLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0));

		// The artist field is static, so a recreated view reloads albums for the artist last set.
		// Before any artist is set, nothing loads.
		init();

		initListeners();

		initAlbums();

		return layout;
	}

	private void init() {
		loadAlbums();
	}

	private void initAlbums() {
	}

	private void initListeners() {
		this.albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int index, long arg3) {
				Album album = (Album) adapterView.getItemAtPosition(index);

				activity.getSongsFragment().setAlbum(album);
				activity.getSongsFragment().loadSongs();
				activity.getSupportActionBar().setSelectedNavigationItem(2);

				// When no artist was chosen, the tapped album's artist becomes the current one.
				// Through setArtist this also reloads the list with that artist's albums.
				if (artist == null) {
					setArtist(album.getArtist());
				}

				activity.hideKeyboard(txtSearch);
			}
		});

		this.imgClearArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With a null artist, loadAlbums starts no task, so the list keeps showing the
				// albums it already has.
				setArtist(null);
				currentArtistLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0));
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
	 * The reload starts before the bar is updated. A null artist starts no task but still
	 * collapses the bar.
	 */
	public void setArtist(Artist artist) {
		this.artist = artist;
		loadAlbums();

		if (artist != null && artist.getName() != null) {
			this.lblArtist.setText(artist.getName());
			this.currentArtistLayout.setVisibility(View.VISIBLE);
			this.currentArtistLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							WIDGET_HEIGHT));
		} else {
			this.lblArtist.setText("");
			this.currentArtistLayout.setVisibility(View.INVISIBLE);
			this.currentArtistLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}
	}

	/**
	 * The task receives albumListView, so albums load into whichever view was created last.
	 */
	public void loadAlbums() {
		if (artist != null) {
			new LoadLyricsAlbumsTask(activity, albumListView).execute(artist);
		}
	}
}
