/*
 * Fetches an artist's albums from the server off the UI thread and shows them in the lyrics
 * screen's album list. doInBackground queries by the first artist's name. onPostExecute runs on
 * the UI thread and binds the result to the list through an album adapter; a null or empty result
 * leaves the list as it was.
 */
package org.fenbelix.tasks.lyrics;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.List;

import org.fenbelix.R;
import org.fenbelix.activities.LyricsActivity;
import org.fenbelix.adapters.AlbumAdapter;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;

public class LoadLyricsAlbumsTask extends
		AsyncTask<Artist, Void, List<Album>> {

	private LyricsActivity activity;
	private ListView albumListView;

	public LoadLyricsAlbumsTask(LyricsActivity activity, ListView albumListView) {
		this.activity = activity;
		this.albumListView = albumListView;
	}

	@Override
	protected List<Album> doInBackground(Artist... artists) {
		VoltClient client = new VoltClient();
		// Only the first artist passed to execute is read, and the server is queried by its name
		// rather than by an id.
		return client.getArtistAlbums(artists[0].getName());
	}

	@Override
	protected void onPostExecute(List<Album> albums) {
		if (albums != null && albums.size() != 0) {
			AlbumAdapter adapter = new AlbumAdapter(activity, R.layout.listview_row_albums, albums);

			// Assign adapter to ListView
			albumListView.setAdapter(adapter);

		}
	}
}
