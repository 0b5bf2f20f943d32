/*
 * Holds the browsing state for streamed media: the chosen playlist, artist and album, plus the
 * lists loaded for them, all in static fields behind a lazy singleton. Choosing an item clears
 * what depends on it down the chain. Setting a playlist clears the artists and the artist, setting
 * an artist clears the albums and the album, and setting an album clears the songs.
 */
package org.fenbelix.util;

import java.io.Serializable;
import java.util.List;

import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;

public class StreamingMediaHolder implements Serializable {
	
	private static final long serialVersionUID = 7247065960722074071L;

	// =================================================================
	
	private static StreamingMediaHolder instance;
	private static Artist artist;
	private static Playlist playlist;
	private static Album album;
	
	private static List<Artist> artists;
	private static List<Album> albums;
	private static List<Song> songs;
	private static List<Playlist> playlists;
	
	// =================================================================
	
	/**
	 * Constructor
	 */
	private StreamingMediaHolder() {
		
	}

	// =================================================================
	
	public static StreamingMediaHolder instance() {
		if (instance == null) {
			instance = new StreamingMediaHolder();
		}
		return instance;
	}
	
	// =================================================================

	public List<Playlist> getPlaylists() {
		return playlists;
	}

	public void setPlaylists(List<Playlist> playlists) {
		// this.playlists names the static field, so the change applies to every caller.
		this.playlists = playlists;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * setPlaylist(p) clears artists, then setArtist(null) clears albums and album, and
	 * setAlbum(null) clears songs, leaving only playlists and the new playlist.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		this.artists = null;
		this.setArtist(null);
	}

	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
		// The albums list belongs to the previous artist, so it is cleared and must be loaded
		// again.
		this.albums = null;
		this.setAlbum(null);
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
		// The songs list belongs to the previous album, so a new album always starts with no songs
		// loaded.
		this.songs = null;
	}
	
	// =================================================================

	public List<Artist> getArtists() {
		return artists;
	}

	public void setArtists(List<Artist> artists) {
		this.artists = artists;
	}


	public List<Album> getAlbums() {
		return albums;
	}

	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}


	public List<Song> getSongs() {
		return songs;
	}

	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}
	
	// =================================================================
}
