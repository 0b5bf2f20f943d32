package io.devai.dao.base;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Stand-in for the io.devai GenericDAO base class, which no registry serves: the common
 * find, create, remove and merge calls over an ORMLite dao for the entity type T, whose
 * database id is a Long.
 */
public abstract class GenericDAO<T> implements Serializable {

	private static final long serialVersionUID = 5215471562843154931L;

	protected RuntimeExceptionDao<T, Long> dao;

	@SuppressWarnings("unchecked")
	public GenericDAO(OrmLiteSqliteOpenHelper db) {
		// T is the type argument that the concrete DAO gives this class.
		Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		this.dao = db.getRuntimeExceptionDao(type);
	}

	public RuntimeExceptionDao<T, Long> getDAO() {
		return this.dao;
	}

	public List<T> findAll() {
		return this.dao.queryForAll();
	}

	public T findById(Long id) {
		return id == null ? null : this.dao.queryForId(id);
	}

	public T create(T entity) {
		this.dao.create(entity);
		return entity;
	}

	public void remove(T entity) {
		this.dao.delete(entity);
	}

	/** Inserts the entity when it has no stored row yet, else updates that row. */
	public T merge(T entity) {
		this.dao.createOrUpdate(entity);
		return entity;
	}
}
