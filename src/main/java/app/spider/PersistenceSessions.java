/*
 * Process-wide registry of PersistenceManagerFactory objects keyed by unit name. register must be
 * called for a name before open can return sessions on it.
 */
package app.spider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManagerFactory;

/**
 * 按名称保存 PersistenceManagerFactory，并打开 PersistenceSession
 */
public class PersistenceSessions {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final PersistenceSessions instance = new PersistenceSessions();

	private Map<String, PersistenceManagerFactory> factories = new ConcurrentHashMap<String, PersistenceManagerFactory>();

	public static PersistenceSessions getInstance() {
		return instance;
	}

	public void register(String unitName, Map<Object, Object> properties) {
		// Re-registering a name puts the new factory in place first and then closes the old one.
		PersistenceManagerFactory old = factories.put(unitName,
				JDOHelper.getPersistenceManagerFactory(properties));
		if (old != null) {
			old.close();
		}
	}

	public PersistenceSession open(String unitName) {
		PersistenceManagerFactory factory = factories.get(unitName);
		if (factory == null) {
			// Fails fast when register was never called for this unit name.
			throw new IllegalStateException("Persistence unit '" + unitName + "' not configured.");
		}
		// Each call opens a new PersistenceManager, which the caller closes through
		// PersistenceSession.close.
		return new PersistenceSession(factory.getPersistenceManager());
	}
}
