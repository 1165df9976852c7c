/*
 * Serializable task that carries a queue name, a TaskRequest and an optional body. Subclasses
 * implement onMessage, and run() calls it with the queue name as the message and null headers and
 * query type.
 */
package app.spider;

import java.io.Serializable;
import java.util.Map;

/**
 * 队列中的一个任务
 */
public abstract class QueueTask implements Serializable {
	private static final long serialVersionUID = 1L;

	private String queueName;
	private TaskRequest taskRequest;
	private byte[] body;

	public QueueTask(String queueName, TaskRequest taskRequest, byte[] body) {
		this.queueName = queueName;
		this.taskRequest = taskRequest;
		this.body = body;
	}

	public TaskRequest getTaskRequest() {
		return taskRequest;
	}

	/**
	 * 工作线程取出任务后调用
	 */
	public void run() {
		onMessage(queueName, null, body, null);
	}

	protected abstract void onMessage(String message, Map<String, String> headers, byte[] body, String queryType);
}
