/*
 * Deletes objects matching a JDOQL filter in one transaction. It works either in the caller's
 * PersistenceManager or in a session opened on the store's unit.
 */
package app.spider;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

/**
 * 按条件批量删除
 */
public class DbTemplate {
	private SpiderStore store;

	public DbTemplate(SpiderStore store) {
		this.store = store;
	}

	public DbTemplate getDbTemplate() {
		return this;
	}

	/**
	 * 删除 className 中符合 filter 的对象
	 * 
	 * @param manager 为 null 时使用新的 PersistenceManager
	 * @return 删除的个数
	 */
	public long delete(PersistenceManager manager, String className, String queueName, Object[] params, int max,
			String filter) {
		PersistenceSession session = manager == null
				? PersistenceSessions.getInstance().open(store.getUnitName())
				: new PersistenceSession(manager);
		try {
			session.begin();
			Query query = session.getManager().newQuery("select from " + className + " where " + filter);
			// A max of 0 or less applies no range, so every match is deleted.
			if (max > 0) {
				query.setRange(0, max);
			}
			long deleted = params == null ? query.deletePersistentAll() : query.deletePersistentAll(params);
			session.commit();
			return deleted;
		} finally {
			// A session opened here is closed, which rolls back a failed transaction. A caller's
			// manager stays open, and only its unfinished transaction is rolled back.
			if (manager == null) {
				session.close();
			} else if (session.isActive()) {
				session.rollback();
			}
		}
	}
}
