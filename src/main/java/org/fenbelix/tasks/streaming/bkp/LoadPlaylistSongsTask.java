/*
 * Derives the distinct artists and albums of a song list and pushes them, together with the songs
 * themselves, into the streaming activity's three fragments. It then switches the action bar's
 * navigation. doInBackground produces the list; onPostExecute does the fan-out on the UI thread.
 */
package org.fenbelix.tasks.streaming.bkp;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;

public class LoadPlaylistSongsTask extends AsyncTask<Playlist, Void, List<Song>> {

	private StreamingActivity activity;
	
	public LoadPlaylistSongsTask(StreamingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Song> doInBackground(Playlist ... params) {
		Playlist item = params[0];
		
		List<Song> res = null;
		if(item == null)
			res = new ArrayList<Song>();
				
		return res;
	}

	@Override
	protected void onPostExecute(List<Song> result) {
		// Nothing is updated for a null or empty list, so the fragments keep their data.
		if(result == null || result.size() == 0) return;
		
		// The HashSet drops duplicates, so ten songs by two artists give two entries, in hash
		// order rather than song order.
		Set<Artist> uniqueArtists = new HashSet<Artist>();
		for(Song s : result) {
			uniqueArtists.add(s.getArtist());
		}
		List<Artist> artists = new ArrayList<Artist>(uniqueArtists);
		activity.getArtistsFragment().setArtists(artists);
        
        // Albums are deduplicated the same way, through Album's hashCode and equals.
        Set<Album> uniqueAlbums = new HashSet<Album>();
        for(Song s : result) {
        	uniqueAlbums.add(s.getAlbum());
        }
        List<Album> albums = new ArrayList<Album>(uniqueAlbums);
        activity.getAlbumsFragment().setAlbums(albums);

        activity.getSongsFragment().setSongList(result);
        
        // Navigation item 1 is selected only after all three fragments have their data.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
	}
}
