/*
 * JDO-persisted queue definition keyed by its name. It holds a rate and its unit, a bucket size
 * and a maximum concurrency, each exposed through plain accessors.
 */
package com.evsaro.crawler.model;

import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * 数据库中定义的任务队列
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_QueueTable {

	/**
	 * The name is an application-assigned primary key, so it must be set before persisting and
	 * must be unique.
	 */
	@PrimaryKey
	private String name;

	@Persistent
	private Integer rate;

	// s, m, h or d
	@Persistent
	private String rateUnit;

	/**
	 * All numeric settings are boxed Integers, so an unset column reads back as null rather than
	 * zero.
	 */
	@Persistent
	private Integer bucketSize;

	@Persistent
	private Integer maxConcurrent;

	/**
	 * No-argument constructor for JDO to instantiate rows on load.
	 */
	public Crawler_QueueTable() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	public String getRateUnit() {
		return rateUnit;
	}

	public void setRateUnit(String rateUnit) {
		this.rateUnit = rateUnit;
	}

	public Integer getBucketSize() {
		return bucketSize;
	}

	public void setBucketSize(Integer bucketSize) {
		this.bucketSize = bucketSize;
	}

	public Integer getMaxConcurrent() {
		return maxConcurrent;
	}

	public void setMaxConcurrent(Integer maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}
}
