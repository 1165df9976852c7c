/*
 * Contract for the task queue manager. It registers and controls named queues, accepts requests
 * with or without a body, and tracks single tasks by queue name and id. It also tunes the pool,
 * bucket, concurrency, timeout, paging and retry limits. The storage backend can be switched by
 * name, and QueueWrapper objects are handed out for specific queues.
 */
package app.spider;

import java.util.List;
import java.util.Map;

/**
 * 任务队列管理
 */
public interface QueueManager {

	public void reloadQueues();

	/**
	 * Besides the rate, bucket size and concurrency that QueueItem carries, this takes three more
	 * integers, ms, cc and cs, which QueueItem does not store.
	 */
	public void addQueue(String queueName, String rate, Integer bucketSize, Integer maxConcurrent, Integer ms,
			Integer cc, Integer cs);

	public void submit(TaskRequest request);

	public void submitWithBody(TaskRequest request, byte[] body);

	public void enqueue(TaskRequest request, byte[] body, String fromQueue);

	public int size(QueueItem qi);

	public void discard(TaskRequest request);

	public QueueMode getMode();

	public void setMode(QueueMode mode);

	public QueueWrapper getQueue(String fromQueueName);

	public QueueWrapper getTaskQueue();

	public QueueWrapper getDefaultQueue();

	public boolean recoverStuckTasks();

	public boolean remove(String queueName, Long taskId);

	public boolean requeue(String queueName, Long taskId);

	public int getProgress(String queueName, Long taskId);

	public boolean updateTimestamp(String queueName, Long taskId);

	public boolean isFinished(Long taskId);

	public boolean isRetrying(Long taskId);

	public int getPoolSize();

	public void setPoolSize(int poolSize);

	public int getBucketSize();

	public void setBucketSize(int bucketSize);

	public int getMaxConcurrent();

	public void setMaxConcurrent(int maxConcurrent);

	public int getTimeout();

	public void setTimeout(int timeout);

	public int getLockTimeout();

	public void setLockTimeout(int lockTimeout);

	public int getPageSize();

	public void setPageSize(int pageSize);

	public int getMaxRetries();

	public void setMaxRetries(int maxRetries);

	public void removeQueue(String queueName);

	public void putQueue(QueueItem queue);

	public QueueItem findQueue(String queueName);

	public Map<String, QueueItem> getQueues();

	public void resumeQueue(String queueName);

	public void stopQueue(String queueName);

	public void suspendQueue(String queueName);

	public void switchBackend(String backendName);

	public List<PageResult> listLogs(String queueName, Integer pageNo, Integer pageSize);

	public boolean deleteTasksOf(String queueName);

	/**
	 * QueueWrapper.size relies on this method, passing the item's queue name.
	 */
	public Integer countQueued(String queueName);
}
