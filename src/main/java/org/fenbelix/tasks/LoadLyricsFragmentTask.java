/*
 * Finds lyrics for a song and shows them. In the background it keeps the song's own lyrics if it
 * has any; otherwise it searches VoltClient with a string built from artist, album and title, and
 * refetches a single match by server id to fill in its lyrics. onPostExecute branches on the
 * number of results: none shows a toast, one is merged into the song DAO and shown through
 * setSong, and several open a picker dialog. A choice in that dialog starts
 * LoadLyricsBySongIdTask.
 */
package org.fenbelix.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.adapters.SongAdapter;
import org.fenbelix.client.VoltClient;
import org.fenbelix.comparators.SongComparator;
import org.fenbelix.dao.SongDAO;
import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.fragments.LyricsFragment;
import org.fenbelix.fragments.PlayerFragment;

public class LoadLyricsFragmentTask extends AsyncTask<Song, Void, List<Song>> {

	private PlayerActivity activity;

	public LoadLyricsFragmentTask(PlayerActivity activity) {
		this.activity = activity;
	}

	protected List<Song> doInBackground(Song... songs) {
		// Only the first song passed to execute is used.
		Song song = songs[0];

		List<Song> songsWithLyrics = null;

		// Lyrics already on the song skip the network and produce a one-element list, which
		// onPostExecute handles like a single search match.
		if(song.getLyrics() != null && song.getLyrics().length() > 0) {
			songsWithLyrics = new ArrayList<Song>();
			songsWithLyrics.add(song);
		}
		else {
			songsWithLyrics = fetchSongLyrics(song);
			// With exactly one match, that song is fetched again by server id and its lyrics
			// copied onto the match; a failed fetch leaves the match as the search gave it.
			if(songsWithLyrics.size() == 1) {
				Song songWithLyrics = songsWithLyrics.iterator().next();
				song = new VoltClient().getSong(songWithLyrics.getServerId());
				if(song != null) songWithLyrics.setLyrics(song.getLyrics());
			}
		}

		return songsWithLyrics;
	}

	@Override
	protected void onPostExecute(List<Song> songs) {
		activity.closeLoadingDialog();
		activity.getPlayerFragment();
		// The loading label is reached through PlayerFragment's static getter and cleared.
		PlayerFragment.getTxtLoading().setText("");
		if(songs != null) {
			// An empty list means the search found nothing or failed, because fetchSongLyrics
			// turns a null reply into an empty list.
			if(songs.size() == 0) {
				Toast.makeText(activity, "The lyrics could not be found :(", Toast.LENGTH_SHORT).show();
			}
			else if (songs.size() == 1) {
				Song song = songs.iterator().next();
				
				if(song != null && song.getLyrics() != null && song.getLyrics().length() > 0) {
					SongDAO dao = ServiceLocator.instance().getSongDAO();
					song.setLyrics(song.getLyrics());
					dao.merge(song);
				}

				setSong(song);
			}
			else if (songs.size() > 1) {
				// Several matches need a choice from the user.
				openDialog(activity, songs);
			}
		}
	}


	/**
	 * Inflates the match layout into an AlertDialog, sorts the matches with SongComparator and
	 * lists them. A tap starts LoadLyricsBySongIdTask with the chosen song's server id and
	 * dismisses the dialog. The dialog is created before the listener is set so the listener can
	 * refer to it.
	 */
	private void openDialog(final PlayerActivity activity, List<Song> songs) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_lyrics_matches,
		                               (ViewGroup) activity.findViewById(R.layout.fragment_lyrics));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		
		ListView list = (ListView) layout.findViewById(R.id.list);
		
		Collections.sort(songs, new SongComparator());
		SongAdapter adapter = new SongAdapter(activity, R.layout.listview_row_songs, songs);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Song selectedSong = (Song) parent.getItemAtPosition(position);
				LoadLyricsBySongIdTask task = new LoadLyricsBySongIdTask(activity);
				task.execute(selectedSong.getServerId());
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	
	/**
	 * Shows a toast when the song or its lyrics are null or empty. Otherwise it merges the song
	 * into the DAO, passes it to the lyrics fragment and selects navigation item 6, the same steps
	 * LoadLyricsBySongIdTask takes.
	 */
	public void setSong(Song song) {
		if(song == null || song.getLyrics() == null || song.getLyrics().length() == 0) {
			Toast.makeText(activity, "The lyrics could not be found :(", Toast.LENGTH_SHORT).show();
		}
		else {
			
			if(song != null && song.getLyrics() != null && song.getLyrics().length() > 0) {
				SongDAO dao = ServiceLocator.instance().getSongDAO();
				song.setLyrics(song.getLyrics());
				dao.merge(song);
			}
			
			LyricsFragment lyricsFragment = activity.getLyricsFragment();
			lyricsFragment.setSong(song);
			activity.getSupportActionBar().setSelectedNavigationItem(6);
		}
	}

	
	/**
	 * Builds the search string from whichever of artist name and album title are non-empty, then
	 * queries VoltClient.findSongs. A null reply becomes an empty list so callers can check its
	 * size without a null test.
	 */
	private List<Song> fetchSongLyrics(Song song) {
		
		boolean hasArtist = song.getArtist() != null && song.getArtist().getName() != null && song.getArtist().getName().length() > 0;
		boolean hasAlbum = song.getAlbum() != null && song.getAlbum().getTitle() != null && song.getAlbum().getTitle().length() > 0;
		
		// Strips exactly two leading digits, such as a track number: "07 Intro" becomes " Intro"
		// with its leading space kept, while "7 Intro" is unchanged.
		String songTitle = song.getTitle().replaceAll("^[0-9]{2}", "");
		
		String searchString;
		// With artist "A", album "B" and title "C" the string is "A/B/C"; with only the artist it
		// is "A/C".
		if(hasArtist && hasAlbum) { // artist and album are both set
			searchString = song.getArtist().getName() + "/" + song.getAlbum().getTitle() + "/" + songTitle;
		} else if (hasArtist && !hasAlbum) { // only artist is set
			searchString = song.getArtist().getName() + "/" + songTitle;
		} else if(hasAlbum && !hasArtist) { // only album is set
			// An album without an artist is joined with a space instead of a slash, giving "B C".
			searchString = song.getAlbum().getTitle() + " " + songTitle;
		} else {
			searchString = songTitle;
		}
		
		List<Song> songs = new VoltClient().findSongs(searchString);
		if(songs == null) { songs = new ArrayList<Song>(); }
		
		return songs;
	}

}
