/*
 * Serializable value naming a task by queue name, queue key and id. The fields are set only in the
 * constructor and have no setters.
 */
package app.spider;

import java.io.Serializable;

public class TaskRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private String queueName;
	private String queueKey;
	private Long taskId;

	public TaskRequest(String queueName, String queueKey, Long taskId) {
		this.queueName = queueName;
		this.queueKey = queueKey;
		this.taskId = taskId;
	}

	public String getQueueName() {
		return queueName;
	}

	public String getQueueKey() {
		return queueKey;
	}

	public Long getTaskId() {
		return taskId;
	}
}
