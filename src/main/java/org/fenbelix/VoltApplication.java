package org.fenbelix;

import android.app.Application;
import android.util.Log;

import org.fenbelix.tasks.StartupTask;
import org.fenbelix.util.db.DatabaseHelper;

/**
 * The Volt application: opens the database and starts the services when the app starts.
 *
 */
public class VoltApplication extends Application {

	private static VoltApplication instance;

	private DatabaseHelper databaseHelper;

	public static VoltApplication instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		databaseHelper = new DatabaseHelper(this);
		new StartupTask().execute();
	}

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public static void log(String msg) {
		Log.v("org.fenbelix", msg);
	}
}
