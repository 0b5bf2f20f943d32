/*
 * Downloads a song's remote file into an artist/album folder tree under a base folder. The base
 * folder comes from the "downloadPath" preference or defaults to a "volt" folder in the public
 * Music directory. download opens the song's URL, creates any missing folders, and checks each
 * folder and the final file by canonical path to be sure they stay inside the base folder. It then
 * copies the bytes and returns the written File, or null on any error. getDownloadPath(Song)
 * builds only the relative part of the same layout, without touching the network or disk.
 */
package org.fenbelix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;

@SuppressLint("NewApi")
public class SongDownloadUtil implements Serializable {

	private static final long serialVersionUID = -1515383797965965445L;
	
	// =================================================================
	
	/**
	 * Constructor
	 */
	public SongDownloadUtil() {
		
	}
	
	
	// =================================================================
	
	public static String getDownloadPath(Song song) {
		// Blank artist or album names are skipped. Example: artist "A", no album and title "X"
		// give "/A/X.mp3", while a null title gives "/.mp3".
		String result = "";
		String songFileName = null;
		
		try {
		 	Log.v("org.fenbelix", "Downloading " + song.getPath());
			
			Artist artist = song.getArtist();
			if (artist != null && artist.getName() != null && artist.getName().trim().length() > 0) {
				result += "/" +  artist.getName();
			}
			
			Album album = song.getAlbum();
			if (album != null && album.getTitle() != null && album.getTitle().trim().length() > 0) {
				result += "/" +  album.getTitle();
			}
				
			String songTitle = song.getTitle();
			if (songTitle == null) {
				songTitle = "";
			}
			
			// The check is case-sensitive, so a title "Song.MP3" becomes "Song.MP3.mp3".
			if (songTitle.endsWith(".mp3")) {
				songFileName = songTitle;
			}  else {
				songFileName = songTitle + ".mp3";
			}
		} catch (Exception e) {
			Log.v("org.fenbelix", "Error: " + e.getMessage());
		}
		
		return result + "/" + songFileName;
	}
	
	
	public static File download(Song song) {
		// A null song returns null before any path lookup or logging.
		if (song == null) {
			return null;
		}
		
		// get destination folder
		String destinationFolder = getDownloadPath();
		InputStream input = null;
		OutputStream output = null;
		
		try {
		 	Log.v("org.fenbelix", "Downloading " + song.getPath());
			URL url = new URL(song.getPath());
			
			URLConnection conection = url.openConnection();
			conection.connect();

			// input stream to read file - with 10k buffer
			input = new BufferedInputStream(url.openStream(), 10240);
			
			// mkdirs creates missing parents of the base folder too.
			if (!new File(destinationFolder).exists()) {
				new File(destinationFolder).mkdirs();
			}
			// This canonical base anchors every checkInsideFolder call below.
			File baseFolder = new File(destinationFolder);
			
			Artist artist = song.getArtist();
			// The name is checked before mkdir, so a name such as ".." that resolves outside the
			// base throws IOException. The catch below turns that into a null result.
			if (artist != null && artist.getName() != null && artist.getName().trim().length() > 0) {
				destinationFolder += "/" +  artist.getName();
				checkInsideFolder(baseFolder, new File(destinationFolder));
				if (!new File(destinationFolder).exists()) {
					// A single-level mkdir is enough here because the parent was created or
					// checked just before.
					new File(destinationFolder).mkdir();
				}
			}
			
			Album album = song.getAlbum();
			if (album != null && album.getTitle() != null && album.getTitle().trim().length() > 0) {
				destinationFolder += "/" +  album.getTitle();
				checkInsideFolder(baseFolder, new File(destinationFolder));
				if (!new File(destinationFolder).exists()) {
					new File(destinationFolder).mkdir();
				}
			}
				
			String songTitle = song.getTitle();
			if (songTitle == null) {
				songTitle = "";
			}
			
			String songFileName = null;
			if (songTitle.endsWith(".mp3")) {
				songFileName = songTitle;
			}  else {
				songFileName = songTitle + ".mp3";
			}
			
			// The file name is checked too, since a title containing separators could point
			// outside the base folder.
			checkInsideFolder(baseFolder, new File(destinationFolder + "/" + songFileName));
			
			// output stream to write file
			output = new FileOutputStream(destinationFolder + "/" + songFileName);

			byte data[] = new byte[1024];

			long total = 0;
			int count;

			// read returns -1 at end of stream, and only the count actually read is written each
			// time.
			while ((count = input.read(data)) != -1) {
				total += count;
				// writing data to file
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();

			return new File (destinationFolder + "/" + songFileName);
		} catch (Exception e) {
			// A bad URL, network or file error, or a failed path check all end here and make the
			// method return null.
			Log.e("org.fenbelix", "Error downloading song " + song.getTitle() + " (Server ID: " + song.getServerId() + "): " + e.getMessage());
			e.printStackTrace();
		} finally {
			// A failure part way would leave the streams open; closing them again does no harm.
			try { if (output != null) output.close(); } catch (IOException e) { }
			try { if (input != null) input.close(); } catch (IOException e) { }
		}
		return null;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops "/music/volt2"
	 * from passing as inside "/music/volt".
	 */
	private static void checkInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("Path outside download folder: " + target.getPath());
		}
	}
	
	protected void onProgressUpdate(String... progress) {
		// An empty progress array throws ArrayIndexOutOfBoundsException here.
		Log.v("org.fenbelix", "[download] Progress: " + progress[0]);
	}

	// =================================================================
	
	private static String getDownloadPath() {
		// This needs a live PlayerActivity instance; its activity preferences can override the
		// default folder through the "downloadPath" key.
		SharedPreferences preferences = PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE);
		
		// application download folder
		String voltPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/volt";
		
		return preferences.getString("downloadPath", voltPath);
	}
	
	// =================================================================

	
}
