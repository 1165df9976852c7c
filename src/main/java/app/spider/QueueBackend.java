/*
 * Storage contract behind a task queue. Tasks go in one at a time or in batches under a queue key
 * and name, come out in bounded batches, and can be paged, cleared or checked for presence. An
 * enabled flag and destroy govern the backend's own lifecycle.
 */
package app.spider;

import java.util.List;

/**
 * 任务队列的后端：内部队列、Redis 或 ActiveMQ
 */
public interface QueueBackend {

	public void send(String queueKey, String queueName, QueueTask task);

	public void sendAll(String queueKey, String queueName, List<QueueTask> taskList);

	public boolean hasTasks(String queueKey);

	/**
	 * 取出最多 limit 个任务
	 */
	public List<QueueTask> receive(String queueKey, String queueName, int limit, long maxId);

	public boolean getEnabled();

	public void setEnabled(boolean enabled);

	public void clear(String queueName);

	public boolean destroy();

	public List<PageResult> page(String queueKey, Integer pageNo, Integer pageSize);
}
