/*
 * Downloads every song of an album to the device, then has the media scanner pick up the new
 * files. doInBackground lists the album's songs from the server, points each at its stream and
 * saves it, returning the folder of the last song saved. onPostExecute reports failure when that
 * folder is null. Otherwise it connects a scanner whose callbacks scan the folder, then reload the
 * media holder and the player's artist list.
 */
package org.fenbelix.tasks.streaming;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.io.File;
import java.util.List;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.client.VoltClient;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Song;
import org.fenbelix.util.MediaHolder;
import org.fenbelix.util.SongDownloadUtil;

public class AlbumDownloadTask extends AsyncTask<Album, String, String> {

	/**
	 * Assigned in onPostExecute and read back inside its own callbacks, which use it to request
	 * the scan and then to disconnect.
	 */
	private MediaScannerConnection scanner;
	private SherlockDialogFragment fragment;

	public static final int progress_bar_type = 0;

	public AlbumDownloadTask(SherlockDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Album... album) {
		// No argument, an empty song list or no song saved returns null, which onPostExecute
		// reports as a failure. A null album returns an empty string instead.
		if (album == null || album.length == 0) {
			return null;
		}

		Album thisAlbum = album[0];
		if (thisAlbum == null) {
			Log.e("org.fenbelix", "Album is null");
			return "";
		}

		VoltClient client = new VoltClient();
		List<Song> songs = client.getAlbumSongs(thisAlbum.getServerId());
		if (songs == null || songs.isEmpty()) {
			return null;
		}
		// The album's folder once a song is saved; null while none is.
		String downloaded = null;
		// A failed song is logged and skipped, so the loop carries on; with three songs where only
		// the second fails, downloaded ends up as the third song's folder.
		for (Song song : songs) {
			// The song's stream, as LoadPlaylistAlbumTask builds it
			song.setPath(VoltClient.getRootURL() + "/songs/" + song.getServerId());
			File path = SongDownloadUtil.download(song);
			if (path == null) {
				Log.e("org.fenbelix", "Failed to download " + song.getTitle());
			} else {
				downloaded = path.getParent();
				Log.v("org.fenbelix", "Downloaded " + song.getArtist() + " - " + song.getTitle() + " with " + path.length()
				        + " bytes");
			}
		}
		return downloaded;
	}

	@Override
	protected void onPostExecute(final String path) {
		Context context = StreamingActivity.instance().getApplicationContext();
		if (path == null) {
			Toast.makeText(context, "Download failed.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "Download complete, reloading media store.", Toast.LENGTH_LONG).show();
			try {
				// The scan runs in two steps: connect() leads to onMediaScannerConnected, which
				// requests the scan of the folder, and onScanCompleted fires once that scan is
				// done.
				scanner = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {

					@Override
					public void onScanCompleted(String scannedPath, Uri uri) {
						Log.v("org.fenbelix", "Scanning: " + scannedPath);
						// Releases the connection after its single scan, then refreshes the cached
						// media and the player's artist list so the new files appear there.
						scanner.disconnect();
						MediaHolder.instance().reload();
						PlayerActivity.instance().getArtistsFragment().init();
					}

					@Override
					public void onMediaScannerConnected() {
						scanner.scanFile(path, null);
					}
				});
				scanner.connect();
			} catch (Exception e) {
				Log.e("org.fenbelix", "Error triggering media scanner: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
