/*
 * Stores one row for each song in a playlist.
 */
package org.fenbelix.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking a playlist to one of its songs.
 * 
 */
@DatabaseTable(tableName = "playlist_songs")
public class PlaylistSong extends AbstractEntity {

	private static final long serialVersionUID = -6022377355426557711L;

	/**
	 * Without auto refresh, the playlist of a loaded row holds its id and no other fields.
	 */
	@DatabaseField(foreign = true, index = true)
	private Playlist playlist;

	/**
	 * Auto refresh loads the full song with each row, so getSong gives its fields directly.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	private Song song;

	public PlaylistSong() {
		super();
	}

	public PlaylistSong(final Playlist playlist, final Song song) {
		super();
		this.playlist = playlist;
		this.song = song;
	}

	public Playlist getPlaylist() {
		return this.playlist;
	}

	public Song getSong() {
		return this.song;
	}
}
