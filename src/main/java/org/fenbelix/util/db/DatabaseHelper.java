/*
 * Keeps the SQLite schema for the five entity tables. The first open creates all of them, and a
 * version change drops and recreates them, so every stored row is lost on an upgrade.
 */
package org.fenbelix.util.db;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.PlaylistSong;
import org.fenbelix.entities.Song;

/**
 * Opens the Volt database and creates its tables on first use.
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "volt.db";
	/**
	 * Raising this number makes the next open run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Tables are created in this order, so artists exist before albums and songs, and playlists
	 * and songs exist before their join table.
	 */
	private static final Class<?>[] TABLES = { Artist.class, Album.class, Song.class,
			Playlist.class, PlaylistSong.class };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES)
				TableUtils.createTable(connectionSource, table);
		} catch (SQLException e) {
			Log.e("org.fenbelix", "[DatabaseHelper] Could not create the tables", e);
			// Rethrowing makes the open fail instead of leaving the app with some tables missing.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors for tables that do not exist, so a partial schema still
			// gets dropped.
			for (Class<?> table : TABLES)
				TableUtils.dropTable(connectionSource, table, true);
		} catch (SQLException e) {
			Log.e("org.fenbelix", "[DatabaseHelper] Could not drop the tables", e);
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
