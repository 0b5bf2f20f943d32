/*
 * Fetches one song by its server id through VoltClient. When the song has non-empty lyrics, it
 * merges the song into the local song DAO, shows it in the lyrics fragment and switches the action
 * bar to navigation item 6. LoadLyricsFragmentTask starts it when a match is picked in its dialog.
 */
package org.fenbelix.tasks;

import android.os.AsyncTask;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.dao.SongDAO;
import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.fragments.LyricsFragment;

public class LoadLyricsBySongIdTask extends AsyncTask<String, Void, Song> {

	private PlayerActivity activity;
	
	public LoadLyricsBySongIdTask(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Song doInBackground(String... params) {
		String id = params[0];
		return new VoltClient().getSong(id);
	}
	
	@Override
	protected void onPostExecute(Song song) {
		// The loading dialog is closed whether or not the fetch succeeded; a null song leaves the
		// current view unchanged.
		activity.closeLoadingDialog();
		if(song != null) {
			
			if(song != null && song.getLyrics() != null && song.getLyrics().length() > 0) {
				SongDAO dao = ServiceLocator.instance().getSongDAO();
				song.setLyrics(song.getLyrics());
				dao.merge(song);
			}
			
			LyricsFragment lyricsFragment = activity.getLyricsFragment();
			lyricsFragment.setSong(song);
			activity.getSupportActionBar().setSelectedNavigationItem(6);
		}
	}
	
}
