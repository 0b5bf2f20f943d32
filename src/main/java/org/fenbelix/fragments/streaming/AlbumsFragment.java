/*
 * Shows the albums of the streaming playlist in a searchable list, with a removable bar naming the
 * current artist. On creation it reads the artist and album list held in StreamingMediaHolder, so
 * a recreated view shows what was last loaded. setAlbums installs a new adapter and points the
 * search filter at the new list. A tap loads that album's songs through LoadPlaylistAlbumTask. A
 * long press records the album so the Enqueue and Download context items know which one to act on.
 * The view fields are static, and each onCreateView overwrites them with the newest views.
 */
package org.fenbelix.fragments.streaming;

import android.os.Bundle;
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

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.adapters.AlbumAdapter;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.filters.AlbumFilter;
import org.fenbelix.tasks.streaming.AlbumDownloadTask;
import org.fenbelix.tasks.streaming.EnqueueAlbumSongsTask;
import org.fenbelix.tasks.streaming.LoadPlaylistAlbumTask;
import org.fenbelix.tasks.streaming.LoadPlaylistAlbumsTask;
import org.fenbelix.util.StreamingMediaHolder;

public class AlbumsFragment extends SherlockDialogFragment {
	private static StreamingActivity activity;

	private static Album selectedAlbum;

	private static LinearLayout currentArtistLayout;

	private static EditText txtSearch;

	private static TextView lblArtist;

	private static ListView albumListView;

	private static ImageView imgClear, imgClearArtist;

	private static Artist artist;

	private static List<Album> albums;

	private PlayerActivity playerActivity;

	private AlbumFilter textChangedListener;

	/**
	 * Height of the artist bar while it is shown. 50 * 1.3 is 65.0, which the cast makes 65, and
	 * MeasureSpec.getSize keeps only the size bits, so LayoutParams gets 65 pixels.
	 */
	private int WIDGET_HEIGHT = android.view.View.MeasureSpec
			.getSize((int) (50 * 1.3));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_albums, container,
				false);

		// This must be set before init runs, because setAlbums passes activity to both the adapter
		// and the filter.
		this.activity = (StreamingActivity) getActivity();
		this.playerActivity = PlayerActivity.instance();

		this.albumListView = (ListView) layout.findViewById(R.id.albumList);
		this.lblArtist = (TextView) layout.findViewById(R.id.lblArtist);
		this.currentArtistLayout = (LinearLayout) layout
				.findViewById(R.id.currentArtistLayout);
		this.imgClearArtist = (ImageView) layout
				.findViewById(R.id.imgClearArtist);

		this.txtSearch = (EditText) layout.findViewById(R.id.txtSearch);
		this.imgClear = (ImageView) layout.findViewById(R.id.imgClear);
		albumListView.setFastScrollEnabled(true);
		init();

		initListeners();

		// If init already made the filter through setAlbums, this call only reloads it with the
		// same list. Otherwise it creates the filter, whose list may still be null.
		initSearchTextListener();

		return layout;
	}

	/**
	 * INVISIBLE alone would still reserve the bar's space, so the bar also gets height 0.
	 * setArtist gives it WIDGET_HEIGHT again when an artist is known.
	 */
	private void init() {
		setHasOptionsMenu(true);

		this.currentArtistLayout.setVisibility(View.INVISIBLE);
		this.currentArtistLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0));

		// A long press on a row reaches the context menu only because the long-click listener
		// below returns false.
		registerForContextMenu(this.albumListView);

		if (StreamingMediaHolder.instance().getArtist() != null) {
			setArtist(StreamingMediaHolder.instance().getArtist());
		}

		if (StreamingMediaHolder.instance().getAlbums() != null) {
			setAlbums(StreamingMediaHolder.instance().getAlbums());
		}
	}

	private void initListeners() {
		activity.getSongsFragment();
		this.albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int index, long arg3) {
				Album album = (Album) adapterView.getItemAtPosition(index);
				activity.hideKeyboard(txtSearch);

				// The album's songs are looked up in the playlist held by the playlist fragment,
				// and the task runs in the background while the action bar switches page.
				Playlist playlist = activity.getStreamingPlaylistFragment()
						.getPlaylist();
				new LoadPlaylistAlbumTask(activity, playlist).execute(album);
				activity.getSupportActionBar().setSelectedNavigationItem(3);
			}
		});

		this.imgClearArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setArtist(null);
				currentArtistLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0));
			}
		});

		this.albumListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> listView,
							View view, int index, long arg3) {
						// The album is stored before the context menu opens, so
						// onContextItemSelected acts on the most recently long-pressed row. The
						// field is static and so shared by every instance.
						selectedAlbum = (Album) listView
								.getItemAtPosition(index);
						return false;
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
	 * This only sets the field and the bar; it does not reload albums, which is loadAlbums' job.
	 * An artist whose name is null is still stored, but it collapses the bar just as null does.
	 */
	public void setArtist(Artist artist) {
		this.artist = artist;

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
	 * Nothing happens when no artist is set or the playlist fragment holds no playlist. Otherwise
	 * LoadPlaylistAlbumsTask fetches the artist's albums in the background.
	 */
	public void loadAlbums() {
		if (artist != null) {
			Playlist playlist = StreamingActivity.instance()
					.getStreamingPlaylistFragment().getPlaylist();

			if (playlist != null) {
				new LoadPlaylistAlbumsTask(activity, playlist).execute(artist);
			}
		}
	}

	/**
	 * The first call for this instance creates the filter and attaches it to the search box. Later
	 * calls hand the filter the new list, so only one watcher is added per instance.
	 */
	private void initSearchTextListener() {
		if (this.textChangedListener == null) {
			this.textChangedListener = new AlbumFilter(activity,
					this.albumListView, albums);
			txtSearch.addTextChangedListener(textChangedListener);
		} else {
			this.textChangedListener.init(albums);
		}
	}

	/**
	 * albumListView must already exist, so this can only run after onCreateView has looked it up.
	 */
	public void setAlbums(List<Album> albums) {
		this.albums = albums;

		AlbumAdapter adapter = new AlbumAdapter(activity,
				R.layout.listview_row_albums, albums);
		albumListView.setAdapter(adapter);

		initSearchTextListener();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The titles are matched as strings in onContextItemSelected, so the two places must stay
		// equal.
		menu.add("Enqueue");
		menu.add("Download");
	}

	/**
	 * Items are matched by title, so these strings must equal the ones added in
	 * onCreateContextMenu. Returning false leaves the item unconsumed, so it is offered to the
	 * other pages as well; only the shown page, whose menu it is, acts on it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!getUserVisibleHint())
			return false;

		if (item.getTitle().equals("Enqueue")) {
			new EnqueueAlbumSongsTask(StreamingActivity.instance())
					.execute(selectedAlbum);
		} else if (item.getTitle().equals("Download")) {
			Toast.makeText(activity, "Songs downloaded!", 4)
					.show();
			// Both items act on selectedAlbum from the last long press. The download task receives
			// this fragment itself.
			new AlbumDownloadTask(this).execute(selectedAlbum);
		}

		return false;
	}

	/**
	 * Returns the static artist, which may be one whose name is null.
	 */
	public Artist getArtist() {
		return artist;
	}
}
