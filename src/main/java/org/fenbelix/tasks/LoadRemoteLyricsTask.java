/*
 * Refetches a song by its server id through VoltClient and, when the reply is not null, hands it
 * to the given lyrics fragment.
 */
package org.fenbelix.tasks;

import android.os.AsyncTask;

import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Song;
import org.fenbelix.fragments.lyrics.ILyricsFragment;

public class LoadRemoteLyricsTask extends AsyncTask<Song, Void, Song> {

	private ILyricsFragment fragment;

	public LoadRemoteLyricsTask(ILyricsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Song doInBackground(Song... songs) {
		return new VoltClient().getSong(songs[0].getServerId());
	}

	@Override
	protected void onPostExecute(Song song) {
		if(song != null) {
			fragment.setSong(song);
		}
	}

}
