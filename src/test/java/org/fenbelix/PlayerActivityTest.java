/*
 * Checks the launcher's first screen: three songs are put into the MediaStore provider,
 * PlayerActivity is started through startPlayer, and the action bar and the Artists fragment's
 * list are read back. The song rows must be added before startPlayer, because the artist list is
 * filled while the activity sets up.
 */
package org.fenbelix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import org.fenbelix.activities.PlayerActivity;

public class PlayerActivityTest extends VoltTestCase {

	/** The app opens on the player's seven tabs, the Artists tab listing the device's artists. */
	@Test
	public void startShowsSevenTabsAndTheArtists() {
		// Three songs by two artists, with Bravo added first, so the list below must both merge
		// duplicates and sort.
		MediaStoreProvider.addSong("/music/b.mp3", "Bravo", "Second", "Two", 1, 180000);
		MediaStoreProvider.addSong("/music/a.mp3", "Alpha", "First", "One", 1, 200000);
		MediaStoreProvider.addSong("/music/c.mp3", "Alpha", "First", "Three", 2, 200000);

		PlayerActivity activity = startPlayer();

		assertEquals(7, activity.getSupportActionBar().getTabCount());
		// Index 6 is the last of the seven tabs.
		assertEquals("Lyrics", activity.getSupportActionBar().getTabAt(6).getText());
		TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
		assertEquals("Volt Player", title.getText().toString());
		ListView artistList = (ListView) activity.getArtistsFragment().getView().findViewById(R.id.artistList);
		ListAdapter adapter = artistList.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(adapter.getItem(i).toString());
		// The header counts distinct artists (Alpha twice plus Bravo gives 2), then the names
		// follow in alphabetical order, not in insertion order.
		assertEquals(List.of("All (2 Artists)", "Alpha", "Bravo"), names);
	}
}
