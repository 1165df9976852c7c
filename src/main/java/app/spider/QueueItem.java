/*
 * Mutable status record for a whole queue or for one task in it, stamped with its creation time.
 * copy() gives a field-by-field clone, and getKey() keeps the keys of tasks and queues apart.
 */
package app.spider;

import java.util.Date;

/**
 * 一个队列，或队列中一个任务（taskId 不为 null）的状态
 */
public class QueueItem implements Cloneable {
	private String queueName;
	private String rate;
	private Integer bucketSize;
	private Integer maxConcurrent;
	private Long taskId;
	private boolean available;
	private boolean enabled;
	private Date timestamp;

	public QueueItem(String queueName, String rate, Integer bucketSize, Integer maxConcurrent, boolean enabled,
			boolean available) {
		this.queueName = queueName;
		this.rate = rate;
		this.bucketSize = bucketSize;
		this.maxConcurrent = maxConcurrent;
		this.enabled = enabled;
		this.available = available;
		this.timestamp = new Date();
	}

	public QueueItem copy() {
		try {
			// Object.clone copies fields shallowly, so the copy shares the same Date instance as
			// the original until either side calls setTimestamp.
			return (QueueItem) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 队列的键：任务为 ">" + taskId，否则为队列名
	 */
	public String getKey() {
		// For example, taskId 42 gives the key ">42". An item for queue "crawl" with no task id
		// gives "crawl".
		return taskId != null ? ">" + taskId : queueName;
	}

	public String getQueueName() {
		return queueName;
	}

	public String getRate() {
		return rate;
	}

	public Integer getBucketSize() {
		return bucketSize;
	}

	public Integer getMaxConcurrent() {
		return maxConcurrent;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
