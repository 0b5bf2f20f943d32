/*
 * Loads the albums of one artist within a playlist and fills the streaming albums fragment. The
 * artist is stored in StreamingMediaHolder before the query, and the "( All )" artist is sent as a
 * null filter. onPostExecute adds an "( All )" album and sorts the list by title. It then stores
 * the list in the holder and points the songs and albums fragments at that artist.
 */
package org.fenbelix.tasks.streaming;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.util.StreamingMediaHolder;

public class LoadPlaylistAlbumsTask extends AsyncTask<Artist, Void, List<Album>> {

	private StreamingActivity activity;
	private Playlist playlist;

	public LoadPlaylistAlbumsTask(StreamingActivity activity, Playlist playlist) {
		this.activity = activity;
		this.playlist = playlist;
	}

	@Override
	protected List<Album> doInBackground(Artist... artists) {
		// Stored first because onPostExecute reads the artist back from the holder instead of from
		// this argument.
		StreamingMediaHolder.instance().setArtist(artists[0]);
		VoltClient client = new VoltClient();
		List<Album> albums;
		if (artists[0].getName().equals("( All )")) {
			albums = client.getPlaylistAlbums(playlist, null);
		} else {
			albums = client.getPlaylistAlbums(playlist, artists[0]);
		}
		if (albums != null) {
			for (Album album : albums) {
				// Every album is tagged with the selected artist, including when that artist is
				// the "( All )" entry.
				album.setArtist(artists[0]);
			}
		}
		if (albums == null || albums.isEmpty()) {
			albums = new ArrayList<Album>();
		}
		return albums;
	}

	@Override
	protected void onPostExecute(List<Album> albums) {
		if (albums != null && albums.size() != 0) {
			Artist artist = StreamingMediaHolder.instance().getArtist();
			// The added "( All )" album is the entry LoadPlaylistAlbumTask recognises as a request
			// for every song. It is only added when the server returned at least one album. Under
			// String order '(' sorts before any title starting with a letter or digit.
			albums.add(new Album(artist, "( All )"));
			Collections.sort(albums, new Comparator<Album>() {
				@Override
				public int compare(Album o1, Album o2) {
					if (o1 != null && o2 != null && o1.getTitle() != null && o2.getTitle() != null) {
						return o1.getTitle().compareTo(o2.getTitle());
					} else {
						return 0;
					}
				}
			});
			StreamingMediaHolder.instance().setAlbums(albums);
			activity.getSongsFragment().setArtist(artist);
			activity.getAlbumsFragment().setAlbums(albums);
			activity.getAlbumsFragment().setArtist(artist);
		}
	}
}
