/*
 * A queue backend that keeps each task as a QueueTaskTable row in the context's data store. send
 * inserts rows with status 1. receive reads such rows in id order within one transaction and
 * deletes the ones it returns, so each row is handed out once. hasTasks counts queued rows, and
 * page lists a key's rows for display. clear is delegated to the scheduler.
 */
package app.spider;

import com.evsaro.common.jdo.model.QueueTaskTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jdo.Query;

/**
 * 内部队列：每个任务是一行 QueueTaskTable
 */
public class MemoryQueueBackend implements QueueBackend {
	/**
	 * Base JDOQL query that each method extends with its own filter.
	 */
	private static final String TASKS = "select from " + QueueTaskTable.class.getName();

	private SpiderContext context;
	private boolean enabled = true;

	public MemoryQueueBackend(SpiderContext context) {
		this.context = context;
	}

	@Override
	public void send(String queueKey, String queueName, QueueTask task) {
		QueueTaskTable table = new QueueTaskTable();
		table.setCreateDate(new Date());
		table.setQueueTask(task);
		table.setQueueName(queueName);
		table.setQueueKey(queueKey);
		// Status 1 marks a task as queued. hasTasks and receive only consider rows with this
		// status.
		table.setStatus(1);
		context.getDataStore().insert(table);
	}

	@Override
	public void sendAll(String queueKey, String queueName, List<QueueTask> taskList) {
		for (QueueTask task : taskList) {
			send(queueKey, queueName, task);
		}
	}

	@Override
	public boolean hasTasks(String queueKey) {
		return context.getDataStore().countWithParams(
				TASKS + " where queueKey == k && status == 1 parameters String k", new Object[] { queueKey }) > 0;
	}

	/**
	 * 取出排队中（状态 1）且 id 大于 maxId 的任务，取出的行被删除；maxId 为 0 时从第一个取（DataNucleus 建的表 id 从 0 开始）
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized List<QueueTask> receive(String queueKey, String queueName, int limit, long maxId) {
		List<QueueTask> tasks = new ArrayList<QueueTask>();
		PersistenceSession session = PersistenceSessions.getInstance().open(context.getDataStore().getUnitName());
		try {
			session.begin();
			Query query = session.getManager().newQuery(TASKS
					+ " where queueKey == k && status == 1 && (m == 0 || id > m) parameters String k, long m order by id");
			// limit caps the batch. For example, limit 5 with 8 queued tasks returns the 5 with
			// the lowest ids.
			query.setRange(0, limit);
			for (QueueTaskTable table : (List<QueueTaskTable>) query.execute(queueKey, maxId)) {
				tasks.add(table.getQueueTask());
				// Deletion happens inside the transaction, so a failed commit leaves the rows
				// queued because close rolls back.
				session.getManager().deletePersistent(table);
			}
			session.commit();
		} finally {
			session.close();
		}
		return tasks;
	}

	@Override
	public boolean getEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void clear(String queueName) {
		context.getScheduler().deleteTasksOf(queueName);
	}

	@Override
	public boolean destroy() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PageResult> page(String queueKey, Integer pageNo, Integer pageSize) {
		// pageNo starts at 0, so pageNo 2 with pageSize 10 asks for rows 20 up to 30. A null
		// pageNo or pageSize throws NullPointerException when unboxed.
		int from = pageNo * pageSize;
		List<QueueTaskTable> tables = context.getDataStore().queryRangeWithParams(
				TASKS + " where queueKey == k parameters String k order by id", from, from + pageSize,
				new Object[] { queueKey });
		List<PageResult> results = new ArrayList<PageResult>();
		for (QueueTaskTable table : tables) {
			results.add(new PageResult(table.getId(), table.getQueueName(), table.getCreateDate(), table.getStatus()));
		}
		return results;
	}
}
