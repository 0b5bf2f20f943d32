package org.fenbelix.util;

import java.io.InputStream;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Reads album art from the MediaStore.
 */
public class AlbumUtil {

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * @return the art of the album with this MediaStore id, or null when it has none
	 */
	public static Bitmap getAlbumArt(ContentResolver cResolver, Integer albumId) {
		try {
			InputStream in = cResolver.openInputStream(ContentUris.withAppendedId(ALBUM_ART_URI, albumId));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
