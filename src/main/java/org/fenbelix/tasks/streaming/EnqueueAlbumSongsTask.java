/*
 * Fetches an album's songs in the background and appends them to the player's playlist. Songs are
 * looked up by the album's server id when it has one, and otherwise by artist name and album
 * title. Each song is given a stream URL before the list is returned. onPostExecute enqueues a
 * non-empty result into the player's playlist fragment and shows a toast with the count.
 */
package org.fenbelix.tasks.streaming;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Song;
import org.fenbelix.fragments.PlaylistFragment;

public class EnqueueAlbumSongsTask extends AsyncTask<Album, Void, List<Song>> {

	private StreamingActivity activity;

	public EnqueueAlbumSongsTask(StreamingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Song> doInBackground(Album... albums) {
		List<Song> songs = null;
		// A null argument array or a null first album gives an empty list, which onPostExecute
		// ignores.
		if (albums == null || albums[0] == null) {
			return new ArrayList<Song>();
		}
		Album album = albums[0];
		if (album.getServerId() != null) {
			VoltClient client = new VoltClient();
			songs = client.getAlbumSongs(album.getServerId());
		} else {
			String artist;
			// When the album carries no artist, the name comes from the artist currently selected
			// in the streaming albums fragment.
			if (album.getArtist() == null) {
				artist = StreamingActivity.instance().getAlbumsFragment().getArtist().getName();
			} else {
				artist = album.getArtist().getName();
			}
			VoltClient client = new VoltClient();
			songs = client.getAlbumSongs(artist, album.getTitle());
		}
		// Set server and port for stream context
		SharedPreferences settings = PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE);
		String streamingServer = settings.getString("server.streaming", "192.168.1.2");

		if (songs != null && !songs.isEmpty()) {
			// Get Streams
			for (Song song : songs) {
				// Each song streams from the server root's browser endpoint keyed by its server
				// id; server id 42 gives root + "/browser/stream?id=42".
				song.setPath(VoltClient.getRootURL() + "/browser/stream" + "?id=" + song.getServerId());
			}
		} else {
			// A null or empty server result becomes an empty list, so onPostExecute never receives
			// null from this path.
			songs = new ArrayList<Song>();
		}
		return songs;
	}

	@Override
	protected void onPostExecute(List<Song> songs) {
		if (songs == null || songs.size() == 0) {
			return;
		}

		PlaylistFragment fragment = PlayerActivity.instance().getPlaylistFragment();
		// Without a playlist fragment in the player, nothing is enqueued and no toast is shown.
		if (fragment != null) {
			fragment.enqueue(songs);
			Toast toast = Toast.makeText(activity, "Album enqueued! (" + songs.size() + " songs)", 2);
			toast.show();
		}
	}
}
