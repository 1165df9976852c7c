/*
 * Implements CrawlPersistence over JDO. Most operations open their own PersistenceSession for the
 * named unit, wrap writes in a transaction and close the session in a finally block. The
 * exceptions are the methods that take a PersistenceManager, which use the caller's manager. Query
 * results are detached before the session closes so callers can use them afterwards. update either
 * persists an object whole or, for a non-detached PrimaryKeyed object with a key, loads the stored
 * copy and merges in the object's non-null properties.
 */
package app.spider;

import com.evsaro.common.datastore.PrimaryKeyed;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.datastore.JDOConnection;

/**
 * JDO 数据存储：查询结果都是 detached 对象
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SpiderStore implements CrawlPersistence {
	private String unitName;

	public SpiderStore(String unitName) {
		this.unitName = unitName;
	}

	@Override
	public String getUnitName() {
		return unitName;
	}

	private PersistenceSession open() {
		return PersistenceSessions.getInstance().open(unitName);
	}

	public int count(String query) {
		// Counts by running the full query and taking the size of the detached list, so every
		// matching row is loaded and copied.
		return query(query).size();
	}

	public int countWithParams(String query, Object[] params) {
		return queryWithParams(query, params).size();
	}

	public void insert(Object object) {
		// insert and the whole-object branch of update share makePersistent, which JDO uses both
		// for new objects and for attaching detached ones.
		updateAll(object);
	}

	/**
	 * 不可 detach 的类（手工增强的模型）读出的是 transient 副本：按主键复制到已存的对象
	 */
	@Override
	public void update(Object object) {
		// A non-detached object with a primary key goes through the property merge. A detached
		// object, an object without a key, or any object that is not PrimaryKeyed is persisted as
		// it is.
		if (!JDOHelper.isDetached(object) && object instanceof PrimaryKeyed
				&& ((PrimaryKeyed) object).primaryKey() != null) {
			update((Class<Object>) object.getClass(), ((PrimaryKeyed) object).primaryKey(), object);
		} else {
			updateAll(object);
		}
	}

	private void updateAll(Object object) {
		PersistenceSession session = open();
		try {
			session.begin();
			session.getManager().makePersistent(object);
			session.commit();
		} finally {
			session.close();
		}
	}

	/**
	 * 按主键读取对象，复制 changes 中不为 null 的属性后保存
	 */
	public <T> T update(Class<T> clazz, Object key, T changes) {
		PersistenceSession session = open();
		try {
			session.begin();
			T stored = session.getManager().getObjectById(clazz, key);
			// Introspection stops at Object, so getClass is not treated as a property. The check
			// below copies only properties that have both a getter and a setter.
			BeanInfo info = Introspector.getBeanInfo(clazz, Object.class);
			for (PropertyDescriptor property : info.getPropertyDescriptors()) {
				if (property.getReadMethod() == null || property.getWriteMethod() == null) {
					continue;
				}
				Object value = property.getReadMethod().invoke(changes);
				// A null in changes means "leave as is", so this path can never set a stored field
				// to null. Equal values are skipped so they cause no write.
				if (value != null && !value.equals(property.getReadMethod().invoke(stored))) {
					property.getWriteMethod().invoke(stored, value);
				}
			}
			session.commit();
			// Returns the instance loaded in this session, not a detached copy.
			return stored;
		} catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged. Checked exceptions from introspection or
			// reflective calls are wrapped in CacheException.
			throw e;
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			session.close();
		}
	}

	public void delete(Class<?> clazz, Object id) {
		PersistenceSession session = open();
		try {
			session.begin();
			// JDO deletes only instances managed by the current manager, so the object is first
			// loaded here by id.
			session.getManager().deletePersistent(session.getManager().getObjectById(clazz, id));
			session.commit();
		} finally {
			session.close();
		}
	}

	public void removeObject(Object object) {
		PersistenceSession session = open();
		try {
			session.begin();
			session.getManager().deletePersistent(
					session.getManager().getObjectById(JDOHelper.getObjectId(object)));
			session.commit();
		} finally {
			session.close();
		}
	}

	public <T> T get(Class<T> clazz, Object id) {
		PersistenceSession session = open();
		try {
			// detachCopy runs before the session closes, so the returned object keeps its loaded
			// fields after the session is gone.
			return session.getManager().detachCopy(session.getManager().getObjectById(clazz, id));
		} finally {
			session.close();
		}
	}

	public List query(String query) {
		return queryRangeWithParams(query, -1, -1, null);
	}

	public List queryWithParams(String query, Object... params) {
		return queryRangeWithParams(query, -1, -1, params);
	}

	public List queryRange(String query, int from, int to) {
		return queryRangeWithParams(query, from, to, null);
	}

	// Runs on the caller's manager and neither opens nor closes a session. The caller owns that
	// manager's lifecycle.
	public List queryRange(PersistenceManager manager, String query, int from, int to) {
		return execute(manager, query, from, to, null);
	}

	public List queryRangeWithParams(String query, int from, int to, Object[] params) {
		PersistenceSession session = open();
		try {
			return execute(session.getManager(), query, from, to, params);
		} finally {
			session.close();
		}
	}

	/**
	 * @param list 查询中的隐式参数 :p
	 */
	public List queryIn(String query, List list) {
		return queryRangeWithParams(query, -1, -1, new Object[] { list });
	}

	public void updateWithManager(PersistenceManager manager, Object object) {
		// Unlike update, this opens no session or transaction; the caller's manager and its
		// current transaction apply.
		manager.makePersistent(object);
	}

	public boolean isConnected() {
		try {
			PersistenceSession session = open();
			try {
				JDOConnection connection = session.getManager().getDataStoreConnection();
				try {
					// Casts the native connection to JDBC. If the datastore is not JDBC-based, the
					// cast fails and, like any other error, is caught below and reported as not
					// connected.
					return !((Connection) connection.getNativeConnection()).isClosed();
				} finally {
					// Hands the datastore connection back to JDO before the session closes.
					connection.close();
				}
			} finally {
				session.close();
			}
		} catch (Exception e) {
			AppLog.warn("Database not connected: " + e.getMessage());
			return false;
		}
	}

	private List execute(PersistenceManager manager, String query, int from, int to, Object[] params) {
		Query q = manager.newQuery(query);
		// A range applies only when both bounds are non-negative. JDO ranges include the start and
		// exclude the end, so 0 and 50 return the first 50 results.
		if (from >= 0 && to >= 0) {
			q.setRange(from, to);
		}
		List result = (List) (params == null ? q.execute() : q.executeWithArray(params));
		List detached = new ArrayList(result.size());
		for (Object o : result) {
			// Persistent results are detached. Results that are not persistent, such as projected
			// values or aggregates, are kept as they are.
			detached.add(JDOHelper.isPersistent(o) ? manager.detachCopy(o) : o);
		}
		// closeAll runs only after the copies are made, because it invalidates the original result
		// list.
		q.closeAll();
		return detached;
	}
}
