/*
 * Loads every artist from MediaHolder, sorts them with ArtistComparator and prepends an "All (n
 * Artists)" entry with id 0. It then passes the result to the artists fragment of the current
 * PlayerActivity instance.
 */
package org.fenbelix.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.comparators.ArtistComparator;
import org.fenbelix.entities.Artist;
import org.fenbelix.util.MediaHolder;

public class LoadArtistsTask extends AsyncTask<Void, Void, List<Artist>> {

	/*
	 *(non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected List<Artist> doInBackground(Void... arg0) {
		List<Artist> allArtists = MediaHolder.instance().getArtists();
		
		Collections.sort(allArtists, new ArtistComparator());

		// The wildcard is created after sorting, so the comparator never sees it; with 12 artists
		// the label reads "All (12 Artists)".
		Artist wildcardArtist = new Artist("All (" + allArtists.size() + " Artists)");
		wildcardArtist.setId(0L);

		List<Artist> modifiedArtists = new ArrayList<Artist>();
		modifiedArtists.add(wildcardArtist);
		modifiedArtists.addAll(allArtists);

		return modifiedArtists;
	}


	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final List<Artist> artists) {
		// Any exception while reaching the fragment, such as a missing activity instance, is
		// printed and swallowed, and the list is simply not shown.
		try {
			PlayerActivity.instance().getArtistsFragment().setArtists(artists);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
