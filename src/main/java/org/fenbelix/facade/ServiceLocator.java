package org.fenbelix.facade;

import java.io.Serializable;

import org.fenbelix.VoltApplication;
import org.fenbelix.dao.AlbumDAO;
import org.fenbelix.dao.ArtistDAO;
import org.fenbelix.dao.PlaylistDAO;
import org.fenbelix.dao.PlaylistSongDAO;
import org.fenbelix.dao.SongDAO;
import org.fenbelix.util.db.DatabaseHelper;

/**
 * Gives access to the all the services.
 * <p>
 * Facade pattern.
 * 
 */
public class ServiceLocator implements Serializable {

	private static final long serialVersionUID = 3259019648989720543L;
	/**
	 * The helper and all DAOs are static, so every instance shares them. instance() lazily creates
	 * one object and keeps returning it.
	 */
	private static ServiceLocator instance;

	private static SongDAO songDAO;
	private static ArtistDAO artistDAO;
	private static AlbumDAO albumDAO;
	private static PlaylistDAO playlistDAO;
	private static PlaylistSongDAO playlistSongDAO;
	private static DatabaseHelper databaseHelper;

	/**
	 * Only the first non-null helper is kept, and later calls change nothing. Storing it clears
	 * the cached DAOs so they are rebuilt with that helper.
	 */
	public void init(final DatabaseHelper databaseHelper) {
		if (ServiceLocator.databaseHelper == null) {
			ServiceLocator.databaseHelper = databaseHelper;
			ServiceLocator.songDAO = null;
			ServiceLocator.artistDAO = null;
			ServiceLocator.albumDAO = null;
			ServiceLocator.playlistDAO = null;
			ServiceLocator.playlistSongDAO = null;
		}
	}

	public static ServiceLocator instance() {
		if (instance == null) {
			instance = new ServiceLocator();
		}
		// getDatabaseHelper fetches the helper from VoltApplication. The error line is printed
		// whenever the helper was missing on entry, even if that fetch succeeds.
		if (databaseHelper == null) {
			// if it's null the wrong call was made.
			instance.getDatabaseHelper();
			System.out
					.println("[ERROR][ServiceLocator] Database helper should not be null at this point.");
		}
		return instance;
	}

	public DatabaseHelper getHelper() {
		return databaseHelper;
	}

	/**
	 * @return the only instance of {@link SongDAO}.
	 */
	public SongDAO getSongDAO() {
		// Each DAO is created on first request and then reused.
		if (songDAO == null) {
			songDAO = new SongDAO(getDatabaseHelper());
		}
		return songDAO;
	}

	/**
	 * @return the only instance of {@link AlbumDAO}.
	 */
	public AlbumDAO getAlbumDAO() {
		if (albumDAO == null) {
			albumDAO = new AlbumDAO(getDatabaseHelper());
		}
		return albumDAO;
	}

	/**
	 * @return the only instance of {@link ArtistDAO}.
	 */
	public ArtistDAO getArtistDAO() {
		if (artistDAO == null) {
			artistDAO = new ArtistDAO(getDatabaseHelper());
		}
		return artistDAO;
	}

	/**
	 * @return the only instance of {@link PlaylistDAO}.
	 */
	public PlaylistDAO getPlaylistDAO() {
		if (playlistDAO == null) {
			playlistDAO = new PlaylistDAO(getDatabaseHelper());
		}
		return playlistDAO;
	}

	/**
	 * @return database helper.
	 */
	private DatabaseHelper getDatabaseHelper() {
		// On first use the helper comes from VoltApplication and is stored in the shared static
		// field.
		if (databaseHelper == null) {
			databaseHelper = VoltApplication.instance().getDatabaseHelper();
			init(databaseHelper);
		}
		return databaseHelper;
	}

	/**
	 * @return the only instance of {@link PlaylistSongDAO}.
	 */
	public PlaylistSongDAO getPlaylistSongDAO() {
		if (playlistSongDAO == null) {
			playlistSongDAO = new PlaylistSongDAO(getDatabaseHelper());
		}
		return playlistSongDAO;
	}
}
