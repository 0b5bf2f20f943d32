package org.fenbelix;

import android.app.Application;
import android.util.Log;

import org.fenbelix.util.db.DatabaseHelper;

/**
 * The Volt application: opens the database when the app starts. PlayerActivity starts the
 * services.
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
	}

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public static void log(String msg) {
		Log.v("org.fenbelix", msg);
	}
}
