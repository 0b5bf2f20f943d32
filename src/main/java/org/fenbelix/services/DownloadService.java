package org.fenbelix.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.tasks.LoadArtistsTask;
import org.fenbelix.util.MediaHolder;

public class DownloadService extends IntentService {

	public static final int UPDATE_PROGRESS = 8344;

	public static DownloadService instance() {
		return instance;
	}

	private static DownloadService instance;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String urlToDownload = intent.getStringExtra("url");
		String outputFile = intent.getStringExtra("outputFile");
		String title = null;
		String album = intent.getStringExtra("album");
		String artist = intent.getStringExtra("artist");
		
		if (urlToDownload == null || PlayerActivity.instance() == null || PlayerActivity.instance().getDownloadsFragment() == null) {
			return;
		}
		
		// The receiver that the intent carries, else the Downloads tab's.
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		if (receiver == null)
			receiver = PlayerActivity.instance().getDownloadsFragment().getReceiver();

		if (receiver == null) {
			return;
		}

		InputStream input = null;
		OutputStream output = null;
		try {

			int count;
			if (outputFile != null && outputFile.trim().length() != 0) {
				
				String outputFolder = null;
				
				Pattern p = Pattern.compile("(.*)/(.*)$");
				Matcher m = p.matcher(outputFile);
				if (m.find()) {
					outputFolder = m.group(1);
					title = m.group(2);
				}
				
				if (title != null) {
					title = title.replace(".mp3", "");
				}
				
				if (!new File(outputFolder).exists()) {
					new File(outputFolder).mkdir();
				}

				URL url = new URL(urlToDownload);
				URLConnection conection = url.openConnection();
				conection.connect();

				int lenghtOfFile = conection.getContentLength();
				Log.v("org.fenbelix", "Length: " + lenghtOfFile);

				input = new BufferedInputStream(
						conection.getInputStream());

				Log.v("org.fenbelix", "Output file: " + outputFile);
				output = new FileOutputStream(outputFile);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					Bundle resultData = new Bundle();
					resultData.putInt("progress", lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0);
					receiver.send(UPDATE_PROGRESS, resultData);
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				
				try {
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, outputFile);
					values.put(MediaStore.MediaColumns.TITLE, title);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.MediaColumns.SIZE, lenghtOfFile);
					values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
					values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
					values.put(MediaStore.MediaColumns.SIZE, lenghtOfFile);
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

					ContentResolver contentResolver  = PlayerActivity.instance().getContentResolver();
					
					Uri uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
					Log.v("org.fenbelix", "Song added to media store: " + uri);
					
					MediaHolder.instance().reload();
					new LoadArtistsTask().execute();
					
				} catch (Exception e) {
					Log.e("org.fenbelix", "Error triggering media scanner: "
							+ e.getMessage());
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			Log.e("org.fenbelix", "Error writing output file " + outputFile + ": "
					+ e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			// A failure part way would leave the streams open; closing them again does no harm.
			try { if (output != null) output.close(); } catch (Exception e) { }
			try { if (input != null) input.close(); } catch (Exception e) { }
		}

		Bundle resultData = new Bundle();
		resultData.putInt("progress", 100);
		receiver.send(UPDATE_PROGRESS, resultData);
	}

	public static Intent createDownloadIntent(Song song) {
		Intent service = new Intent(PlayerActivity.instance(),
				DownloadService.class);
		service.putExtra("url", song.getPath());

		service.putExtra("outputFile", createDownloadPath(song));

		service.putExtra("title", (song.getTitle() == null) ? "Untitled" : song.getTitle());
		
		service.putExtra("artist", (song.getArtist() != null && song.getArtist().getName() != null) ? song.getArtist().getName() : "Untitled");
		service.putExtra("album", (song.getAlbum() != null && song.getAlbum().getTitle() != null) ? song.getAlbum().getTitle() : "Untitled");

		return service;
	}

	public static String createDownloadPath(Song song) {
		String dirPath = "";
		String filePath = null;
		
		try {
			SharedPreferences prefs = PlayerActivity.instance().getPreferences(
					Activity.MODE_PRIVATE);
			dirPath = prefs.getString("storage.path", "");

			if (dirPath.trim().length() == 0 || dirPath.trim().equals("/")) {
				Toast.makeText(PlayerActivity.instance(), "Download path is empty.",
						3).show();
				return null;
			}

			Log.v("org.fenbelix", "Downloading " + song.getPath());

			if (!new File(dirPath).exists()) {
				new File(dirPath).mkdir();
			}

			Artist artist = song.getArtist();
			if (artist != null && artist.getName() != null && artist.getName().trim().length() > 0) {
				dirPath += "/" + toPathSegment(artist.getName());
				if (!new File(dirPath).exists()) {
					new File(dirPath).mkdir();
				}
			}

			Album album = song.getAlbum();
			if (album != null && album.getTitle() != null && album.getTitle().trim().length() > 0) {
				dirPath += "/" + toPathSegment(album.getTitle());
				if (!new File(dirPath).exists()) {
					new File(dirPath).mkdir();
				}
			}

			String title = song.getTitle();
			if (title == null)
				title = "";
			title = toPathSegment(title);

			if (title.endsWith(".mp3")) {
				filePath = title;
			} else {
				filePath = title + ".mp3";
			}
		} catch (Exception e) {
			Log.v("org.fenbelix", "Error: " + e.getMessage());
		}

		return dirPath + "/" + filePath;
	}

	private static String toPathSegment(String name) {
		String segment = name.replace('/', '_').replace('\u0000', '_');
		if (segment.equals(".") || segment.equals("..")) {
			segment = segment.replace('.', '_');
		}
		return segment;
	}

}
