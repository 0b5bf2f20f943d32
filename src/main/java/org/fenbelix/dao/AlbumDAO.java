/*
 * Looks up albums by artist id, optionally narrowed by title, through ORMLite query builders.
 * Every value is bound through a SelectArg placeholder rather than written into the SQL text. Both
 * methods catch query failures, so callers get null instead of an exception.
 */
package org.fenbelix.dao;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import io.devai.dao.base.GenericDAO;

import java.util.List;

import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.util.db.DatabaseHelper;

public class AlbumDAO extends GenericDAO<Album> {

	private static final long serialVersionUID = -207166615738346223L;

	public AlbumDAO(DatabaseHelper db) {
		super(db);
	}

	/**
	 * Returns the first album whose artist_id and title both match, or null when nothing matches
	 * or the query throws. Extra matches are only logged. A null artist makes getId throw inside
	 * the try, which also ends in null.
	 */
	public Album findByArtistAndTitle(Artist artist, String title) {
		Album result = null;
		try {
			QueryBuilder<Album, Long> qb = getDAO().queryBuilder();
			SelectArg artistArg = new SelectArg();
			artistArg.setValue(artist.getId());
			SelectArg titleArg = new SelectArg();
			titleArg.setValue(title);

			List<Album> resultList = qb.where()
				.eq("artist_id", artistArg).and()
				.eq("title", titleArg).query();

			if (resultList != null && !resultList.isEmpty()) {
				result = resultList.iterator().next();
				if (resultList.size() > 1) {
					Log.w("", "[AlbumDAO][findByTitle] Returned more than one result. ");
				}
			} else {
				result = null;
			}
		} catch (Exception ex) {
			System.out.println("[GenericDAO] Error on query: " + ex.getMessage());
		}
		return result;
	}

	/**
	 * Returns null rather than an empty list when the artist has no albums, so callers must check
	 * for null. On a query error the value also stays null.
	 */
	public List<Album> findByArtist(Long artistId) {
		List<Album> result = null;
		try {
			QueryBuilder<Album, Long> qb = getDAO().queryBuilder();
			SelectArg artistArg = new SelectArg();
			artistArg.setValue(artistId);
			PreparedQuery<Album> preparedQuery = qb.where().
					eq("artist_id", artistArg)
					.prepare();
			result = getDAO().query(preparedQuery);
			if (result != null && !result.isEmpty()) {
				return result;
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
