/*
 * Syncs the local song table with MediaHolder's song list. Songs whose store id the DAO already
 * holds are dropped from a copy of the list, and each matched id is dropped from the DAO's id
 * list. What remains gives the songs to create and the store ids to remove. When done,
 * onPostExecute reloads the songs fragment through LoadSongsFragmentTask.
 */
package org.fenbelix.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.dao.SongDAO;
import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.util.MediaHolder;

public class UpdateSongsDatabaseTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	
	public UpdateSongsDatabaseTask(Activity activity) {
		this.activity = activity;

	}

	@Override
	protected Void doInBackground(Void... params) {
				
		// A copy, since this list is changed in place below and MediaHolder keeps its own.
		List<Song> storeSongs = new ArrayList<Song>(MediaHolder.instance().getSongs());
	
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> [LoadTasksSong] Scanning for differences between MediaStore and Basszus databases...");
		
		long start = System.currentTimeMillis();

		SongDAO dao = ServiceLocator.instance().getSongDAO();
		List<String> storeIdList = dao.findAllStoreIds();
		
		// Store ids are compared as strings because findAllStoreIds returns strings. For example,
		// with DAO ids "1", "2", "5" and songs with store ids 1, 2, 3, songs 1 and 2 are matched
		// and removed, which leaves song 3 to create and "5" to remove.
		for (Iterator<Song> iterator = storeSongs.iterator(); iterator.hasNext();) {
			Song song = iterator.next();
			if(storeIdList.contains(String.valueOf(song.getStoreId()))) {
				storeIdList.remove(String.valueOf(song.getStoreId()));
				iterator.remove();
			}
		}
		
		for(Song song : storeSongs) {
			storeIdList.remove(song.getStoreId());
		}
		
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> [LoadTasksSong] Creating " + storeSongs.size());
		// Creation runs before removal, and both use the lists left by the matching loop.
		dao.create(storeSongs);

		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> [LoadTasksSong] Removing " + storeIdList.size());
		dao.removeByStoreId(storeIdList);
		
		long end = System.currentTimeMillis();

		// Integer division truncates the elapsed time to whole seconds, so a 900 ms run logs "0s".
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> [LoadTasksSong] Finished! Time elapsed: " + ((end - start) / 1000) + "s");
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Reloads the songs fragment from MediaHolder once the sync has finished.
		new LoadSongsFragmentTask(PlayerActivity.instance().getSongsFragment()).execute();
	}
}
