/*
 * Stores a playlist as one Playlist row plus one PlaylistSong link row per song, and converts
 * between that form and PlaylistDTO objects identified by title. saveDTO, removeDTO and
 * findDTOByTitle all start with findByTitle, then read or rewrite the link rows through
 * playlistSongDAO. Songs not yet in the database are created through SongDAO, which also resolves
 * their artist and album.
 */
package org.fenbelix.dao;

import android.util.Log;

import io.devai.dao.base.GenericDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.fenbelix.dto.PlaylistDTO;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.PlaylistSong;
import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.util.db.DatabaseHelper;

/**
 * Specific playlistdao implementation;
 * 
 */
public class PlaylistDAO extends GenericDAO<Playlist> {

	private static final long serialVersionUID = -438872609911007496L;
	/**
	 * Fetched from ServiceLocator in the constructor, so the locator must already be able to
	 * supply these DAOs when a PlaylistDAO is built.
	 */
	private PlaylistSongDAO playlistSongDAO;
	private SongDAO songDAO;

	public PlaylistDAO(DatabaseHelper db) {
		super(db);
		this.playlistSongDAO = ServiceLocator.instance().getPlaylistSongDAO();
		this.songDAO = ServiceLocator.instance().getSongDAO();
	}

	public Playlist findByTitle(String title) {
		Playlist playlist = null;
		List<Playlist> result = this.dao.queryForEq("title", title);
		if (result != null && !result.isEmpty()) {
			// When two or more playlists share the title, none is returned. The duplicates are
			// logged and playlist stays null, which every caller here treats as not found.
			if (result.size() > 1) {
				Log.e("",
						"[PlaylistDAO][findByTitle] Found 2 playlists with the same title. Result: "
								+ result);
			} else {
				playlist = result.iterator().next();
			}
		}
		return playlist;
	}

	public PlaylistDTO findDTOByTitle(String title) {
		Playlist playlist = this.findByTitle(title);
		if (playlist == null) {
			return null;
		}
		PlaylistDTO dto = new PlaylistDTO(title);
		// Songs are taken as they come on the link rows. Unlike findAllDTO, they are not reloaded
		// by id, and null songs are not filtered out.
		List<PlaylistSong> playlistSongs = this.playlistSongDAO.getDAO()
				.queryForEq("playlist_id", playlist.getId());
		for (PlaylistSong playlistSong : playlistSongs) {
			dto.getSongs().add(playlistSong.getSong());
		}
		return dto;
	}

	public List<PlaylistDTO> findAllDTO() {
		List<Playlist> playlists = this.findAll();
		List<PlaylistDTO> dtoList = new ArrayList<PlaylistDTO>();
		for (Playlist playlist : playlists) {
			List<Song> songs = new ArrayList<Song>();

			// Get PlaylistSongs
			List<PlaylistSong> playlistSongs = this.playlistSongDAO.getDAO()
					.queryForEq("playlist_id", playlist.getId());

			// Build each song
			for (PlaylistSong playlistSong : playlistSongs) {
				// Link rows without a song are skipped. Every other song is reloaded by its id, so
				// the DTO holds the stored Song rows.
				if (playlistSong.getSong() != null) {
					Song song = this.songDAO.findById(playlistSong.getSong()
							.getId());
					songs.add(song);
				}
			}
			PlaylistDTO dto = new PlaylistDTO(playlist.getTitle(), songs);
			dtoList.add(dto);
		}
		return dtoList;
	}

	public void removeDTO(PlaylistDTO dto) {
		if (dto == null || dto.getTitle() == null) {
			return;
		}
		Playlist playlist = this.findByTitle(dto.getTitle());
		if (playlist == null) {
			Log.e("",
					"[PlaylistDAO][remove] Error removing playlist '"
							+ dto.getTitle()
							+ "'. Could not find matching saved playlist.");
		} else {
			// Remove relations.
			this.removeSongs(playlist);
			// The link rows were removed first, so no PlaylistSong is left pointing at the deleted
			// playlist.
			this.remove(playlist);
		}
	}

	private void removeSongs(Playlist playlist) {
		List<PlaylistSong> playlistSongs = this.playlistSongDAO.getDAO()
				.queryForEq("playlist_id", playlist.getId());
		for (PlaylistSong song : playlistSongs) {
			this.playlistSongDAO.remove(song);
		}
	}

	/**
	 * Saves through this instance run one at a time. Otherwise two saves of the same new title
	 * could both find no playlist and both create one, and findByTitle would then return null for
	 * that title.
	 */
	public synchronized void saveDTO(PlaylistDTO dto) {

		// if not playlist, create
		Playlist playlist = this.findByTitle(dto.getTitle());
		if (playlist == null) {
			playlist = new Playlist(dto.getTitle());
			this.create(playlist);
		} else {
			// if already a playlist, remove the previous relations
			this.removeSongs(playlist);
		}
		Collection<Song> dtoSongs = dto.getSongs();
		// parse the list songs
		for (Song dtoSong : Collections.synchronizedCollection(dtoSongs)) {

			// Songs are matched by storeId. A DTO song not yet stored is created together with its
			// artist and album, and the link row then points at the stored song.
			Song dbSong = this.songDAO.findByStoreId(dtoSong.getStoreId());
			if (dbSong == null) {
				// Song not found
				dbSong = this.songDAO.create(dtoSong);
			}

			PlaylistSong playlistSong = new PlaylistSong(playlist, dbSong);
			this.playlistSongDAO.getDAO().create(playlistSong);
		}
	}

}
