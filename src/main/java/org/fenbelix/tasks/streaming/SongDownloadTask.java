/*
 * Downloads a single song in the background and reports failure with a toast. doInBackground
 * resets the given progress bar to 0 of 100 and returns the saved file's absolute path. It returns
 * null when no song is given or when the download throws. onPostExecute shows "Download failed."
 * on null and does nothing on success.
 */
package org.fenbelix.tasks.streaming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

import org.fenbelix.activities.StreamingActivity;
import org.fenbelix.entities.Song;
import org.fenbelix.util.SongDownloadUtil;

@SuppressLint("NewApi")
public class SongDownloadTask extends AsyncTask<Song, String, String> {

	private MediaScannerConnection scanner;
	private ProgressBar progressBar;

	public static final int progress_bar_type = 0;

	public SongDownloadTask(ProgressBar bar) {
		this.progressBar = bar;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Song... song) {
		if (song == null || song.length == 0) {
			return null;
		}

		Song thisSong = song[0];
		if (thisSong == null) {
			return null;
		}

		try {
			progressBar.setProgress(0);
			progressBar.setMax(100);
			File path = SongDownloadUtil.download(thisSong);
			// A null file from the download makes this line throw, and the catch below turns that
			// into a null result like any other failure.
			return path.getAbsolutePath();
		} catch (Exception e) {
			Log.e("org.fenbelix", "Error downloading song " + thisSong.getTitle() + " (Server ID: " + thisSong.getServerId() + "): " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Switches the bar to determinate mode with a maximum of 100, so a value of 40 shows the bar
	 * 40% full.
	 */
	protected void onProgressUpdate(Integer... progress) {
		Log.v("org.fenbelix", "[download] Progress: " + progress[0]);
		progressBar.setIndeterminate(false);
		progressBar.setProgress(progress[0]);
		progressBar.setMax(100);
	}

	@Override
	protected void onPostExecute(final String path) {
		Context context = StreamingActivity.instance().getApplicationContext();
		if (path == null) {
			// On success neither a message nor a media scan follows.
			Toast.makeText(context, "Download failed.", Toast.LENGTH_LONG).show();
		}
	}
}
