/*
 * A thin wrapper that runs transactions on one PersistenceManager. close rolls back any
 * transaction still active before closing the manager, so closing after a failure leaves no
 * half-done work.
 */
package app.spider;

import javax.jdo.PersistenceManager;

/**
 * 一个 PersistenceManager 及其事务
 */
public class PersistenceSession {
	private PersistenceManager manager;

	public PersistenceSession(PersistenceManager manager) {
		this.manager = manager;
	}

	public PersistenceManager getManager() {
		return manager;
	}

	public void begin() {
		manager.currentTransaction().begin();
	}

	public void commit() {
		manager.currentTransaction().commit();
	}

	public boolean isActive() {
		return manager.currentTransaction().isActive();
	}

	public void rollback() {
		manager.currentTransaction().rollback();
	}

	public void close() {
		if (isActive()) {
			rollback();
		}
		manager.close();
	}
}
