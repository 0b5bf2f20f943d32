/*
 * Builds the album list for an albums fragment. In the background it reads the fragment's artist,
 * fetches that artist's albums from the shared MediaHolder, sorts them with AlbumComparator and
 * puts a synthetic "All" entry with id 0 in front. onPostExecute hands the finished list to the
 * fragment through PlayerActivity's UI thread.
 */
package org.fenbelix.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.comparators.AlbumComparator;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.fragments.AlbumsFragment;
import org.fenbelix.util.MediaHolder;

public class LoadAlbumsFragmentTask extends AsyncTask<Void, Void, List<Album>> {

	private AlbumsFragment albumsFragment;
	
	public LoadAlbumsFragmentTask(AlbumsFragment albumsFragment){
		this.albumsFragment = albumsFragment;
	}
	
	/*
	 *(non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected List<Album> doInBackground(Void... params) {
		Artist artist = albumsFragment.getArtist();

		List<Album> artistAlbums = MediaHolder.instance().getArtistAlbums(artist);
		
		// The label counts the artist's albums, so 3 albums gives "All (3 Albums)". Id 0 is the
		// wildcard mark that LoadSongsFragmentTask reads as "no album filter".
		Album wildcardAlbum = new Album(artist, "All (" + artistAlbums.size() + " Albums)");
		wildcardAlbum.setId(0L);
		
		// The returned list is sorted in place before the wildcard is prepended, so the wildcard
		// always stays at index 0.
		Collections.sort(artistAlbums, new AlbumComparator());
		
		List<Album> modifiedAlbums = new ArrayList<Album>();
		modifiedAlbums.add(wildcardAlbum);
		modifiedAlbums.addAll(artistAlbums);
		
		return modifiedAlbums;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final List<Album> list) {
		PlayerActivity.instance().runOnUiThread(  
			    new Runnable() {  
			        @Override  
			        public void run() {  
						albumsFragment.setAlbums(list);
			    } 
		});
	}
}
