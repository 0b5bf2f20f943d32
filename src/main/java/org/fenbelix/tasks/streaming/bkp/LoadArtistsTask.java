/*
 * Loads artists from the server on a background thread and hands them, headed by a summary entry,
 * to the streaming activity's artists fragment. doInBackground picks the server call by whether a
 * playlist was passed; onPostExecute runs on the UI thread and builds the displayed list.
 */
package org.fenbelix.tasks.streaming.bkp;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;

public class LoadArtistsTask extends AsyncTask<Playlist, Void, List<Artist>> {

	private Activity activity;
	private ListView artistList;
	
	public LoadArtistsTask(Activity activity, ListView artistList) {
		this.activity = activity;
		this.artistList = artistList;
	}
	
	@Override
	protected List<Artist> doInBackground(Playlist ... params) {
		List<Artist> res;
		// With no argument every artist is fetched; otherwise only the artists of the first
		// playlist passed.
		if(params == null || params.length == 0) {
			res = new VoltClient().getArtists(null);
		} else 
			res = new VoltClient().getPlaylistArtists(params[0]);
		
		return res;
	}

	@Override
	protected void onPostExecute(List<Artist> resultArtists) {
		if(resultArtists != null && resultArtists.size() != 0) {
			
			List<Artist> artists = new ArrayList<Artist>();
			// The first entry counts the results: three artists give "( All - 3 artists) ", one
			// gives "( All - 1 artist) ".
			Artist wildcardArtist = new Artist("( All - "+resultArtists.size() + 
					(resultArtists.size() == 1 ? " artist" : " artists") + ") ");
			artists.add(wildcardArtist);
			artists.addAll(resultArtists);
			
			StreamingActivity.instance().getArtistsFragment().setArtists(artists);
		}
	}
}
