/*
 * Fetches all songs of an artist in the background and appends them to the player's playlist. Each
 * song's stream path is built from the streaming host stored in the player activity's private
 * preferences. onPostExecute enqueues a non-empty list and shows a toast with the number of songs.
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
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.fragments.PlaylistFragment;

public class EnqueueArtistSongsTask extends AsyncTask<Artist, Void, List<Song>> {

	private StreamingActivity activity;

	public EnqueueArtistSongsTask(StreamingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Song> doInBackground(Artist... artists) {
		VoltClient client = new VoltClient();
		List<Song> songs = client.getArtistSongs(artists[0].getName());

		// Set server and port for stream context
		SharedPreferences settings = PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE);
		// The host is read from the player activity's private preferences under
		// "server.streaming", with a fixed default when the key is unset.
		String streamingServer = settings.getString("server.streaming", "192.168.1.2");

		if (songs != null && !songs.isEmpty()) {
			// Get Streams
			for (Song song : songs) {
				song.setPath("http://" + streamingServer + "/lyricist/svc/stream/" + song.getServerId());
			}
		} else {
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
		// Without a playlist fragment in the player, the songs are dropped and no toast is shown.
		if (fragment != null) {
			fragment.enqueue(songs);
			Toast toast = Toast.makeText(activity, "Songs enqueued! (" + songs.size() + " songs)", 2);
			toast.show();
		}
	}
}
