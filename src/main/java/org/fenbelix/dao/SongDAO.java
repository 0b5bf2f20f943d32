/*
 * Persists songs identified by storeId and, on creation, resolves each song's artist and album to
 * existing rows or creates new ones. Artists and albums are cached in static maps filled from the
 * database on first use. The maps are therefore shared by every SongDAO instance, and rows created
 * here are added to them. Removal works on whole lists of storeIds.
 */
package org.fenbelix.dao;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import io.devai.dao.base.GenericDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.util.db.DatabaseHelper;

public class SongDAO extends GenericDAO<Song> {

	private static final long serialVersionUID = 2347948458915791504L;
	private ArtistDAO artistDAO;
	private AlbumDAO albumDAO;
	/**
	 * Keyed by artist name and null until findOrCreateArtist first runs.
	 */
	private static Map<String, Artist> artistMap;
	/**
	 * Groups albums under their Artist; lookups use the Artist object itself as the key.
	 */
	private static Map<Artist, List<Album>> albumMap;

	public SongDAO(DatabaseHelper db) {
		super(db);
		this.artistDAO = ServiceLocator.instance().getArtistDAO();
		this.albumDAO = ServiceLocator.instance().getAlbumDAO();
	}

	/**
	 * Return a Song instance having the given storeId, if any.
	 * 
	 * @param storeId
	 * @return the first matching song, or null
	 */
	public Song findByStoreId(Integer storeId) {
		Song result = null;
		try {
			SelectArg storeIdArg = new SelectArg();
			storeIdArg.setValue(storeId);
			// Returns the first matching song and logs any extras. No match or an error gives
			// null.
			List<Song> resultList = this.getDAO().queryForEq("storeId",
					storeIdArg);
			if (resultList != null && !resultList.isEmpty()) {
				result = resultList.iterator().next();
				if (resultList.size() > 1) {
					Log.w("",
							"[SongDAO][findByStoreId] Returned more than one result. ");
				}
			} else {
				result = null;
			}
		} catch (Exception ex) {
			System.out.println("[GenericDAO] Error on query: "
					+ ex.getMessage());
		}
		return result;
	}

	/**
	 * Returns the storeIds of all saved songs, in ascending order.
	 */
	public List<String> findAllStoreIds() {
		List<String> result = new ArrayList<String>();
		// Each row is a String array holding the one selected column, so row[0] is the storeId as
		// text.
		GenericRawResults<String[]> queryResults = this.dao
				.queryRaw("SELECT storeId FROM songs ORDER BY storeId ASC");
		for (String[] row : queryResults) {
			result.add(row[0]);
		}
		return result;
	}

	@Override
	public Song create(Song song) {
		// Example: a song with no artist and no album is linked to an artist named "Untitled" and
		// to that artist's album "Untitled", each reused if it already exists.
		Artist artist = song.getArtist();
		if (artist == null) {
			artist = new Artist("Untitled");
		}
		// Only the incoming artist's name and serverId are used. The stored artist that comes back
		// replaces it on the song.
		artist = this.findOrCreateArtist(artist.getName(), artist.getServerId());
		song.setArtist(artist);

		Album album = song.getAlbum();
		if (album == null) {
			album = new Album(artist, "Untitled");
		}

		album = this.findOrCreateAlbum(artist, album.getTitle(),
				album.getYear(), album.getStoreId());
		song.setAlbum(album);

		// The song is inserted only after its artist and album are set, so the row refers to
		// stored rows.
		this.dao.create(song);
		return song;
	}

	/**
	 * Returns the artist's album with the given title, creating and caching
	 * it if it doesn't exist yet.
	 */
	private Album findOrCreateAlbum(Artist artist, String title, String year,
			Integer storeAlbumId) {
		// The first call loads every album and groups it by artist. Later calls use only the map.
		if (albumMap == null) {
			albumMap = new HashMap<Artist, List<Album>>();
			List<Album> allAlbums = this.albumDAO.findAll();
			for (Album a : allAlbums) {
				if (albumMap.get(a.getArtist()) == null) {
					albumMap.put(a.getArtist(), new ArrayList<Album>());
				}
				albumMap.get(a.getArtist()).add(a);
			}
		}
		List<Album> artistAlbums = albumMap.get(artist);
		if (artistAlbums == null) {
			artistAlbums = new ArrayList<Album>();
			albumMap.put(artist, artistAlbums);
		}
		for (Album album : artistAlbums) {
			// Titles are compared exactly, case included. Year and storeAlbumId are used only when
			// a new album is created.
			if (album.getTitle().equals(title)) {
				return album;
			}
		}
		Album album = new Album(artist, title, year, storeAlbumId);
		this.albumDAO.create(album);
		// The list exists at this point because it was added above when missing.
		albumMap.get(artist).add(album);
		return album;
	}

	/**
	 * Artists are matched by name only; serverId is recorded only when a new artist is created.
	 */
	private Artist findOrCreateArtist(String name, String serverId) {
		Artist artist;
		if (artistMap == null) {
			// retrieve all artists once and cache them locally,
			// instead of querying the database for each Song.
			artistMap = new HashMap<String, Artist>();
			List<Artist> existingArtists = this.artistDAO.findAll();
			for (Artist a : existingArtists) {
				artistMap.put(a.getName(), a);
			}
		}
		// An existing artist matches by name alone, and its serverId is left as stored.
		artist = artistMap.get(name);
		if (artist == null) {
			artist = new Artist(name);
			artist.setServerId(serverId);
			artist = this.artistDAO.create(artist);
			// Caching the created artist lets later songs by the same name reuse it instead of
			// inserting another row.
			artistMap.put(name, artist);
		}
		return artist;
	}

	public void removeByStoreId(List<String> storeIds) {
		// A null or empty list returns before any delete is built, so no IN clause with no values
		// is sent.
		if (storeIds == null || storeIds.isEmpty()) {
			return;
		}
		try {
			DeleteBuilder<Song, Long> deleteBuilder = this.dao.deleteBuilder();
			// All matching songs go in one DELETE statement. Errors are logged, not thrown, and
			// the artist and album caches are left as they are.
			deleteBuilder.where().in("storeId", storeIds);
			deleteBuilder.delete();
		} catch (SQLException sqle) {
			Log.e("", "[SongDAO][removeByStoreId] "
					+ sqle.getMessage());
		}
	}

	/**
	 * Songs are created one by one in list order. Because the caches are shared, an artist or
	 * album repeated across the list is created only once.
	 */
	public void create(List<Song> storeSongs) {
		for (Song song : storeSongs) {
			this.create(song);
		}
	}
}
