/*
 * Fetches songs from the server in the background, then gives a non-empty list to the songs
 * fragment. The source is chosen in order: the passed album, else the fragment's selected artist,
 * else every song.
 */
package org.fenbelix.tasks.streaming.bkp;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;

public class LoadSongsTask extends AsyncTask<Album, Void, List<Song>> {

	private StreamingActivity activity;
	
	public LoadSongsTask(StreamingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected List<Song> doInBackground(Album ... params) {
		Album albumToLoad = params[0];
		// The selected artist is read from the fragment on the background thread.
		Artist selArtist = activity.getSongsFragment().getArtist();
		
		List<Song> res = null;
		// An album without a server id is skipped, and the artist or full list is used instead.
		if(albumToLoad != null && albumToLoad.getServerId() != null) {
			res = new VoltClient().getAlbumSongs(albumToLoad.getServerId());
		} else
			if(selArtist != null) {
				res = new VoltClient().getArtistSongs(selArtist.getName());
			} else
				res = new VoltClient().getSongs();
		// Point every song at its streaming URL on the server
		if(res != null && !res.isEmpty()) {
			// For server id "42" the path becomes the root URL followed by "/browser/songs/42".
			for(Song song : res) 
				song.setPath(VoltClient.getRootURL() + "/browser/songs/" + song.getServerId());
		} else
			res = new ArrayList<Song>();
		
		return res;
	}

	@Override
	protected void onPostExecute(List<Song> result) {
		if(result != null && result.size() != 0) {
			activity.getSongsFragment().setSongList(result);
		}
	}
}
