/*
 * JDO entity for one queued task row: a database-assigned id, the queue key and name, a creation
 * date, the task itself serialized into one column, and an integer status. It is detachable, so
 * loaded rows stay usable after their persistence manager closes.
 */
package com.evsaro.common.jdo.model;

import app.spider.QueueTask;
import java.util.Date;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * 内部队列中的一个任务
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class QueueTaskTable {

	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
	private Long id;

	@Persistent
	private String queueKey;

	@Persistent
	private String queueName;

	@Persistent
	private Date createDate;

	@Persistent(serialized = "true")
	private QueueTask queueTask;

	// 1 queued, 0 suspended, -1 stopped
	@Persistent
	private Integer status;

	public QueueTaskTable() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getQueueKey() {
		return queueKey;
	}

	public void setQueueKey(String queueKey) {
		this.queueKey = queueKey;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public QueueTask getQueueTask() {
		return queueTask;
	}

	public void setQueueTask(QueueTask queueTask) {
		this.queueTask = queueTask;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
