/*
 * Plain GenericDAO for the rows linking playlists to songs; PlaylistDAO queries and deletes them
 * by playlist_id.
 */
package org.fenbelix.dao;

import io.devai.dao.base.GenericDAO;

import org.fenbelix.entities.PlaylistSong;
import org.fenbelix.util.db.DatabaseHelper;

public class PlaylistSongDAO extends GenericDAO<PlaylistSong> {

	private static final long serialVersionUID = -4812160605296539089L;

	public PlaylistSongDAO(DatabaseHelper db) {
		super(db);
	}
	
}
