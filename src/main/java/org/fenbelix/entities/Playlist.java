package org.fenbelix.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model the playlist entity; its songs are linked through {@link PlaylistSong}.
 * 
 */
@DatabaseTable(tableName = "playlists")
public class Playlist extends AbstractEntity {

	private static final long serialVersionUID = 4471287095386421107L;

	/** Title of the playlist. */
	@DatabaseField(index = true)
	private String title;

	public Playlist() {
		super();
	}

	public Playlist(final String title) {
		super();
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
