/*
 * Initialises the ServiceLocator with the application's database helper, then starts the download,
 * server and player services in that order. The locator is set up before any service is started.
 * The server service receives the auto-start preference as an extra.
 */
package org.fenbelix.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.fenbelix.VoltApplication;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.services.DownloadService;
import org.fenbelix.services.PlayerService;
import org.fenbelix.services.ServerService;
import org.fenbelix.util.db.DatabaseHelper;

public class StartupTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		
		VoltApplication app = VoltApplication.instance();
		
		DatabaseHelper helper = app.getDatabaseHelper();
		
		ServiceLocator.instance().init(helper);
		
		// Start the downloader service
		Intent downloadServiceIntent = new Intent(app, DownloadService.class);
		app.startService(downloadServiceIntent);
		
		// Stays false when PlayerActivity has no instance yet. Otherwise the value is read from
		// that activity's private preferences under "server.local.auto_start".
		boolean autoStartServer = false;
		if(PlayerActivity.instance() != null) {
			autoStartServer = PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE).getBoolean(
					"server.local.auto_start", 
					false);
		}

		// Start the server service
		Intent serverServiceIntent = new Intent(app, ServerService.class);
		// The flag travels to ServerService as an intent extra under the same key.
		serverServiceIntent.putExtra(
			"server.local.auto_start", 
			autoStartServer);
		app.startService(serverServiceIntent);

		// Start the player service
		Intent playerServiceIntent = new Intent(app, PlayerService.class);
		app.startService(playerServiceIntent);
		
		return null;
	}

}
