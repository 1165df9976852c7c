/*
 * Bulk-updates and counts persisted queue tasks, filtered by queue name and optionally by status.
 * All queries are JDOQL strings built on one shared base query. Each update runs in its own
 * transaction on a session opened for the store's unit, while counts are delegated to the store.
 */
package app.spider;

import com.evsaro.common.jdo.model.QueueTaskTable;

import java.util.List;

import javax.jdo.Query;

/**
 * 内部队列的任务：状态 1 排队中，0 暂停，-1 停止
 */
public class TaskDao {
	private static final String TASKS = "select from " + QueueTaskTable.class.getName();

	private SpiderStore store;

	public TaskDao(SpiderStore store) {
		this.store = store;
	}

	/** 更新队列中全部任务的状态 */
	public void updateStatus(int status, String queueName) {
		setStatus(TASKS + " where queueName == q parameters String q", status, queueName);
	}

	/** 只把排队中的任务设为 status */
	public void markStatus(int status, String queueName) {
		// Only tasks currently at status 1 change, so paused or stopped tasks keep their state.
		setStatus(TASKS + " where queueName == q && status == 1 parameters String q", status, queueName);
	}

	@SuppressWarnings("unchecked")
	private void setStatus(String query, int status, String queueName) {
		PersistenceSession session = PersistenceSessions.getInstance().open(store.getUnitName());
		try {
			session.begin();
			Query q = session.getManager().newQuery(query);
			// Tasks are changed in place, and the commit below writes all of them together.
			for (QueueTaskTable task : (List<QueueTaskTable>) q.execute(queueName)) {
				task.setStatus(status);
			}
			session.commit();
		} finally {
			// Closing in finally releases the session even when the query or commit throws.
			session.close();
		}
	}

	/**
	 * @param status 为 null 时计算全部任务
	 */
	public Integer countTasks(String queueName, Integer status) {
		if (status == null) {
			return store.countWithParams(TASKS + " where queueName == q parameters String q",
					new Object[] { queueName });
		}
		return store.countWithParams(TASKS + " where queueName == q && status == s parameters String q, Integer s",
				new Object[] { queueName, status });
	}
}
