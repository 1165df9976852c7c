/*
 * Pairs a QueueManager with the backend currently used for its tasks. Offers go straight to the
 * backend, while counts and removals go through the manager. setBackend replaces the backend with
 * a new Redis, ActiveMQ or in-memory one built from the global context.
 */
package app.spider;

/**
 * 队列管理器和它的一个后端
 */
public class QueueWrapper {
	private QueueManager manager;
	private QueueBackend backend;

	public QueueWrapper(QueueManager manager, QueueBackend backend) {
		this.manager = manager;
		this.backend = backend;
	}

	public void offer(QueueItem item, QueueTask task) {
		// The queue name fills both the key argument and the name argument of send.
		backend.send(item.getQueueName(), item.getQueueName(), task);
	}

	public int size(QueueItem item) {
		return manager.countQueued(item.getQueueName());
	}

	public void removeItem(QueueItem item) {
		manager.removeQueue(item.getKey());
	}

	public QueueBackend getBackend() {
		return backend;
	}

	/**
	 * 换用 redis、ActiveMQ 或内部队列
	 */
	public void setBackend(String name) {
		SpiderContext context = SpiderContextHolder.getInstance().getContext();
		if ("redis".equals(name)) {
			backend = new RedisTaskQueue(context, context.getConfig().getRedisQueues());
		} else if ("ActiveMQ".equals(name)) {
			backend = new ActiveMqTaskQueue(context, context.getConfig().getActiveMqQueues());
		} else {
			backend = new MemoryQueueBackend(context);
		}
		backend.setEnabled(true);
	}
}
