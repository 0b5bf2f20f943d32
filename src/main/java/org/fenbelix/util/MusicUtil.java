/*
 * Reads music from the device's external media store into Song objects. loadMedia sets the query
 * URI and delegates to getSongsForURI, which keeps only rows flagged as music and reads each row's
 * columns by index. Within one query, songs share one Artist per artist name and one Album per
 * artist and album title. The static uri is set again before every query.
 */
package org.fenbelix.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;

public class MusicUtil {
	/**
	 * Assigned by loadStoragePath before each query and shared by all calls.
	 */
	private static Uri uri; 
	private static MediaScannerConnection scanner;
	
	@SuppressLint("NewApi")
	private static void loadStoragePath() {
		uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	}
	
	public static List<Song> loadMedia(ContentResolver cResolver) {
		return loadMedia(cResolver, null);
	}
	
	public static List<Song> loadMedia(ContentResolver cResolver, String externalSelection) {
		List<Song> allSongs = new ArrayList<Song>();
		loadStoragePath();
		allSongs.addAll(getSongsForURI(cResolver, externalSelection));
		return allSongs;
	}
	
	public static List<Song> getSongsForURI(ContentResolver cResolver, String externalSelection) {
		loadStoragePath();
		// A null selection gives only the music condition. A caller string "artist = 'X'" becomes
		// "artist = 'X' AND is_music != 0".
		String selection = externalSelection == null ? android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0" : externalSelection + " AND "
		          + android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";
		// Build fields
		String[] columns = new String[]{
				android.provider.MediaStore.Audio.Media._ID, 
				android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
				android.provider.MediaStore.Audio.Media.TITLE, 
				android.provider.MediaStore.Audio.Media.ARTIST, 
				android.provider.MediaStore.Audio.Media.ALBUM, 
				android.provider.MediaStore.Audio.Media.DURATION, 
				android.provider.MediaStore.Audio.Media.TRACK, 
				android.provider.MediaStore.Audio.Media.DATA,
				android.provider.MediaStore.Audio.Media.ALBUM_ID
			};
		
		// A null cursor yields an empty list.
		Cursor cursor = cResolver.query(uri, columns, selection, null, null);
		List<Song> songs = new ArrayList<Song>();
		
		Map<String, Artist> artistMap = new HashMap<String, Artist>();
		Map<Artist, List<Album>> albumMap = new HashMap<Artist, List<Album>>();

		if(cursor != null) {
			while (cursor.moveToNext()) {
				// A missing or non-numeric duration leaves the length at 0 and prints the bad
				// value.
				Long length = 0L;
				try {
					length = Long.parseLong(cursor.getString(5));
				} catch(Exception e)  {
					System.out.println("Error parsing duration: " + cursor.getString(5));
				}
				Integer id = cursor.getInt(0);
				String displayName = cursor.getString(1);
				String title = cursor.getString(2);
				String artistName = cursor.getString(3);
				String albumName = cursor.getString(4);
				String trackNumber = cursor.getString(6);
				String path = cursor.getString(7);
				// The year is always empty, because it is not among the queried columns.
				String year = "";
				Integer albumId = cursor.getInt(8);

				// Fill Artists
				if(artistMap.get(artistName) == null) 
					artistMap.put(artistName, new Artist(artistName));
				Artist artist = artistMap.get(artistName);
				
				// Fill Albums
				if(albumMap.get(artist) == null)
					albumMap.put(artist, new ArrayList<Album>());
				
				List<Album> artistAlbums = albumMap.get(artist);
				Album album = null;
				// An album is matched by title within its artist's list, so same-titled albums by
				// different artists stay separate.
				for(Album a : artistAlbums) {
					if(a.getTitle().equals(albumName)) {
						album = a;
						break;
					}
				}
				if(album == null) {
					// A new album takes the album id of the first row that names it.
					album = new Album(artist, albumName, year, albumId);
					artistAlbums.add(album);
				}
				
				// Fill Song
				Song song = new Song(id, album, trackNumber, title, path, length, displayName);
				songs.add(song);
			}
			// The cursor is closed only after every row has been read.
			cursor.close();
		}
		return songs;
	}
}
