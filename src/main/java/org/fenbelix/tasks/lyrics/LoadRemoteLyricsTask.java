/*
 * Fetches the full record of one song by its server id in the background and hands it to the
 * lyrics fragment; a null result leaves the fragment's current song in place.
 */
package org.fenbelix.tasks.lyrics;

import android.os.AsyncTask;

import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Song;
import org.fenbelix.fragments.lyrics.LyricsFragment;

public class LoadRemoteLyricsTask extends AsyncTask<Song, Void, Song> {

	private LyricsFragment fragment;

	public LoadRemoteLyricsTask(LyricsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Song doInBackground(Song... song) {
		VoltClient client = new VoltClient();
		return client.getSong(song[0].getServerId());
	}

	@Override
	protected void onPostExecute(Song song) {
		if (song != null) {
			fragment.setSong(song);
		}
	}
}
