/*
 * Loads the songs of one album within a playlist and shows them in the streaming songs fragment.
 * The album is first recorded in the shared StreamingMediaHolder, and the "( All )" entry is sent
 * as a null album. In the background each song is tagged with the album and its artist. On the UI
 * thread the songs are sorted by title, given stream paths and published to the holder and the
 * fragment.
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
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;
import org.fenbelix.util.StreamingMediaHolder;

public class LoadPlaylistAlbumTask extends AsyncTask<Album, Void, List<Song>> {

	private Playlist playlist;
	private StreamingActivity activity;

	public LoadPlaylistAlbumTask(StreamingActivity activity, Playlist playlist) {
		this.activity = activity;
		this.playlist  = playlist;
	}

	@Override
	protected List<Song> doInBackground(Album... albums) {
		StreamingMediaHolder.instance().setAlbum(albums[0]);
		List<Song> songs;
		// "( All )" is the placeholder title that LoadPlaylistAlbumsTask adds to the album list;
		// here it is replaced by a null album in the request.
		if (albums[0].getTitle().equals("( All )")) {
			songs = new VoltClient().getPlaylistAlbum(playlist, null);
		} else {
			songs = new VoltClient().getPlaylistAlbum(playlist, albums[0]);
		}
		if (songs != null) {
			for (Song song : songs) {
				// Every song is stamped with the selected album and its artist, so under "( All )"
				// each song reports the placeholder album.
				song.setArtist(albums[0].getArtist());
				song.setAlbum(albums[0]);
			}
		}
		if (songs == null || songs.isEmpty()) {
			songs = new ArrayList<Song>();
		}
		return songs;
	}

	@Override
	protected void onPostExecute(List<Song> songs) {
		if (songs != null && songs.size() != 0) {
			// Titles are compared with String.compareTo, which is case-sensitive ("Zed" sorts
			// before "apple"); a null song or null title compares equal to anything.
			Collections.sort(songs, new Comparator<Song>() {
				@Override
				public int compare(Song o1, Song o2) {
					if (o1 != null && o2 != null && o1.getTitle() != null && o2.getTitle() != null) {
						return o1.getTitle().compareTo(o2.getTitle());
					} else {
						return 0;
					}
				}
			});
			for (Song song : songs) {
				// Stream paths are set only here, after sorting; server id 42 gives root +
				// "/songs/42".
				song.setPath(VoltClient.getRootURL() + "/songs/" + song.getServerId());
			}
			StreamingMediaHolder.instance().setSongs(songs);
			if (songs != null && songs.size() > 0) {
				// The list is non-empty here, and the first song's album is the one assigned in
				// doInBackground.
				activity.getSongsFragment().setAlbum(songs.get(0).getAlbum());
			}
			activity.getSongsFragment().setSongList(songs);
		}
	}
}
