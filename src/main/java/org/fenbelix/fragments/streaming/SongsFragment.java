/*
 * Shows the songs of the selected streaming album in a searchable list, with removable bars naming
 * the current artist and album. On creation it restores artist, album and songs from
 * StreamingMediaHolder. setSongList installs a new adapter and points the static SongsFilter at
 * the new list. A tap makes the whole shown list the player's "Current" playlist, plays the song
 * and opens the player activity. A long press records the song and opens a context menu that
 * enqueues, downloads, or sends it to the server connection. Every field is static, and each
 * onCreateView overwrites the view fields.
 */
package org.fenbelix.fragments.streaming;

import android.content.Intent;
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
import org.fenbelix.adapters.SongAdapter;
import org.fenbelix.dto.PlaylistDTO;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;
import org.fenbelix.filters.SongsFilter;
import org.fenbelix.services.DownloadService;
import org.fenbelix.socket.VoltConnection;
import org.fenbelix.tasks.streaming.LoadPlaylistAlbumTask;
import org.fenbelix.util.StreamingMediaHolder;

public class SongsFragment extends SherlockDialogFragment {
	private static StreamingActivity activity;

	private static Album album;

	private static Artist artist;

	private static Song selectedSong;

	private static List<Song> songs;

	private static LinearLayout currentArtistLayout;

	private static LinearLayout currentAlbumLayout;

	private static EditText txtSearch;

	private static TextView lblArtist, lblAlbum;

	private static ListView songListView;

	private static ImageView imgClear, imgClearArtist, imgClearAlbum;

	private static SongsFilter textChangedListener;

	/**
	 * 50 * 1.3 is 65.0; the cast makes it 65 and getSize keeps the size bits, so each shown bar is
	 * 65 pixels high.
	 */
	private static int WIDGET_HEIGHT = android.view.View.MeasureSpec
			.getSize((int) (50 * 1.3));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_songs, container,
				false);

		setHasOptionsMenu(true);

		this.activity = (StreamingActivity) getActivity();

		this.txtSearch = (EditText) layout.findViewById(R.id.txtSearch);
		this.imgClear = (ImageView) layout.findViewById(R.id.imgClear);
		this.lblArtist = (TextView) layout.findViewById(R.id.lblArtist);
		this.imgClearArtist = (ImageView) layout
				.findViewById(R.id.imgClearArtist);
		this.lblAlbum = (TextView) layout.findViewById(R.id.lblAlbum);
		this.imgClearAlbum = (ImageView) layout
				.findViewById(R.id.imgClearAlbum);

		this.songListView = (ListView) layout.findViewById(R.id.songList);

		this.currentArtistLayout = (LinearLayout) layout
				.findViewById(R.id.currentArtistLayout);
		// The bar is hidden and given zero height until setArtist finds a named artist; the album
		// bar below works the same way.
		this.currentArtistLayout.setVisibility(View.INVISIBLE);
		this.currentArtistLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0));

		this.currentAlbumLayout = (LinearLayout) layout
				.findViewById(R.id.currentAlbumLayout);
		this.currentAlbumLayout.setVisibility(View.INVISIBLE);
		this.currentAlbumLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0));

		// The filter of an earlier view is dropped, so a new one serves these views.
		this.textChangedListener = null;
		initListeners();

		// initListeners runs first and creates the filter over whatever songs list is still held.
		// init's setSongList then hands the filter the restored list.
		init();

		// The menu is registered on the whole layout, which is the view the long-click handler
		// passes to openContextMenu.
		registerForContextMenu(layout);
		return layout;
	}

	private void init() {
		// The artist is set first, because a titled album replaces it with album.getArtist() in
		// setAlbum.
		if (StreamingMediaHolder.instance().getArtist() != null) {
			setArtist(StreamingMediaHolder.instance().getArtist());
		}

		if (StreamingMediaHolder.instance().getAlbum() != null) {
			setAlbum(StreamingMediaHolder.instance().getAlbum());
		}

		if (StreamingMediaHolder.instance().getSongs() != null) {
			setSongList(StreamingMediaHolder.instance().getSongs());
		}
	}

	private void initListeners() {
		initSearchTextListener();

		this.songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int index, long arg3) {
				activity.hideKeyboard(txtSearch);

				Song song = (Song) adapterView.getItemAtPosition(index);

				// The playlist is built from the songs field, so every song held by this fragment
				// is queued, not only the tapped one.
				PlaylistDTO playlist = new PlaylistDTO("Current");
				playlist.getSongs().addAll(songs);

				PlayerActivity.instance().getPlaylistFragment()
						.setCurrentPlaylist(playlist);
				PlayerActivity.instance().getPlayerFragment().playSong(song);

				StreamingActivity.instance().openActivity(PlayerActivity.class);
			}
		});

		this.songListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int index, long arg3) {
						// The song is recorded before the menu opens, so onContextItemSelected
						// knows which row was pressed.
						selectedSong = (Song) songListView
								.getItemAtPosition(index);
						activity.openContextMenu(getView());
						return false;
					}
				});

		this.imgClearArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the artist leaves the album and its bar as they are; clearing the album
				// below also leaves the artist.
				setArtist(null);
			}
		});

		this.imgClearAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAlbum(null);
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
	 * The first call creates one filter over songListView and attaches it to the search box. Later
	 * calls hand the existing filter the current songs list.
	 */
	private void initSearchTextListener() {
		if (this.textChangedListener == null) {
			this.textChangedListener = new SongsFilter(activity,
					this.songListView, songs);
			txtSearch.addTextChangedListener(textChangedListener);
		} else {
			this.textChangedListener.init(songs);
		}
	}

	/**
	 * A null list is stored, but the list view keeps its old adapter and the filter is not
	 * touched.
	 */
	public void setSongList(List<Song> songs) {
		this.songs = songs;

		if (this.songs != null) {
			SongAdapter adapter = new SongAdapter(activity,
					R.layout.listview_row_songs, songs);
			songListView.setAdapter(adapter);
			initSearchTextListener();
		}
	}

	/**
	 * Nothing happens without a playlist. Otherwise the songs of the current album are loaded from
	 * it in the background.
	 */
	public void loadSongs() {
		Playlist playlist = StreamingActivity.instance()
				.getStreamingPlaylistFragment().getPlaylist();

		if (playlist != null) {
			new LoadPlaylistAlbumTask(activity, playlist).execute(album);
		}
	}

	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;

		// A null artist, or one whose name is null, collapses the bar to height 0; a named artist
		// shows it at WIDGET_HEIGHT.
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

	public Album getAlbum() {
		return album;
	}

	/**
	 * A titled album also sets the artist to album.getArtist(). A null or untitled album collapses
	 * only the album bar and leaves the artist as it was.
	 */
	public void setAlbum(Album album) {
		this.album = album;

		if (album != null && album.getTitle() != null) {
			this.lblAlbum.setText(album.getTitle());
			this.currentAlbumLayout.setVisibility(View.VISIBLE);
			this.currentAlbumLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							WIDGET_HEIGHT));

			this.setArtist(album.getArtist());
		} else {
			this.lblAlbum.setText("");
			this.currentAlbumLayout.setVisibility(View.INVISIBLE);
			this.currentAlbumLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}

		// The bars above the list change height, so the list is asked to lay itself out again.
		this.songListView.requestLayout();
	}

	public EditText getTxtSearch() {
		return this.txtSearch;
	}

	public ListView getSongListView() {
		return songListView;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Each title must match its string in onContextItemSelected exactly, or the item does
		// nothing.
		menu.add("Enqueue");
		menu.add("Enqueue All");
		menu.add("Download");
		menu.add("Download All");
		menu.add("Play on Server");
		menu.add("Pause / Resume Server");
	}

	/**
	 * Titles are matched as strings and must equal those added in onCreateContextMenu. Returning
	 * false leaves the item unconsumed, so the other pages are offered it too; only the shown page,
	 * whose menu it is, acts on it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!getUserVisibleHint())
			return false;
		if (item.getTitle().equals("Enqueue")) {
			// Single-song items act on selectedSong from the last long press; the All items use
			// the whole songs list.
			PlayerActivity.instance().getPlaylistFragment()
					.enqueue(selectedSong);
			Toast.makeText(activity, "Song enqueued!", 4)
					.show();
		} else if (item.getTitle().equals("Enqueue All")) {
			PlayerActivity.instance().getPlaylistFragment().enqueue(songs);
			Toast.makeText(activity, "Songs enqueued!", 4)
					.show();
		} else if (item.getTitle().equals("Download")) {
			Intent intent = DownloadService.createDownloadIntent(selectedSong);
			activity.startService(intent);
		} else if (item.getTitle().equals("Download All")) {
			// Download All needs an album. With one, it starts one DownloadService intent per
			// song: a list of 12 songs gives 12 startService calls.
			if (album == null) {
				Toast.makeText(activity, "An album must be selected.",
						4).show();
			} else {
				for (Song song : songs) {
					Intent intent = DownloadService.createDownloadIntent(song);
					activity.startService(intent);
				}
			}
		} else if (item.getTitle().equals("Play on Server")) {
			// Both server items go through the VoltConnection instance: play sends the selected
			// song, and pause sends a call with no song.
			VoltConnection.instance().play(selectedSong);
		} else if (item.getTitle().equals("Pause / Resume Server")) {
			VoltConnection.instance().pause();
		}

		return false;
	}
}
