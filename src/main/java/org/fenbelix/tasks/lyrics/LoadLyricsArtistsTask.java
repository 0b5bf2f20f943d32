package org.fenbelix.tasks.lyrics;

import android.os.AsyncTask;

import java.util.List;

import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Artist;
import org.fenbelix.fragments.lyrics.LyricsArtistsFragment;

/**
 * Fetches the server's artists off the UI thread and hands them to the artists fragment.
 */
public class LoadLyricsArtistsTask extends AsyncTask<Void, Void, List<Artist>> {

	private LyricsArtistsFragment fragment;

	public LoadLyricsArtistsTask(LyricsArtistsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected List<Artist> doInBackground(Void... params) {
		return new VoltClient().getArtists(null);
	}

	@Override
	protected void onPostExecute(List<Artist> artists) {
		// A null or empty result leaves the list view with its current adapter.
		if (artists != null && artists.size() != 0) {
			fragment.setArtists(artists);
		}
	}
}
