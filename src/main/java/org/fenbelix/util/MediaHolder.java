/*
 * Process-wide cache of the device's local music, reached through instance(). getSongs loads songs
 * from the media store through MusicUtil when first needed, and getArtistSongMap groups them by
 * artist. The album and song lookups are all derived from that map. Each getter first re-points
 * the context at PlayerActivity.instance() and returns empty results while that is null. reload
 * drops both caches and refills the song list.
 */
package org.fenbelix.util;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenbelix.VoltApplication;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;

public class MediaHolder implements Serializable {

	private static final long serialVersionUID = 2126845558151061402L;
	/**
	 * Created lazily on the first call to instance().
	 */
	private static MediaHolder instance;
	
	private Context context;
	private List<Song> songs;
	private Map<Artist, List<Song>> artistSongMap;
	
	public static MediaHolder instance() {
		if(instance == null)
			instance = new MediaHolder();
		return instance;
	}	
	
	public void init(Context context) {
		this.context = context;
	}
	
	public void reload() {
		songs = null;
		artistSongMap = null;
		// Both caches are cleared first, so the artist map is rebuilt from the fresh songs on its
		// next use.
		getSongs();
	}
	
	public List<Song> getSongs() {
		init(PlayerActivity.instance());
		if(context == null) return new ArrayList<Song>();
		
		// An empty list counts as not loaded, so an empty library is queried again on every call.
		if(songs == null || songs.isEmpty()) 
			songs = MusicUtil.loadMedia(PlayerActivity.instance().getContentResolver());
		
		return songs;
	}
	
	public synchronized Map<Artist, List<Song>> getArtistSongMap() {
		init(PlayerActivity.instance());
		
		if(context == null) {
			VoltApplication.log(">>> getArtistSongMap CONTEXT IS NULL");
			return new HashMap<Artist, List<Song>>();
		}
		
		if(artistSongMap == null) {
			artistSongMap = new HashMap<Artist, List<Song>>();
			
			List<Song> songs = getSongs();
			for(Song song : songs) {
				// A song with no artist is filed under an Artist named "<Untitled>", and the song
				// itself keeps its null artist.
				if(song.getArtist() == null) {
					Artist artist = new Artist("<Untitled>");
					
					if(artistSongMap.get(artist) == null)
						artistSongMap.put(artist, new ArrayList<Song>());
					
					artistSongMap.get(artist).add(song);
					continue;
				}
				
				if(artistSongMap.get(song.getArtist()) == null)
					artistSongMap.put(song.getArtist(), new ArrayList<Song>());
				
				if(song.getArtist() == null) song.setArtist(new Artist("Untitled"));
				artistSongMap.get(song.getArtist()).add(song);
			}
		}
		return artistSongMap;
	}
	
	public List<Artist> getArtists() {
		Set<Artist> activeArtists = getArtistSongMap().keySet();
		// The keys are copied into a fixed-size array-backed list in hash order, so changes to it
		// do not reach the map.
		return Arrays.asList(activeArtists.toArray(new Artist[activeArtists.size()]));
	}
	
	public List<Album> getArtistAlbums(Artist artist) {
		Set<Album> activeAlbums = new HashSet<Album>();
		List<Album> albums;
		// A null artist returns the albums of all artists.
		if(artist == null) {
			albums = getAllAlbums();
		} else {
			List<Song> songs = getArtistSongMap().get(artist);
			if(songs != null) {
				for(Song song : songs)
					activeAlbums.add(song.getAlbum());
			}
			albums = Arrays.asList(activeAlbums.toArray(new Album[activeAlbums.size()]));
		}		
		return albums;
	}
	
	public List<Album> getAllAlbums() {
		Set<Album> activeAlbums = new HashSet<Album>();
		// Albums come from getArtistAlbums for each artist key, and a set merges duplicates across
		// artists.
		for(Artist artist : getArtistSongMap().keySet()) {
			List<Album> albums = getArtistAlbums(artist);
			for(Album album : albums)
				activeAlbums.add(album);
		}
		return Arrays.asList(activeAlbums.toArray(new Album[activeAlbums.size()]));
	}
	
	public List<Song> getAllArtistSongs(Artist artist) {
		// Returns null for an artist that is not a key in the map.
		return getArtistSongMap().get(artist);
	}
	
	public List<Song> getAlbumSongs(Album album) {
		// Songs are looked up through the album's artist; an unknown artist yields an empty list
		// rather than null.
		List<Song> songs = getArtistSongMap().get(album.getArtist());
		if(songs == null) songs = new ArrayList<Song>();
		
		// The passed album's null year is set to "", matching the year given to albums built by
		// MusicUtil before they are compared.
		if(album.getYear() == null) album.setYear("");
		
		List<Song> albumSongs = new ArrayList<Song>();
		for(Song song : songs) {
			if(song.getAlbum() != null && song.getAlbum().equals(album))
				albumSongs.add(song);
		}
		
		return albumSongs;
	}
}
