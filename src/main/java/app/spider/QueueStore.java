/*
 * Keeps per-task retry counters keyed by QueueItem.getKey(). There is one store per QueueManager,
 * held in a weak map, so a store can be dropped once its manager is no longer referenced.
 */
package app.spider;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 队列任务的状态记录：每个任务的重试次数
 */
public class QueueStore {
	private static final Map<QueueManager, QueueStore> stores = new WeakHashMap<QueueManager, QueueStore>();

	private Map<String, Integer> retries = new ConcurrentHashMap<String, Integer>();

	/**
	 * Synchronized so that concurrent callers for the same manager all get one shared store.
	 */
	public static synchronized QueueStore of(QueueManager manager) {
		QueueStore store = stores.get(manager);
		if (store == null) {
			store = new QueueStore();
			stores.put(manager, store);
		}
		return store;
	}

	/**
	 * 记录任务，重试次数从 0 开始
	 */
	public void save(QueueItem item) {
		retries.put(item.getKey(), 0);
	}

	/**
	 * @return 加一后的重试次数
	 */
	public int incrementRetries(QueueItem item) {
		Integer count = retries.get(item.getKey());
		// A key never passed to save starts at 1 here, which matches save followed by one
		// increment.
		count = count == null ? 1 : count + 1;
		retries.put(item.getKey(), count);
		return count;
	}
}
