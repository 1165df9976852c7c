/*
 * Read-only summary of a queued task: its id, queue name, creation time and status. All four are
 * set once in the constructor and exposed only through getters.
 */
package app.spider;

import java.util.Date;

/**
 * 队列任务列表中的一行
 */
public class PageResult {
	private Long id;
	private String queueName;
	private Date createDate;
	private Integer status;

	public PageResult(Long id, String queueName, Date createDate, Integer status) {
		this.id = id;
		this.queueName = queueName;
		this.createDate = createDate;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public String getQueueName() {
		return queueName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Integer getStatus() {
		return status;
	}
}
