/*
 * Artist lookups on top of GenericDAO: a full listing ordered by name that replaces the inherited
 * findAll, and a lookup of a single artist by name. Query errors are printed or logged and turned
 * into an empty list or null.
 */
package org.fenbelix.dao;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import io.devai.dao.base.GenericDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.fenbelix.entities.Artist;
import org.fenbelix.util.db.DatabaseHelper;

public class ArtistDAO extends GenericDAO<Artist> {

	private static final long serialVersionUID = 128967669954215259L;

	public ArtistDAO(DatabaseHelper db) {
		super(db);
	}

	/** Returns all artists ordered by name; never null. **/
	@Override
	public List<Artist> findAll() {
		List<Artist> resultList = null;
		try {
			// Sorts ascending by name. On SQLException resultList stays null, and the check below
			// turns it into an empty list.
			resultList = dao.queryBuilder().orderBy("name", true).query();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		if (resultList == null) {
			resultList = new ArrayList<Artist>();
		}
		return resultList;
	}

	/**
	 * Uses LIKE with a bound value, so % or _ inside a name act as wildcards and can match several
	 * artists. Only the first match is returned and the rest are logged; no match or an error
	 * gives null.
	 */
	public Artist findByName(String name) {
		Artist result = null;
		try {
			SelectArg nameArg = new SelectArg();
			nameArg.setValue(name);
			PreparedQuery<Artist> preparedQuery = getDAO().queryBuilder().where().like("name", nameArg).prepare();
			List<Artist> resultList = getDAO().query(preparedQuery);
			if (resultList != null && !resultList.isEmpty()) {
				result = resultList.iterator().next();
				if (resultList.size() > 1) {
					Log.w("",
							"[ArtistDAO][findByName] Returned more than one result. ");
				}
			} else {
				result = null;
			}
		} catch (Exception ex) {
			System.out.println("[GenericDAO] Error on query: " + ex.getMessage());
		}
		return result;
	}

}
