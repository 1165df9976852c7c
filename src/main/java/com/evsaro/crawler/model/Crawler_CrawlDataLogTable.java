/*
 * JDO-persisted log row that records a queue's crawl by status. The id comes from a database
 * identity column, and plain accessors expose each field.
 */
package com.evsaro.crawler.model;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * 采集任务记录
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlDataLogTable {

	/**
	 * Stays null until the object is persisted, because the datastore assigns the identity value.
	 */
	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
	private Long id;

	@Persistent
	private String queueName;

	// 0 running, 1 finished, 2 retrying, -1 removed
	@Persistent
	private Integer status;

	/**
	 * JDO needs a no-argument constructor to build instances when loading.
	 */
	public Crawler_CrawlDataLogTable() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
