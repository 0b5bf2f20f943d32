/*
 * Wraps the HTTP endpoints under /volt/api. Each public method builds a path from playlist,
 * artist, album or song identifiers, fetches it with the inherited get(), and maps the JSON array
 * (a single object for getSong) into entities through JsonHelper. getPlaylistArtists and
 * getPlaylistAlbums only choose a URL and delegate to getArtists and getAlbums, which also take
 * any URL. The playlist lookups prefer server ids, and getPlaylistAlbums and getPlaylistAlbum fall
 * back to titles or names. The client keeps no fields of its own, and the host is read through
 * getHostAddress() each time getRootURL() runs.
 */
package org.fenbelix.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.fenbelix.VoltApplication;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;
import org.fenbelix.util.JsonHelper;

/**
 * Each call builds a URL under getRootURL(), fetches it with get() and parses the JSON body. A
 * null body yields null, while a parse failure returns whatever was collected before it (getSong: null).
 */
public class VoltClient extends AbstractClient {

	/**
	 * Returns an empty list for an empty JSON array. If the body is not a JSON array, the
	 * exception is caught and the list collected so far comes back.
	 */
	public List<Playlist> getPlaylists(){
		
		List<Playlist> playlists = new ArrayList<Playlist>();
		
		try {
			
			String url = getRootURL() + "/playlists";
			
			String data = get(url);
			
			if( data == null ){
				playlists = null;
			}
			else{
				JSONTokener tokener = new JSONTokener(data);
				// nextValue() reads the first JSON value, and the cast to JSONArray throws
				// ClassCastException for an object body.
				JSONArray playlistsList = (JSONArray) tokener.nextValue();
				for (int x = 0; x < playlistsList.length(); x++) {
					JSONObject obj = playlistsList.getJSONObject(x);
					Playlist playlist = JsonHelper.toPlaylist(obj);
					playlists.add(playlist);
				}	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return playlists;
	}
	
	/**
	 * Only the playlist's server id filters the artists, with no fallback to the title. A null
	 * playlist, or one without a server id, gets the full artist listing.
	 */
	public List<Artist> getPlaylistArtists(Playlist playlist) {

		List<Artist> artists = new ArrayList<Artist>();

		try {
			String playlistName = null;
			if( playlist != null && playlist.getServerId() != null ){
				playlistName = playlist.getServerId();
			}
			String url = null;
			if( playlistName == null ){
				url = getRootURL() + "/browser/artists";
			}
			else{
				url = getRootURL() + "/playlistArtists/" + playlistName;
			}
			
			// Returns whatever getArtists gives, including null when there is no body.
			artists = getArtists(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return artists;
	}
	
	/**
	 * Example: a playlist with no server id and title Rock, plus an artist with server id a7,
	 * gives /playlistAlbums/Rock/a7. A null artist still yields a playlist URL, ending in the text
	 * null, because string concatenation renders null that way.
	 */
	public List<Album> getPlaylistAlbums(Playlist playlist, Artist artist) {

		List<Album> albums = new ArrayList<Album>();

		try {
			
			String playlistName = null;
			if( playlist != null && playlist.getServerId() != null ){
				playlistName = playlist.getServerId();
			}
			if( playlistName == null && playlist != null ){
				playlistName = playlist.getTitle();
			}
			
			String artistName = null;
			if( artist != null && artist.getServerId() != null ){
				artistName = artist.getServerId();
			}
			if( artistName == null && artist != null ){
				artistName = artist.getName();
			}

			String url = null;
			// Only a missing playlist switches to the unfiltered album list, and the artist is
			// then ignored.
			if( playlistName == null ){
				url = getRootURL() + "/browser/albums";
			}
			else{
				url = getRootURL() + "/playlistAlbums/" + playlistName + "/" + artistName;
			}
			
			albums = getAlbums(url);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return albums;
	}
	
	public List<Song> getPlaylistAlbum(Playlist playlist, Album album) {

		List<Song> songs = new ArrayList<Song>();

		try {
			
			String playlistName = null;
			if( playlist != null && playlist.getServerId() != null ){
				playlistName = playlist.getServerId();
			}
			if( playlistName == null && playlist != null ){
				playlistName = playlist.getTitle();
			}
			
			String albumName = null;
			if( album != null && album.getServerId() != null ){
				albumName = album.getServerId();
			}
			if( albumName == null && album != null && album.getArtist() != null ){
				// The fallback key spans two path segments. Example: artist Low and title Things
				// under playlist P request /playlistAlbum/P/Low/Things.
				albumName = album.getArtist().getName() + "/" + album.getTitle();
			}
			
			// With no playlist identifier no request is made and the empty list is returned,
			// unlike getPlaylistAlbums, which falls back to a browser listing.
			if( playlistName != null ){
				String url = getRootURL() + "/playlistAlbum/" + playlistName + "/" + albumName;
				String data = get(url);

				if( data == null ){
					songs = null;
				}
				else{
					JSONTokener tokener = new JSONTokener(data);
					JSONArray songsList = (JSONArray) tokener.nextValue();
					for (int x = 0; x < songsList.length(); x++) {
						JSONObject obj = songsList.getJSONObject(x);
						Song song = JsonHelper.toSong(obj);
						songs.add(song);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return songs;
	}
	
	/**
	 * A null url means the full artist listing, while getPlaylistArtists passes a filtered URL.
	 */
	public List<Artist> getArtists(String url) {

		List<Artist> artists = new ArrayList<Artist>();
		try {

			if (url == null)
				url = getRootURL() + "/browser/artists";

			String data = get(url);

			if (data == null) {
				artists = null;
			} else {
				JSONTokener tokener = new JSONTokener(data);
				JSONArray artistsList = (JSONArray) tokener.nextValue();

				for (int a = 0; a < artistsList.length(); a++) {
					JSONObject obj = artistsList.getJSONObject(a);
					Artist artist = JsonHelper.toArtist(obj);
					artists.add(artist);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return artists;
	}

	public List<Album> getArtistAlbums(String artistName) {

		List<Album> albums = new ArrayList<Album>();

		try {
			
			String url = getRootURL() + "/browser/artists/" + artistName;
			
			String data = get(url);
			
			if( data == null ){
				albums = null;
			}
			else{
				// setArtist runs after JsonHelper.toAlbum with one Artist built from artistName,
				// so that value is applied to every album in the response.
				Artist artist = new Artist(artistName);
				JSONTokener tokener = new JSONTokener(data);
				JSONArray albumsList = (JSONArray) tokener.nextValue();
				for (int z = 0; z < albumsList.length(); z++) {
					JSONObject obj = (JSONObject) albumsList.get(z);
					Album album = JsonHelper.toAlbum(obj);
					album.setArtist(artist);
					albums.add(album);
				}
			}

		} catch (JSONException ex) {
			// Only JSONException is caught here, so a ClassCastException from a non-array body
			// reaches the caller.
			ex.printStackTrace();
		}

		return albums;
	}

	public List<Album> getAlbums(String url) {

		List<Album> albums = new ArrayList<Album>();

		try {

			// A null url means the full album listing, which getPlaylistAlbums uses when no
			// playlist is given.
			if (url == null)
				url = getRootURL() + "/browser/albums";
			
			String data = get(url);
			
			if( data == null ){
				albums = null;
			}
			else{
				JSONTokener tokener = new JSONTokener(data);
				JSONArray albumsList = (JSONArray) tokener.nextValue();
	
				for (int b = 0; b < albumsList.length(); b++) {
					JSONObject obj = (JSONObject) albumsList.get(b);
					Album album = JsonHelper.toAlbum(obj);
					albums.add(album);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return albums;
	}

	public List<Song> getAlbumSongs(String albumId) {

		List<Song> songs = new ArrayList<Song>();

		try {

			String url = getRootURL() + "/browser/albums/" + albumId;

			// new URI(url) throws URISyntaxException for characters such as a space in albumId, so
			// the catch returns the empty list before any request is made.
			VoltApplication.log("[getAlbumSongs] " + (new URI(url).toASCIIString()));

			String data = get(url);
			if( data == null ){
				songs = null;
			}
			else{
				// Parsing the body directly as a JSONArray makes a non-array body raise
				// JSONException rather than ClassCastException, and both are caught below.
				JSONArray songsList = new JSONArray(data);

				for (int x = 0; x < songsList.length(); x++) {
					JSONObject obj = songsList.getJSONObject(x);
					Song song = JsonHelper.toSong(obj);
					songs.add(song);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return songs;
	}

	public List<Song> getAlbumSongs(String artistName, String albumTitle) {

		List<Song> songs = new ArrayList<Song>();

		try {

			// Both arguments go into the path unencoded as separate segments, extending the
			// getArtistAlbums path with the album title.
			String url = getRootURL() + "/browser/artists/" + artistName + "/" + albumTitle;
			String data = get(url);
			
			if( data == null ){
				songs = null;
			}
			else{
				JSONArray songsList = new JSONArray(data);
				for (int x = 0; x < songsList.length(); x++) {
					JSONObject obj = songsList.getJSONObject(x);
					Song song = JsonHelper.toSong(obj);
					songs.add(song);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return songs;
	}
	
	public List<Song> getArtistSongs(String artistName) {

		List<Song> songs = new ArrayList<Song>();
		
		String url = getRootURL() + "/browser/artistSongs/" +  artistName;
		// get() runs outside the try, so anything it throws reaches the caller, and only JSON
		// errors during parsing are caught.
		String data = get(url);
		
		if( data == null ){
			songs = null;
		}
		else{
			try {
				JSONTokener tokener = new JSONTokener(data);
				JSONArray songsList = (JSONArray) tokener.nextValue();
				for (int z = 0; z < songsList.length(); z++) {
					JSONObject obj = (JSONObject) songsList.get(z);
					Song song = JsonHelper.toSong(obj);
					songs.add(song);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		return songs;
	}

	public List<Song> getSongs() {

		List<Song> songs = new ArrayList<Song>();
		
		String url = getRootURL() + "/browser/songs";
		// As in getArtistSongs, only parsing sits inside the try.
		String data = get(url);
		
		if( data == null ){
			songs = null;
		}
		else{
			try {
				JSONTokener tokener = new JSONTokener(data);
				JSONArray songsList = (JSONArray) tokener.nextValue();
				for (int z = 0; z < songsList.length(); z++) {
					JSONObject obj = (JSONObject) songsList.get(z);
					Song song = JsonHelper.toSong(obj);
					songs.add(song);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		return songs;
	}

	public Song getSong(String id) {
		
		// A null id returns null without sending a request.
		if( id == null ){
			return null;
		}
		Song song = new Song();
		String url = getRootURL() + "/browser/songs/" + id;
		String data = get(url);
		
		if( data == null ){
			song = null;
		}
		else{
			try {
				JSONTokener tokener = new JSONTokener(data);
				// The body must be a single JSON object. An array body makes the cast throw
				// ClassCastException, which this catch does not handle.
				JSONObject obj = (JSONObject) tokener.nextValue();
				song = JsonHelper.toSong(obj);
			} catch (JSONException ex) {
				System.out.println("[ERROR] " + ex.getMessage());
				// On a JSON error the message is printed and null is returned, never a partly
				// filled Song.
				song = null;
			}
		}
		return song;
	}
	
	public List<Song> findSongs(String searchText) {
		
		// Only null or zero-length input is rejected. Text made only of stripped characters, such
		// as (), becomes empty and still requests /browser/search/ with nothing after it.
		if( searchText == null || searchText.length() == 0 ){
			return null;
		}
		
		List<Song> songs = new ArrayList<Song>();

		try {
			// Strip path-breaking characters, trim and collapse whitespace, then encode spaces
			searchText = searchText.replaceAll("[><()\\[\\]/]", " ");
			// Turning existing %20 into spaces lets them be trimmed and collapsed like typed ones.
			// Example: " (Live) / Remix " becomes "  Live    Remix ", then "Live    Remix", then
			// "Live Remix", then "Live%20Remix".
			searchText = searchText.replaceAll("%20", " ");
			searchText = searchText.replaceAll("^( )+", "");
			searchText = searchText.replaceAll("( )+$", "");
			// \s+ also catches tabs and newlines, which the two space-only anchored patterns above
			// leave in place.
			searchText = searchText.replaceAll("\\s+", " ");
			searchText = searchText.replaceAll(" ", "%20");

			String url = getRootURL() + "/browser/search/" + searchText;
			
			String data = get(url);
			
			if( data == null ){
				songs = null;
			}
			else{
				JSONTokener tokener = new JSONTokener(data);
				JSONArray songsList = (JSONArray) tokener.nextValue();
		
				for (int x = 0; x < songsList.length(); x++) {
					JSONObject obj = (JSONObject) songsList.get(x);
					Song song = JsonHelper.toSong(obj);
					songs.add(song);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return songs;
	}
	
	public static String getRootURL() {
		return "http://" + getHostAddress() + "/volt/api";
	}
	
	

}
