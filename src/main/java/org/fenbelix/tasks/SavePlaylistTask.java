/*
 * Saves a playlist DTO through the playlist DAO in the background. It then has the playlist
 * fragment refresh its list and spinner and select the saved playlist.
 */
package org.fenbelix.tasks;

import android.os.AsyncTask;

import org.fenbelix.dto.PlaylistDTO;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.fragments.PlaylistFragment;

public class SavePlaylistTask extends AsyncTask<PlaylistDTO, Void, PlaylistDTO> {

	private PlaylistFragment playlistFragment;
	
	public SavePlaylistTask(PlaylistFragment playlistFragment) {
		this.playlistFragment = playlistFragment;
	}
	
	/**
	 * The method is synchronized on the task, and the save also holds the lock of the playlist's
	 * song list. Code that changes that list under the same lock therefore cannot run during the
	 * save.
	 */
	protected synchronized PlaylistDTO doInBackground(PlaylistDTO... params) {
		PlaylistDTO playlistDTO = params[0];
		System.out.println(">>>>>>>>>> Saving playlist " + playlistDTO.getTitle() + " - " + playlistDTO.getSongs().size());
		synchronized (playlistDTO.getSongs()) {
			ServiceLocator.instance().getPlaylistDAO().saveDTO(playlistDTO);
		}
		return playlistDTO;
	}
	
	@Override
	protected void onPostExecute(PlaylistDTO playlistDTO) {
		super.onPostExecute(playlistDTO);
		playlistFragment.refresh();
		playlistFragment.refreshSpinner();
		playlistFragment.setCurrentPlaylist(playlistDTO);
	}

}
