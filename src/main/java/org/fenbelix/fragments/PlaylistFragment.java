/*
 * Shows and edits the player's playlists. A spinner picks among playlists loaded through a DAO,
 * and a drag-sort list shows the songs of the chosen one. All views and playlist state live in
 * static fields, so they are shared across instances, and onCreateView must run before any method
 * that touches views. The playlist titled "Current" is handled specially: it cannot be renamed, it
 * is saved only while it holds 100 songs or fewer, and it is also stored as JSON in the default
 * shared preferences. The player calls getNextSong and getPreviousSong on whichever playlist is
 * current.
 */
package org.fenbelix.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.fenbelix.R;
import org.fenbelix.activities.AbstractVoltActivity;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.adapters.PlaylistSpinnerAdapter;
import org.fenbelix.adapters.SongAdapter;
import org.fenbelix.dao.PlaylistDAO;
import org.fenbelix.dto.PlaylistDTO;
import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.tasks.SavePlaylistTask;

/**
 * Every field is static, so a recreated fragment overwrites the views and state that the previous
 * instance set.
 */
public class PlaylistFragment extends Fragment {

	/**
	 * Cast from getActivity() in onCreateView and used as the Context for adapters, preferences,
	 * toasts and dialogs.
	 */
	private static AbstractVoltActivity activity;

	private static DragSortListView playlistView;

	/**
	 * Backs the spinner; setCurrentPlaylist treats index 0 as the "Current" playlist.
	 */
	private static List<PlaylistDTO> playlists;
	/**
	 * The playlist shown in the list, and the one that enqueue, removal and next/previous lookups
	 * act on.
	 */
	private static PlaylistDTO currentPlaylist;
	/**
	 * Set by a long click on a row and read when the context menu's "Remove" item is chosen.
	 */
	private static Song selectedSong;

	/**
	 * Replaced on every refresh(), so the drop and remove listeners always act on the adapter most
	 * recently set.
	 */
	private static SongAdapter songsAdapter;
	private static ImageView imgNew;
	private static ImageView imgRename;
	private static ImageView imgDelete;
	private static Spinner playlistSpinner;

	/**
	 * Filled lazily by getPlaylistDAO(); the rename dialog reads this field directly.
	 */
	private static PlaylistDAO playlistDAO;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Set fragment layout view
		final View layout = inflater.inflate(R.layout.fragment_playlist,
				container, false);

		setHasOptionsMenu(true);

		activity = (AbstractVoltActivity) getActivity();

		playlistView = (DragSortListView) layout.findViewById(R.id.songList);

		imgNew = (ImageView) layout.findViewById(R.id.imgNew);
		imgRename = (ImageView) layout.findViewById(R.id.imgRename);
		imgDelete = (ImageView) layout.findViewById(R.id.imgDelete);
		playlistSpinner = (Spinner) layout.findViewById(R.id.playlistSpinner);

		// initPlaylists calls refresh and refreshSpinner, so it must run after playlistView and
		// playlistSpinner are found.
		initPlaylists();
		initListeners();

		System.out.println(">>> [PlaylistFragment] onCreateView...");
		System.out.println(">>> Objects: " + playlistView + activity
				+ playlistSpinner);

		// Runs after initPlaylists, so getPlaylists() is already filled when setCurrentPlaylist
		// looks up the spinner index.
		if (savedInstanceState != null) {
			Log.v("org.fenbelix",
					">>>>>>>>>>>>> PlaylistFragment savedInstanceState! Getting current playlist...");
			PlaylistDTO playlist = (PlaylistDTO) savedInstanceState
					.getSerializable("playlist");

			setCurrentPlaylist(playlist);
		}

		return layout;
	}

	/**
	 * If the DAO has no playlists, a "Current" playlist is saved and then read back by title, so
	 * the list holds the stored copy. Otherwise the DAO list is used as-is and its first entry
	 * becomes current. After that, loadCurrentPlaylist may swap currentPlaylist for the copy kept
	 * in preferences.
	 */
	public void initPlaylists() {

		List<PlaylistDTO> existing = getPlaylistDAO().findAllDTO();

		if (playlists == null) {
			playlists = new ArrayList<PlaylistDTO>();
		}

		if (existing == null || existing.isEmpty()) {
			getPlaylistDAO().saveDTO(new PlaylistDTO("Current"));
			currentPlaylist = getPlaylistDAO().findDTOByTitle("Current");

			playlists.clear();
			playlists.add(currentPlaylist);
		} else {
			// Replaces the list reference; refreshSpinner reads the field, so the spinner shows
			// the new list.
			playlists = existing;
			currentPlaylist = playlists.iterator().next();
		}
		
		// Overwrites currentPlaylist only when parsing succeeds, and then with a new object that
		// is not an element of playlists.
		loadCurrentPlaylist();

		refresh();
		refreshSpinner();
	}

	private void initListeners() {

		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {

				Song song = (Song) parent.getItemAtPosition(position);

				PlayerActivity.instance().getPlayerFragment().playSong(song);

				refresh();

			}

		});

		registerForContextMenu(playlistView);

		playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View arg1,
					int position, long arg3) {

				selectedSong = (Song) listView.getItemAtPosition(position);
				
				playlistView.showContextMenu();
				
				// Returning true consumes the long press, so the song is recorded before the
				// context menu opens.
				return true;
			}

		});

		playlistView.setDropListener(new DragSortListView.DropListener() {

			@Override
			  public void drop(int from, int to) {
				// Moves the item from index from to index to in the adapter; a reorder of
				// "Current" is not written to the DAO here.
				Song item = songsAdapter.getItem(from);

				songsAdapter.notifyDataSetChanged();
				songsAdapter.remove(item);
				songsAdapter.insert(item, to);
				
				if (!currentPlaylist.getTitle().equals("Current")) {
					
					new AsyncTask<Void, Void, Void>() {
						
						@Override
						protected Void doInBackground(Void... arg0) {
							getPlaylistDAO().saveDTO(currentPlaylist);
							return null;
						}
					}.execute();
				}
				
			  }
			  
		});

		playlistView.setRemoveListener(new DragSortListView.RemoveListener() {
			
			@Override
			public void remove(int which) {
				
				songsAdapter.remove(songsAdapter.getItem(which));
				
			}
		});
		
		playlistView.setDragScrollProfile(new DragSortListView.DragScrollProfile() {
		
			@Override
			public float getSpeed(float w, long t) {
				// At the far edge (w above 0.8) the speed is the song count divided by 0.001, so
				// 50 songs give 50000; below that it is linear, so w = 0.5 gives 5.
				if (w > 0.8f) {
					// Traverse all views in a millisecond
					return ((float) songsAdapter.getCount()) / 0.001f;
				} else {
					return 10.0f * w;
				}
			}
		});
		
		imgDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Passing true makes the dialog delete a named playlist rather than clear it.
				showClearPlaylistDialog(true);

			}

		});

		imgNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				createNewPlaylist();

			}

		});

		imgRename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// "Current" is never renamed.
				if (currentPlaylist != null && !currentPlaylist.getTitle().equals("Current")) {
					showRenamePlaylistDialog(getCurrentPlaylist());
				}
			}

		});

		playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int pos, long arg3) {
				// Also fires when setSelection is called in code, so a programmatic selection
				// replaces currentPlaylist and rebuilds the list.
				PlaylistDTO playlist = (PlaylistDTO) parent.getItemAtPosition(pos);

				currentPlaylist = playlist;
				
				if (pos != 0) {
					String deleteMsg = "Playlist: " + playlist.getTitle();
				}

				refresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		
		playlistSpinner.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
										   int position, long arg3) {

				PlaylistDTO dto = (PlaylistDTO) adapterView.getItemAtPosition(position);

				// As with the rename button, "Current" is not renamed.
				if (!dto.getTitle().equals("Current"))
					showRenamePlaylistDialog(dto);

				// Returning false leaves the long press unconsumed.
				return false;
			}
			
		});
	}

	/**
	 * Falls back to a DAO lookup by title, which can still return null if no such record exists.
	 */
	public PlaylistDTO getCurrentPlaylist() {

		if (currentPlaylist == null) {
			currentPlaylist = getPlaylistDAO().findDTOByTitle("Current");
		}

		return currentPlaylist;
	}

	/**
	 * For "Current", the object at list index 0 is kept and the incoming songs are copied into it;
	 * it is saved only when PlaylistDTO.equals says the two differ. Any other playlist simply
	 * becomes current. The spinner then selects the first equal entry, or stays put if none
	 * matches. A null argument changes nothing.
	 */
	public void setCurrentPlaylist(PlaylistDTO playlist) {

		if (playlist != null) {

			if (playlist.getTitle().equals("Current")) {

				currentPlaylist = getPlaylists().get(0);

				if (!playlist.equals(currentPlaylist)) {

					// The songs are cleared before addAll, so the copy replaces the list rather
					// than appending to it.
					currentPlaylist.getSongs().clear();
					currentPlaylist.getSongs().addAll(playlist.getSongs());

					new SavePlaylistTask(this).execute(currentPlaylist);
				}

			} else {
				currentPlaylist = playlist;
			}

			for (int i = 0; i < getPlaylists().size(); i++) {

				if (getPlaylists().get(i).equals(currentPlaylist)) {
					playlistSpinner.setSelection(i);
					break;
				}
			}

			refresh();
		}
	}
	
	/**
	 * An empty or missing "playlist" preference makes the JSONObject constructor throw; the
	 * exception is logged and currentPlaylist is left unchanged. A failure on any song discards
	 * the whole result, because currentPlaylist is set only after the loop finishes.
	 */
	public void loadCurrentPlaylist() {
	
		String jsonPlaylistString = PreferenceManager
				.getDefaultSharedPreferences(activity).getString("playlist",
						"");

		PlaylistDTO playlist = new PlaylistDTO();

		try {
			JSONObject jsonPlaylist = new JSONObject(jsonPlaylistString);
			String playlistTitle = jsonPlaylist.getString("title");

			List<Song> songs = new ArrayList<Song>();

			JSONArray array = jsonPlaylist.getJSONArray("songs");

			for (int i = 0; i < array.length(); i++) {
				// saveCurrentPlaylist stores each song as a JSON string, with derived properties
				// such as streamingSong that are not read back
				String json = array.getString(i);
				Song song = new ObjectMapper()
						.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
						.readValue(json, Song.class);

				songs.add(song);
			}

			playlist.setTitle(playlistTitle);
			playlist.setSongs(songs);

			currentPlaylist = playlist;

		} catch (Exception e) {
			Log.v("org.fenbelix", "[PlaylistFragment][loadCurrentPlaylist] Error deserializing object. " + e.getMessage());
		}
	}

	/**
	 * Writes the title and an array of Jackson-serialized song strings, indented by 4. If
	 * serialization throws, putString is never reached, so the commit leaves the stored value as
	 * it was.
	 */
	public void saveCurrentPlaylist() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(PlayerActivity.instance());

		SharedPreferences.Editor editor = prefs.edit();

		JSONArray songsArray = new JSONArray();

		JSONObject jsonPlaylist = new JSONObject();

		try {
			jsonPlaylist.put("title", currentPlaylist.getTitle());

			for (Song song : currentPlaylist.getSongs()) {
				songsArray.put(new ObjectMapper().writeValueAsString(song));
			}

			jsonPlaylist.put("songs", songsArray);
			editor.putString("playlist", jsonPlaylist.toString(4));

		} catch (Exception e) {
			Log.v("org.fenbelix", "[PlaylistFragment][saveCurrentPlaylist] Error serializing object. " + e.getMessage());
		}

		editor.commit();
	}

	/**
	 * Rebuilds the list from the DAO whenever it is null or empty.
	 */
	private List<PlaylistDTO> getPlaylists() {

		if (playlists == null || playlists.isEmpty()) {
			initPlaylists();
		}

		return playlists;
	}

	public void enqueue(final Song song) {

		if (currentPlaylist == null) {
			currentPlaylist = getPlaylistDAO().findDTOByTitle("Current");
		}

		enqueue(song, currentPlaylist);
	}

	/**
	 * The song stays in the in-memory list even when it is not saved. For example, the 101st song
	 * added to "Current" shows a toast instead of starting a save.
	 */
	public void enqueue(final Song song, final PlaylistDTO playlist) {

		if (playlist != null) {

			if (playlist.getSongs() == null) {
				playlist.setSongs(new ArrayList<Song>());
			}

			playlist.getSongs().add(song);

			if (playlist.getTitle().equals("Current")
					&& playlist.getSongs().size() > 100) {

				Toast.makeText(PlayerActivity.instance(),
						"Create a playlist to save more than 100 songs.",
						Toast.LENGTH_LONG).show();

			} else {
				new SavePlaylistTask(this).execute(playlist);
			}
		}
	}

	/**
	 * For "Current" this only refreshes the view without saving; any other playlist is saved
	 * through the task.
	 */
	public void enqueue(final List<Song> songs) {

		getCurrentPlaylist().getSongs().addAll(songs);

		if (currentPlaylist.getTitle().equals("Current")) {
			refresh();
		} else if (currentPlaylist.getTitle().equals("Current")
				&& currentPlaylist.getSongs().size() > 100) {

			Toast.makeText(PlayerActivity.instance(),
					"Create a playlist to save more than 100 songs.",
					Toast.LENGTH_LONG).show();

		} else {
			new SavePlaylistTask(this).execute(currentPlaylist);
		}
	}

	/**
	 * When no playlist is current, an in-memory "Current" is created and the song is not removed.
	 */
	public void removeSong(Song song) {

		if (song != null) {

			if (currentPlaylist == null) {
				currentPlaylist = new PlaylistDTO("Current");
			} else {
				removeSong(song, currentPlaylist);
			}
		}
	}

	/**
	 * Removes only the first equal song, then saves unless the playlist is "Current" and still
	 * holds more than 100 songs.
	 */
	public void removeSong(Song song, PlaylistDTO playlist) {

		if (song != null && playlist != null && playlist.getSongs().size() != 0) {

			Iterator<Song> it = playlist.getSongs().iterator();

			while (it.hasNext()) {
				Song currentSong = it.next();
				if (currentSong.equals(song)) {
					it.remove();
					break;
				}
			}

			if (playlist.getTitle().equals("Current")
					&& playlist.getSongs().size() > 100) {
				// A "Current" playlist above 100 songs is not saved
			} else {
				new SavePlaylistTask(this).execute(playlist);
			}
		}
	}

	/**
	 * Scans the whole list, so with duplicates the last match wins. The first position or an
	 * unknown song gives null, and shuffle is not used. For example, in [A,B,C], C gives B.
	 */
	public Song getPreviousSong(Song song, final boolean shuffle) {

		Song previousSong = null;

		if (currentPlaylist != null && currentPlaylist.getSongs() != null) {

			for (int i = 0; i < currentPlaylist.getSongs().size(); i++) {

				if (currentPlaylist.getSongs().get(i).equals(song)) {

					if (i == 0) {
						break;
					}

					previousSong = currentPlaylist.getSongs().get(i - 1);
				}
			}
		}

		return previousSong;
	}

	/**
	 * Shuffle draws random indexes until it gets a different object. Otherwise a null song gives
	 * the first song, and a match at the last index stops the scan. For example, in [A,B,A], A
	 * gives B at index 0, and then the final A breaks the loop, so B is kept.
	 */
	public Song getNextSong(Song song, final boolean shuffle) {

		Song nextSong = null;

		if (currentPlaylist != null && currentPlaylist.getSongs() != null
				&& !currentPlaylist.getSongs().isEmpty()) {

			if (shuffle) {
				nextSong = song;
				// Songs are compared by reference here, not by equals(), so an equal but distinct
				// object can be picked again. A one-song list has no other song to draw.
				while (nextSong == song && currentPlaylist.getSongs().size() > 1) {
					int index = new Random().nextInt(currentPlaylist.getSongs()
							.size());
					nextSong = currentPlaylist.getSongs().get(index);
				}

			} else {

				if (song == null) {
					nextSong = currentPlaylist.getSongs().iterator().next();
				} else {
					for (int i = 0; i < currentPlaylist.getSongs().size(); i++) {

						if (currentPlaylist.getSongs().get(i).equals(song)) {
							if (i == currentPlaylist.getSongs().size() - 1) {
								break;
							}

							nextSong = currentPlaylist.getSongs().get(i + 1);
						}
					}
				}
			}
		}

		return nextSong;
	}

	/**
	 * A new adapter wraps the playlist's own song list; a null playlist shows an empty list.
	 */
	public void refresh() {

		List<Song> songs;

		if (currentPlaylist == null) {
			songs = new ArrayList<Song>();
		} else {
			songs = currentPlaylist.getSongs();
		}
		
		
		Log.v("org.fenbelix", "[PlaylistFragment][refresh] "
				+ (currentPlaylist == null ? null : currentPlaylist.getTitle()));

		songsAdapter = new SongAdapter(activity,
				R.layout.listview_row_playlist, songs);

		playlistView.setAdapter(songsAdapter);
	}

	public void refreshSpinner() {

		PlaylistSpinnerAdapter spinnerAdapter = new PlaylistSpinnerAdapter(
				activity, R.layout.spinner_playlist_item, playlists);

		playlistSpinner.setAdapter(spinnerAdapter);
	}

	/**
	 * The new playlist is added to the list first, so setCurrentPlaylist's index search can find
	 * it.
	 */
	private void createNewPlaylist() {

		PlaylistDTO playlist = new PlaylistDTO("Untitled");
		playlists.add(playlist);

		setCurrentPlaylist(playlist);

		new SavePlaylistTask(this).execute(playlist);

	}

	/**
	 * The old record is removed before the title changes, and the DTO is then saved under the new
	 * name; an empty name is accepted.
	 */
	private void showRenamePlaylistDialog(final PlaylistDTO dto) {

		Toast.makeText(activity, "Playlist " + dto.getTitle(),
				Toast.LENGTH_LONG).show();
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Rename Playlist");
		dialog.setMessage(dto.getTitle());
		dialog.setCancelable(true);

		final EditText txtName = new EditText(getActivity());

		dialog.setView(txtName);

		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				String name = txtName.getText().toString();

				playlistDAO.removeDTO(dto);
				
				dto.setTitle(name);
				
				new SavePlaylistTask(PlaylistFragment.this).execute(dto);

			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

			}
		});

		dialog.setNegativeButton("Cancel", null);
		dialog.show();
	}

	/**
	 * "Current" is cleared and saved on a background task. Any other playlist is either deleted
	 * through the DAO, with the selection returning to the "Current" entry, or cleared and saved
	 * synchronously.
	 */
	private void showClearPlaylistDialog(final boolean deletePlaylist) {

		if (currentPlaylist != null) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle("Remove Playlist");

			dialog.setMessage("Are you sure you want to "
					+ (deletePlaylist ? "delete" : "clear") + " the playlist '"
					+ currentPlaylist.getTitle() + "'?");

			dialog.setCancelable(true);

			dialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (currentPlaylist.getTitle().equals("Current")) {

								// clear current playlist
								currentPlaylist.getSongs().clear();
								new SavePlaylistTask(PlaylistFragment.this)
										.execute(currentPlaylist);

								refresh();

							} else {

								if (deletePlaylist) {

									getPlaylistDAO().removeDTO(currentPlaylist);

									playlistSpinner.setSelection(0);
									for (PlaylistDTO p : playlists) {
										if (p.getTitle().equals("Current")) {
											setCurrentPlaylist(p);
										}
									}

								} else {
									currentPlaylist.getSongs().clear();
									getPlaylistDAO().saveDTO(currentPlaylist);
								}
								
								// Reloads from the DAO so the list and spinner drop the deleted
								// playlist.
								initPlaylists();
							}
						}
					});

			dialog.setNegativeButton("No", null);
			dialog.show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// The item takes the view's id, but onContextItemSelected matches it by its title.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Remove");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		if (item.getTitle().equals("Remove")) {
			if (selectedSong != null) {
				removeSong(selectedSong);
			}
		}
		
		// Returning false does not mark the menu selection as consumed.
		return false;
	}
	
	public void loadPlaylists() {
	}
	
	/**
	 * Fetched from the ServiceLocator on first use and then cached in the static field.
	 */
	private PlaylistDAO getPlaylistDAO() {
		
		if (playlistDAO == null) {
			playlistDAO = ServiceLocator.instance().getPlaylistDAO();
		}
		
		return playlistDAO;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored as a Serializable under "playlist" and read back in onCreateView.
		outState.putSerializable("playlist", currentPlaylist);
	}
}
