/*
 * Runs an embedded HTTP server inside an Android service that serves the media library as JSON and
 * streams song files. onCreate and onStartCommand call startServer only when the auto-start flag
 * is set. startServer stops any earlier server, registers one handler that routes on the URI, then
 * binds to the port stored in preferences. JSON routes read MediaHolder and serialize each entity
 * with toJSON; song routes go through getStream and handleSong, which return a file stream. The
 * server and instance fields are static, so stopServer and isActive act on the one shared server
 * whichever instance calls them.
 */
package org.fenbelix.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.nikkii.embedhttp.HttpServer;
import org.nikkii.embedhttp.handler.HttpRequestHandler;
import org.nikkii.embedhttp.impl.HttpRequest;
import org.nikkii.embedhttp.impl.HttpResponse;
import org.nikkii.embedhttp.impl.HttpStatus;
import org.fenbelix.VoltApplication;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.util.MediaHolder;

public class ServerService extends Service {
	
	private ServletContextHandler root;
	private static HttpServer server;
	
	private static ServerService instance;
	/**
	 * Static, so the value from the last start intent survives a re-created service; on a fresh
	 * process onCreate sees false, and only onStartCommand can then start the server.
	 */
	private static boolean autoStartServer = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			// A null intent, as on a sticky restart, keeps the previous flag instead of resetting
			// it.
			autoStartServer = intent.getBooleanExtra("server.local.auto_start", false);
		}
		if (autoStartServer) {
			startServer();
		}
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set here so the static instance() returns this service; it stays null until the service
		// is first created.
		instance = this;
		Log.v("org.fenbelix", "[ServerService] Starting server...");
		if (autoStartServer) {
			startServer();
		}
	}
	
	public static final ServerService instance() {
		return instance;
	}
	
	public void startServer() {
		try {
			// Stopping first lets startServer be called repeatedly without leaving an earlier
			// server bound to the port.
			this.stopServer();
			server = new HttpServer();
			server.addRequestHandler(new HttpRequestHandler(){
				@Override
				public HttpResponse handleRequest(HttpRequest request) {
					String uri = request.getUri();
					String response = "";
					
					HttpResponse responseObj = null;
					try {
						// String.matches must cover the whole URI, so "/volt/api/playlists" goes
						// to getPlaylists() and "/volt/api/playlists/x" to getPlaylists(uri). A
						// URI matching no branch leaves response "" and responseObj null, giving a
						// 200 with an empty JSON-typed body.
						if (uri.equals("/volt/api/playlists")) {
							response = getPlaylists();
						} else if (uri.matches("/volt/api/playlists/.*")) {
							response = getPlaylists(uri);
						} else if (uri.matches("/volt/api/playlistArtists/.*")) {
							response = getArtists();
						} else if (uri.matches("/volt/api/playlistAlbums/.*")) {
							response = getPlaylistAlbums(uri);
						} else if (uri.matches("/volt/api/playlistAlbum/.*")) {
							response = getPlaylistAlbum(uri);
						} else if (uri.matches("/volt/api/browser/artists/.*")) {
							response = getArtist(uri);
						} else if (uri.equals("/volt/api/browser/artists")) {
							response = getArtists();
						} else if (uri.matches("/volt/api/browser/albums/.*")) {
							response = getAlbum(uri);
						} else if (uri.matches("/volt/api/songs/.*")) {
							// Song requests return their own response object, bypassing the JSON
							// wrapping below; a null from getStream means no song with that id or
							// an unopenable file.
							responseObj = getStream(request);
							if (responseObj == null) {
								responseObj = new HttpResponse(HttpStatus.NOT_FOUND, "");
							}
						}
					} catch (Exception ex) {
						// Any exception from a route, including a non-numeric song id, becomes a
						// 500 with an empty body.
						ex.printStackTrace();
						responseObj = new HttpResponse(HttpStatus.INTERNAL_SERVER_ERROR, "");
					}
					if (responseObj != null) {
						return responseObj;
					} else {
						if (response == null) {
							response = "";
						}
						responseObj = new HttpResponse(HttpStatus.OK, response);
						responseObj.addHeader("Content-Type", "application/json; charset=utf-8");
						// Length is counted in UTF-8 bytes, not characters: "é" is one char but
						// two bytes.
						responseObj.addHeader("Content-Length", response.getBytes(Charset.forName("UTF-8")).length);
						VoltApplication.log(response + " - " + response.length());
						return responseObj;
					}
				}
			});
			// PlayerActivity.instance() must already exist; if it throws, the catch below leaves
			// server null.
			SharedPreferences prefs = PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE);
			// Falls back to port 20000 when no port is stored.
			int port = prefs.getInt("server.local.port", 20000);
			server.bind(port);
			server.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Clearing server on any failure makes isActive report false.
			server = null;
		}
	}
	
	/**
	 * m.group(1) is compared with String.valueOf of each song's album store id:
	 * "/volt/api/browser/albums/42" returns every song whose album has store id 42. A URI without
	 * the prefix yields "[]".
	 */
	protected String getAlbum(String uri) {
		// group: the album's store id
		Matcher m = Pattern.compile("/browser/albums/(.*)").matcher(uri);
		JSONArray array = new JSONArray();
		if (m.find()) {
			for (Song song : MediaHolder.instance().getSongs()) {
				if (song.getAlbum() != null && m.group(1).equals(String.valueOf(song.getAlbum().getStoreId()))) {
					array.put(song.toJSON());
				}
			}
		}
		return array.toString();
	}

	/**
	 * For example "/volt/api/browser/artists/Foo/Bar" becomes
	 * "/volt/api/playlistAlbum/Songs/Foo/Bar", and "/volt/api/browser/artists/Foo" becomes
	 * "/volt/api/playlistAlbums/Songs/Foo", reusing the playlist handlers under the single "Songs"
	 * playlist.
	 */
	protected String getArtist(String uri) {
		// "/browser/artists/{name}" gives the artist's albums, "/browser/artists/{name}/{title}" that album's songs
		if (uri.matches(".*/browser/artists/[^/]*/.*")) {
			return getPlaylistAlbum(uri.replace("/browser/artists/", "/playlistAlbum/Songs/"));
		}
		return getPlaylistAlbums(uri.replace("/browser/artists/", "/playlistAlbums/Songs/"));
	}

	protected String getPlaylistAlbum(String uri) {
		try {
			// Decoding happens before matching, so an encoded slash in a name becomes a separator
			// for the pattern below.
			uri = URLDecoder.decode(uri, "UTF-8");
		} catch (Exception ex) {
			Log.e("org.fenbelix", "Error decoding URL: " + uri);
			ex.printStackTrace();
			return new JSONArray().toString();
		}
		
		// groups: playlist name, artist name, album title
		Matcher m = Pattern.compile("/playlistAlbum/(.*)/(.*)/(.*)").matcher(uri);
		
		// The first group is greedy, so only the last two segments become artist and album:
		// "/playlistAlbum/a/b/c/d" gives artist "c", album "d". With no match both stay null.
		String artistName = null;
		String albumTitle = null;
		if (m.find()) {
			artistName = m.group(2);
			albumTitle = m.group(3);
		}
		// A new Artist and Album built from the decoded names serve only as the lookup key for
		// getAlbumSongs.
		Artist artist = new Artist(artistName);
		Album album = new Album(artist, albumTitle);
		List<Song> songs = MediaHolder.instance().getAlbumSongs(album);
		JSONArray array = new JSONArray();
		for (Song song : songs) {
			JSONObject songObj = song.toJSON();
			array.put(songObj);
		}
		
		return array.toString();
	}

	protected String getPlaylistAlbums(String uri) {
		// groups: playlist name, artist name
		Matcher m = Pattern.compile("/playlistAlbums/(.*)/(.*)").matcher(uri);
		
		// As in getPlaylistAlbum, the greedy first group leaves the last path segment as the
		// artist name.
		String artistName = null;
		if (m.find()) {
			artistName = m.group(2);
		}
		// Only "%20" is turned back into spaces here; any other percent escape stays as sent.
		artistName = artistName.replaceAll("%20", " ");
		Artist artist = new Artist(artistName);
		List<Album> albums = MediaHolder.instance().getArtistAlbums(artist);
		JSONArray array = new JSONArray();
		for (Album album : albums) {
			// Each returned album is given the lookup artist before serializing, so its JSON
			// carries the requested artist name.
			album.setArtist(artist);
			JSONObject albumObj = album.toJSON();
			array.put(albumObj);
		}
		
		return array.toString();
	}

	/**
	 * The URI is ignored: every playlist path lists all songs.
	 */
	protected String getPlaylists(String uri) {
		// The one playlist, "Songs", holds every song
		JSONArray array = new JSONArray();
		for (Song song : MediaHolder.instance().getSongs()) {
			array.put(song.toJSON());
		}
		return array.toString();
	}

	public void stopServer() {
		if (server != null) {
			try {
				server.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Cleared even if stop throws, so isActive is false after any stopServer call.
				server = null;
			}
		}
	}
	
	/**
	 * A null or empty artist list both give "[]".
	 */
	private String getArtists() {
		JSONArray artistsArray = new JSONArray();
		List<Artist> artists = MediaHolder.instance().getArtists();
		if (artists != null && !artists.isEmpty()) {
			for (Artist artist : artists) {
				JSONObject obj = artist.toJSON();
				artistsArray.put(obj);
			}
			return artistsArray.toString();
		} else {
			return artistsArray.toString();
		}
	}

	/**
	 * Finds the song by a linear search on store id and returns a 206 stream from the requested
	 * start byte to the end of the file. Only the start of "bytes=START-END" is used; the end is
	 * ignored. "bytes=1000-" on a 5000-byte file gives Content-Length 4000 and Content-Range
	 * "bytes 1000-4999/5000". "bytes=-500" has its dash at index 0, so it starts at 0, as does an
	 * unparsable number.
	 */
	private HttpResponse handleSong(Integer songId, String range) {
		Song song = null;
		for (Song s : MediaHolder.instance().getSongs()) {
			if (s.getStoreId() != null && s.getStoreId().equals(songId)) {
				song = s;
				break;
			}
		}
		if (song == null) {
			// Null here becomes a 404 in the request handler.
			return null;
		}
		long startFrom = 0;
		if (range != null) {
			if (range.startsWith("bytes=")) {
				range = range.substring("bytes=".length());
				int dashIndex = range.indexOf('-');
				if (dashIndex > 0) {
					try {
						startFrom = Long.parseLong(range.substring(0, dashIndex));
					} catch (NumberFormatException nfe) {}
				}
			}
		}
		try {
			String path = song.getPath();
			path = path.replaceAll("/storage/emulated/0", "/sdcard");
			File file = new File(path);
			// The stream is handed to the response and not closed here; a missing file falls into
			// the catch and yields null.
			InputStream is = new FileInputStream(file);
			is.skip(startFrom);
			HttpResponse response = new HttpResponse(HttpStatus.PARTIAL_CONTENT, is);
			response.addHeader("Content-Type", "audio/mp3");
			response.addHeader("Content-Length", file.length() - startFrom);
			response.addHeader("Accept-Ranges", "bytes");
			response.addHeader("Content-Range", "bytes " + startFrom + "-" + (file.length() - 1) + "/" + file.length());
			return response;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public boolean isActive() {
		return server != null;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Always a one-element array naming the single playlist "Songs", whose contents
	 * getPlaylists(uri) returns.
	 */
	private String getPlaylists() {
		String response = null;
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject().put("title", "Songs");
			jsonArray.put(obj);
			response = jsonArray.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}
	
	/**
	 * The id is everything after "/volt/api/songs/"; an empty or non-numeric id makes parseInt
	 * throw, which the handler turns into a 500.
	 */
	private HttpResponse getStream(HttpRequest request) {
		String uri = request.getUri();
		Matcher m = Pattern.compile("/volt/api/songs/(.*)").matcher(uri);
		String id = null;
		if (m.find()) {
			id = m.group(1);
		}
		if (id == null) {
			return null;
		} else {
			return handleSong(Integer.parseInt(id), request.getHeader("range"));
		}
	}

}
