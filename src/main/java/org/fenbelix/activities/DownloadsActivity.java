package org.fenbelix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import org.fenbelix.R;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.services.DownloadService;

/**
 * Activity for downloading Songs, uses the DownloadService
 *
 */
public class DownloadsActivity extends AbstractVoltActivity {

	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------

	private static DownloadsActivity instance;
	boolean mBound = false;
	private Button btnDownload;
	/**
	 * This screen's bar, which its DownloadReceiver updates.
	 */
	private ProgressBar progressBar;
	private DownloadReceiver receiver;

	//-----------------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------------

	/**
	 * Sets up the UI elements
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// instance() returns the most recently created DownloadsActivity.
		instance = this;

		setContentView(R.layout.activity_downloads);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnDownload = (Button) findViewById(R.id.btnDownload);

		// The ResultReceiver for showing download progress information
		receiver = new DownloadReceiver(new Handler());

		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			// The song comes from the extras that getDownloadIntent puts; its path is the stream.
			Intent intent = getIntent();
			Song song = new Song();
			song.setServerId(intent.getStringExtra("id"));
			song.setTitle(intent.getStringExtra("title"));
			song.setPath(intent.getStringExtra("path"));
			song.setArtist(new Artist(intent.getStringExtra("artist")));
			song.setAlbum(new Album(intent.getStringExtra("album")));
			// The service reports the progress to this screen's receiver.
			startService(DownloadService.createDownloadIntent(song).putExtra("receiver", receiver));
			}
		});

		// TODO: This might screw up Activity animations such as fading to splash screen, etc.
		moveTaskToBack(false);
	}

	/**
	 * instance() no longer returns this screen once it is destroyed.
	 *
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	/**
	 * Singleton for instance of this class
	 *
	 */
	public static DownloadsActivity instance() {
		return instance;
	}

	/**
	 * The title bar text
	 *
	 * @return The text for the title of the title bar
	 *
	 */
	@Override
	protected String getTitleBarText() {
		return "Downloads";
	}

	/**
	 * Creates a new intent with song information to execute a download
	 *
	 * @param context The current Context
	 * @param song The instance of a Song to download
	 *
	 */
	public static Intent getDownloadIntent(Context context, Song song) {
		Intent downloadIntent = new Intent(context, DownloadsActivity.class);
		downloadIntent.putExtra("id", song.getServerId());
		downloadIntent.putExtra("path", song.getPath());
		// A null title, artist, artist name, album or album title is sent as "Untitled", so those
		// extras are never null. The id and path are passed unchanged and may be null.
		downloadIntent.putExtra("title", song.getTitle() == null ? "Untitled" : song.getTitle());
		downloadIntent.putExtra("artist", (song.getArtist() == null || song.getArtist().getName() == null) ? "Untitled" : song.getArtist().getName());
		downloadIntent.putExtra("album", (song.getAlbum() == null || song.getAlbum().getTitle() == null) ? "Untitled" : song.getAlbum().getTitle());

		return downloadIntent;
	}

	//-----------------------------------------------------------------------------
	// DownloadReceiver Inner Class
	//-----------------------------------------------------------------------------

	/**
	 * The ResultReceiver for receiving download progress results
	 *
	 */
	public class DownloadReceiver extends ResultReceiver {

		//-----------------------------------------------------------------------------
		// Constructor
		//-----------------------------------------------------------------------------

		public DownloadReceiver(Handler handler) {
			// onReceiveResult runs on the handler's thread. Created in onCreate, the Handler is
			// bound to the main looper, so the bar is updated on the UI thread.
			super(handler);
		}

		//-----------------------------------------------------------------------------
		// Methods
		//-----------------------------------------------------------------------------

		/**
		 * Called when the DownloadService notifies about progress.
		 * Updates the progressBar in this Activity.
		 *
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only DownloadService.UPDATE_PROGRESS updates the bar; every other code is ignored. For
			// that code resultData must be non-null, and a missing "progress" key reads as 0.
			if (resultCode == DownloadService.UPDATE_PROGRESS) {
				int progress = resultData.getInt("progress");
				progressBar.setProgress(progress);
			}
		}

	}

	/**
	 * @return the receiver
	 */
	public DownloadReceiver getReceiver() {
		return receiver;
	}

	/**
	 * @param receiver the receiver to set
	 */
	public void setReceiver(DownloadReceiver receiver) {
		this.receiver = receiver;
	}
	
	
	public void getReceiver(Song song) {
		
	}
}
