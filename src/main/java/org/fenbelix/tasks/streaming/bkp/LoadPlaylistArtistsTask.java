/*
 * Fetches the artists of one playlist, or all artists when the playlist is null, off the UI
 * thread. A non-empty result goes unchanged to the given activity's artists fragment, with no
 * summary entry added.
 */
package org.fenbelix.tasks.streaming.bkp;

import android.os.AsyncTask;

import java.util.List;

import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;

public class LoadPlaylistArtistsTask extends AsyncTask<Playlist, Void, List<Artist>> {

	private StreamingActivity activity;
	
	public LoadPlaylistArtistsTask(StreamingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected List<Artist> doInBackground(Playlist ... params) {
		// execute must receive at least one argument; an empty array would throw here.
		Playlist playlist = params[0];
		
		List<Artist> res;
		if(playlist == null)
			res = new VoltClient().getArtists(null);
		else
			res = new VoltClient().getPlaylistArtists(playlist);
		
		return res;
	}

	@Override
	protected void onPostExecute(List<Artist> result) {
		// A null or empty result leaves the fragment's current list as it was.
		if(result != null && result.size() != 0) {
			activity.getArtistsFragment().setArtists(result);
		}
	}
}
