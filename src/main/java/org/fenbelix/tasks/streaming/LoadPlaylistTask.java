/*
 * Selects a playlist and loads its artists. The playlist is stored in StreamingMediaHolder in the
 * background before the server call. On a non-null result the artists go to the holder and the
 * artists fragment, and the albums and songs fragments are emptied so nothing from an earlier
 * selection remains.
 */
package org.fenbelix.tasks.streaming;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;
import org.fenbelix.util.StreamingMediaHolder;

public class LoadPlaylistTask extends AsyncTask<Playlist, Void, List<Artist>> {

	private StreamingActivity activity;

	public LoadPlaylistTask(StreamingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Artist> doInBackground(Playlist... playlists) {
		Playlist playlist = playlists[0];
		StreamingMediaHolder.instance().setPlaylist(playlist);
		VoltClient client = new VoltClient();
		return client.getPlaylistArtists(playlist);
	}

	@Override
	protected void onPostExecute(List<Artist> artists) {
		// An empty list still counts as a result and clears the other fragments; only null leaves
		// the screen as it was.
		if (artists != null) {
			StreamingMediaHolder.instance().setArtists(artists);
			activity.getArtistsFragment().setArtists(artists);
			activity.getAlbumsFragment().setAlbums(new ArrayList<Album>());
			activity.getSongsFragment().setSongList(new ArrayList<Song>());
		}
	}
}
