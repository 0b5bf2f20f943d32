/*
 * Rows live in one static list that static addSong, insert and query all share, so tests can fill
 * it before the app queries it. insertRow numbers the rows and gives the same album id to rows
 * that share an artist and album. query returns the music rows in the projection's columns and
 * ignores the uri, selection and sort order, while delete and update change nothing.
 */
package org.fenbelix;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device's part in tests and in the start example: a MediaStore audio table for authority
 * "media", held in memory. Rows are added with addSong or by the app's own inserts.
 */
public class MediaStoreProvider extends ContentProvider {

	/**
	 * Being static, the list keeps its rows across provider instances until clear() runs.
	 */
	private static final List<ContentValues> rows = new ArrayList<ContentValues>();

	/** Adds a music row and returns its _id. */
	public static long addSong(String path, String artist, String album, String title, int track, long durationMs) {
		ContentValues values = new ContentValues();
		// Only the file path and the tags are stored; the title is also used as the display name.
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
		values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
		values.put(MediaStore.Audio.AudioColumns.TRACK, track);
		values.put(MediaStore.Audio.AudioColumns.DURATION, durationMs);
		// query skips any row whose IS_MUSIC value is missing or false.
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
		return insertRow(values);
	}

	public static void clear() {
		rows.clear();
	}

	private static synchronized long insertRow(ContentValues values) {
		// Ids run 1, 2, 3 in order of insertion, and they start again at 1 after clear().
		long id = rows.size() + 1;
		values.put(MediaStore.MediaColumns._ID, id);
		// One album id for each artist and album title
		long albumId = id;
		for (ContentValues row : rows)
			if (String.valueOf(row.get(MediaStore.Audio.AudioColumns.ARTIST)).equals(String.valueOf(values.get(MediaStore.Audio.AudioColumns.ARTIST)))
					&& String.valueOf(row.get(MediaStore.Audio.AudioColumns.ALBUM)).equals(String.valueOf(values.get(MediaStore.Audio.AudioColumns.ALBUM))))
				albumId = row.getAsLong(MediaStore.Audio.AudioColumns.ALBUM_ID);
		values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumId);
		rows.add(values);
		return id;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports that the provider loaded.
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Columns come only from the projection, and a column a row lacks is filled with null at
		// 374.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			// getAsBoolean turns the stored integer 1 into true.
			Boolean music = row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_MUSIC);
			if (music == null || !music)
				continue;
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The values are copied, so the _ID and ALBUM_ID that insertRow adds do not change the
		// caller's object. The returned uri ends in the new id.
		return ContentUris.withAppendedId(uri, insertRow(new ContentValues(values)));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
