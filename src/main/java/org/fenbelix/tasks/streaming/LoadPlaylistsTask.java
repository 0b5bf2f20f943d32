/*
 * Fetches the list of playlists from the server in the background, sorts it by title on the UI
 * thread, and publishes it to StreamingMediaHolder and the streaming playlist fragment; a null or
 * empty result leaves both untouched.
 */
package org.fenbelix.tasks.streaming;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Playlist;
import org.fenbelix.util.StreamingMediaHolder;

public class LoadPlaylistsTask extends AsyncTask<Void, Void, List<Playlist>> {

	private StreamingActivity activity;

	public LoadPlaylistsTask(StreamingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Playlist> doInBackground(Void... params) {
		VoltClient client = new VoltClient();
		return client.getPlaylists();
	}

	@Override
	protected void onPostExecute(List<Playlist> playlists) {
		if (playlists != null && playlists.size() != 0) {
			// Sorts in place with the case-sensitive String.compareTo; an entry with a null title
			// compares equal to every other entry.
			Collections.sort(playlists, new Comparator<Playlist>() {
				@Override
				public int compare(Playlist o1, Playlist o2) {
					if (o1 != null && o1.getTitle() != null && o2 != null && o2.getTitle() != null) {
						return o1.getTitle().compareTo(o2.getTitle());
					} else {
						return 0;
					}
				}
			});
			StreamingMediaHolder.instance().setPlaylists(playlists);
			activity.getStreamingPlaylistFragment().setPlaylists(playlists);
		}
	}
}
