/*
 * Chooses the songs a songs fragment shows. With both album and artist set it uses the album's
 * songs; with only the artist it uses all of that artist's songs; otherwise it uses every song
 * from MediaHolder. The list is posted to the fragment from doInBackground through
 * PlayerActivity's UI thread, so onPostExecute adds nothing.
 */
package org.fenbelix.tasks;

import android.os.AsyncTask;

import java.util.List;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.fragments.SongsFragment;
import org.fenbelix.util.MediaHolder;

public class LoadSongsFragmentTask extends AsyncTask<Void, Void, Void> {

	private SongsFragment songsFragment;
	/**
	 * Held in a field so the posted Runnable can read the list chosen in doInBackground.
	 */
	private List<Song> songList;
	
	public LoadSongsFragmentTask(SongsFragment songsFragment) {
		this.songsFragment = songsFragment;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		Artist artist = songsFragment.getArtist();
		Album album = songsFragment.getAlbum();
		
		// Id 0 is the "All" album that LoadAlbumsFragmentTask adds. Clearing it falls through to
		// all of the artist's songs.
		if(album != null && album.getId() != null && album.getId().equals(0L)) { // wildcard
			album = null;
		}
		
		if(album != null && artist != null) {
			songList = MediaHolder.instance().getAlbumSongs(album);
		} else if(artist != null) {
			songList = MediaHolder.instance().getAllArtistSongs(artist);
		}
		
		// This also covers a MediaHolder query that returned null.
		if(songList == null) {
			songList = MediaHolder.instance().getSongs();
		}

		PlayerActivity.instance().runOnUiThread(  
			    new Runnable() {  
			        @Override  
			        public void run() {  
						songsFragment.setSongs(songList);
			    } 
		});
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	
}
