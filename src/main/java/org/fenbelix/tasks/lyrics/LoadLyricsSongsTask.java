/*
 * Loads an album's songs from the server in the background and shows them in the lyrics screen's
 * song list. The same result is bound to the list view through a song adapter and also handed to
 * the activity's songs fragment, so both hold one list. A null or empty result changes neither.
 */
package org.fenbelix.tasks.lyrics;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.LyricsActivity;
import org.fenbelix.adapters.SongAdapter;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Song;

public class LoadLyricsSongsTask extends AsyncTask<Album, Void, List<Song>> {

	private LyricsActivity activity;

	private ListView songListView;

	public LoadLyricsSongsTask(LyricsActivity activity, ListView songListView) {
		this.activity = activity;
		this.songListView = songListView;
	}

	@Override
	protected List<Song> doInBackground(Album... albums) {
		VoltClient client = new VoltClient();
		// Only the first album is read, and it is looked up by its server id rather than by title.
		return client.getAlbumSongs(albums[0].getServerId());
	}

	@Override
	protected void onPostExecute(List<Song> songs) {
		if (songs != null && songs.size() != 0) {
			// Load the adapter
			SongAdapter adapter = new SongAdapter(activity, R.layout.listview_row_songs, songs);
			// Assign adapter to ListView
			songListView.setAdapter(adapter);
			activity.getSongsFragment().setSongList(songs);
		}
	}
}
