/*
 * Reads the music library from the server's JSON API. Each method builds a URL under getRootURL(),
 * fetches it with the inherited get, and turns the returned JSON array or object into entities
 * through JsonHelper. The list methods return null when the fetch failed, because get returns null
 * then, and an empty list for an empty array. If parsing fails partway, they return the items read
 * before the error. Some methods catch any Exception, while others catch only JSONException, so an
 * unexpected reply type there reaches the caller as a ClassCastException.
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

public class NodeClient extends AbstractClient
{
	
	//=====================================================
	// PLAYLISTS
	//=====================================================
	public List<Playlist> getPlaylists()
	{
		// Starts empty, so an empty JSON array yields an empty list rather than null.
		List<Playlist> list = new ArrayList<Playlist>();
      
		try
		{
			String url = new StringBuilder(getRootURL()).append("/browser/playlists").toString();
			
			String content = this.get(url);
			if(content == null) 
			{
				list = null;
			}
			else 
			{
				JSONTokener tokener = new JSONTokener(content);
				// The reply must be a top-level JSON array. Any other value fails the cast, the
				// catch below absorbs it, and the empty list is returned.
				JSONArray objArray = (JSONArray)tokener.nextValue();

				for(int i=0; i < objArray.length(); i++)
				{
					JSONObject obj = objArray.getJSONObject(i);
					Playlist playlist = JsonHelper.toPlaylist(obj);
					list.add(playlist);
				}
			}

		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}

		return list;

	}
	
	//=====================================================
	// PLAYLIST ARTISTS
	//=====================================================
	public List<Artist> getPlaylistArtists( String playlistName )
	{
		List<Artist> list = new ArrayList<Artist>();
      
		try
		{
			// The playlist name is appended as is. get() later turns its spaces into %20, so "Road
			// Trip" becomes ".../playlists/Road%20Trip".
			String url = new StringBuilder(getRootURL()).append("/browser/playlists/").append(playlistName).toString();
			String content = this.get(url);
			if(content == null) 
			{
				list = null;
			}
			else 
			{
				JSONTokener tokener = new JSONTokener(content);
				JSONArray objArray = (JSONArray)tokener.nextValue();

				for(int i=0; i < objArray.length(); i++)
				{
					JSONObject obj = objArray.getJSONObject(i);
					// Each element is mapped as an artist, so the playlist view is listed by
					// artist.
					Artist artist = JsonHelper.toArtist(obj);
					list.add(artist);
				}
			}

		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}

		return list;

	}
	
	//=====================================================
	// ARTISTS
	//=====================================================
	public List<Artist> getArtists()
	{
		List<Artist> list = new ArrayList<Artist>();
      
		try
		{
			// Same fetch-and-map pattern as getPlaylists, mapping each element with
			// JsonHelper.toArtist.
			String url = new StringBuilder(getRootURL()).append("/browser/artists").toString();
			String content = this.get(url);
			if(content == null) 
			{
				list = null;
			}
			else 
			{
				JSONTokener tokener = new JSONTokener(content);
				JSONArray objArray = (JSONArray)tokener.nextValue();

				for(int i=0; i < objArray.length(); i++)
				{
					JSONObject obj = objArray.getJSONObject(i);
					Artist artist = JsonHelper.toArtist(obj);
					list.add(artist);
				}
			}

		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}

		return list;

	}
	
	//=====================================================
	// ARTIST ALBUMS
	//=====================================================
	public List<Album> getArtistAlbums( String artistName )
	{
		List<Album> list = new ArrayList<Album>();
      
		try
		{
			// The artist name is appended as is. A slash inside it adds an extra path level.
			String url = new StringBuilder(getRootURL()).append("/browser/artists/").append(artistName).toString();

			String content = this.get(url);

			if(content == null) 
			{
				list = null;
			}
			else 
			{
				JSONTokener tokener = new JSONTokener(content);
				JSONArray objArray = (JSONArray) tokener.nextValue();
				
				for(int i=0; i<objArray.length(); i++)
				{
					JSONObject obj = (JSONObject)objArray.get(i);
					
					Album album = JsonHelper.toAlbum(obj);
					
					list.add(album);
				}
			
			}

		}
		catch(JSONException ex) 
		{
			// Only JSONException is caught here, so a ClassCastException from a reply that is not
			// an array propagates to the caller.
			ex.printStackTrace();
		}

		return list;

	}

	//=====================================================
	// ALBUMS
	//=====================================================
	public List<Album> getAlbums()
	{
		List<Album> list = new ArrayList<Album>();
      
		try
		{
			String url = new StringBuilder(getRootURL()).append("/browser/albums").toString();
			String content = this.get(url);
			if(content == null) 
			{
				list = null;
			}
			else 
			{
				JSONTokener tokener = new JSONTokener(content);
				JSONArray objArray = (JSONArray)tokener.nextValue();

				for(int i=0; i < objArray.length(); i++)
				{
					JSONObject obj = (JSONObject)objArray.get(i);
					Album album = JsonHelper.toAlbum(obj);
					list.add(album);
				}
			}

		}
		catch(JSONException ex) 
		{
			// Same narrow catch as getArtistAlbums, so an unexpected reply type reaches the
			// caller.
			ex.printStackTrace();
		}

		return list;

	}

	//=====================================================
	// ALBUM SONGS
	//=====================================================
	public List<Song> getAlbumSongs( Long albumId )
	{
		List<Song> list = new ArrayList<Song>();

		try
		{
			// append(Object) turns a null id into the text "null", giving ".../albums/null".
			String url = new StringBuilder(getRootURL()).append("/browser/albums/").append(albumId).toString();
			// new URI can throw URISyntaxException. The catch below absorbs it, the request is
			// skipped and the empty list is returned.
			VoltApplication.log("[getAlbumSongs] " + new URI(url).toASCIIString());

			String content = this.get(url);
			if(content == null) 
			{
				list = null;
			}
			else 
			{
				// The JSONArray constructor throws JSONException when the content is not an array.
				// That is caught, and the empty list is returned.
				JSONArray array = new JSONArray(content);

				for(int i=0; i<array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);

					Song song = JsonHelper.toSong(obj);

				      list.add(song);		
				}
			}

		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}

		return list;

	}
	
	//=====================================================
	// ALBUM SONGS
	//=====================================================
	public List<Song> getAlbumSongs( String artist, String albumTitle )
	{
		List<Song> list = new ArrayList<Song>();

		try
		{
			// Example: artist "Pink Floyd" and album "Animals" give ".../browser/artists/Pink
			// Floyd/Animals", sent with %20 once get() cleans it up.
			String url = new StringBuilder(getRootURL()).append("/browser/artists/").append(artist).append("/").append(albumTitle).toString();

			String content = this.get(url);
			if(content == null) 
			{
				list = null;
			}
			else 
			{
				JSONArray array = new JSONArray(content);

				for(int i=0; i<array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);

					Song song = JsonHelper.toSong(obj);

				      list.add(song);		
				}
			}

		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}

		return list;

	}

	//=====================================================
	// ARTIST SONGS
	//=====================================================
	public List<Song> getArtistSongs( String artist )
	{
		List<Song> list = new ArrayList<Song>();

		// Here the URL and the fetch sit outside the try, and only the parsing is guarded.
		String url = new StringBuilder(getRootURL()).append("/browser/artistSongs/").append(artist).toString();

		String content = this.get(url);
		if(content == null) 
		{
			list = null;
		}
		else 
		{
			try
			{
				JSONTokener tokener = new JSONTokener(content);
				JSONArray objArray = (JSONArray)tokener.nextValue();

				for(int i=0; i<objArray.length(); i++)
				{
					JSONObject obj = (JSONObject)objArray.get(i);
					
					Song song = JsonHelper.toSong(obj);
					
					list.add(song);
				}
			}
			catch(JSONException ex) 
			{
				ex.printStackTrace();
			}
		}

		return list;

	}
	
	//=====================================================
	// SONGS
	//=====================================================
	public List<Song> getSongs()
	{
		List<Song> list = new ArrayList<Song>();

		String url = new StringBuilder(getRootURL()).append("/browser/songs").toString();
		String content = this.get(url);
		if(content == null) 
		{
			list = null;
		}
		else 
		{
			try
			{
				JSONTokener tokener = new JSONTokener(content);
				JSONArray objArray = (JSONArray)tokener.nextValue();

				for(int i=0; i<objArray.length(); i++)
				{
					JSONObject obj = (JSONObject)objArray.get(i);
					
					Song song = JsonHelper.toSong(obj);
					
					list.add(song);
				}
			}
			catch(JSONException ex) 
			{
				ex.printStackTrace();
			}
		}

		return list;

	}
	
	//=====================================================
	// SONG
	//=====================================================
	public Song getSong(Long id)
	{
		// Overwritten on every path, so the result is null for a null id, a failed fetch or a JSON
		// error.
		Song song = new Song();
		
		if(id == null) 
		{
			song = null;
		}
		else 
		{
			String url = new StringBuilder(getRootURL()).append("/browser/songs/").append(id).toString();
			String content = this.get(url);
			
			if(content == null) 
			{
				song = null;
			}
			else 
			{
		         try
		         {
		            JSONTokener tokener = new JSONTokener(content);
		            // The reply must be a single JSON object; an array would fail this cast and
		            // reach the caller.
		            JSONObject obj = (JSONObject)tokener.nextValue();
		            song = JsonHelper.toSong(obj);
		         }
		         catch(JSONException ex) 
		         {
		            // Errors go to standard output here rather than a stack trace, and null is
		            // returned.
		            System.out.println("[ERROR] " + ex.getMessage());
		            song = null;
		         }
			}
		}

		return song;
	}

	
	//=====================================================
	// SEARCH
	//=====================================================
	public List<Song> findSongs( String term ) {
		List<Song> list = null;
		
		// A null or empty term returns null before any request is made.
		if(term==null || term.length()==0) return null;
		
		list = new ArrayList<Song>();
		
		try {
			// clean up term
			term=term.replaceAll("[><()\\[\\]/]"," ");
			term=term.replaceAll("%20", " ");
			term=term.replaceAll("^( )+","");
			term=term.replaceAll("( )+$","");
			term=term.replaceAll("\\s+", " ");
			term=term.replaceAll(" ","%20");
			

			String url = new StringBuilder(getRootURL()).append("/browser/search/").append(term).toString();
			
			String content = this.get(url);
			if( content == null ) {
				list = null;
			}
			else {
				JSONTokener tokener = new JSONTokener(content);
				JSONArray objArray = (JSONArray)tokener.nextValue();
				// The length is read once, since the array does not change inside the loop.
				int size = objArray.length();
				
				for(int i=0; i<size; i++) {
					JSONObject obj = (JSONObject)objArray.get(i);
					Song song = JsonHelper.toSong(obj);
					list.add(song);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return list;
		
	}

	
	public static String getRootURL() {
		return "http://" + getHostAddress() + "/volt/api";
	}
    
}
