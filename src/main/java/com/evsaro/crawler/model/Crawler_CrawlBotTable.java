/*
 * JDO entity for one crawl bot: its URL, rate, version, project, key, RPC auth, pool flag, status
 * text, remark, and create and update dates. It has a database-assigned id, which primaryKey also
 * returns. It is detachable, so rows stay usable after their persistence manager closes.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.PrimaryKeyed;
import java.util.Date;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * 蜘蛛池中的一个蜘蛛（本程序的另一个实例）
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
public class Crawler_CrawlBotTable implements PrimaryKeyed {

	@PrimaryKey
	@Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
	private Long id;

	@Persistent
	private String url;

	@Persistent
	private Integer rate;

	@Persistent
	private String ver;

	@Persistent
	private String project;

	@Persistent
	private String key;

	@Persistent
	private String rpcAuth;

	/**
	 * A boxed Boolean, so it can be null, and unboxing an unset value, as in if
	 * (getIsSpiderPool()), throws NullPointerException.
	 */
	@Persistent
	private Boolean isSpiderPool;

	// Free, Busy or Invalid
	@Persistent
	private String status;

	@Persistent
	private String remark;

	/**
	 * No code here fills either date; callers must set them.
	 */
	@Persistent
	private Date createDate;

	@Persistent
	private Date updateDate;

	public Crawler_CrawlBotTable() {
	}

	/**
	 * Sets only id, url, rate, remark and rpcAuth. Version, project, key, pool flag, status and
	 * both dates stay null until set separately.
	 */
	public Crawler_CrawlBotTable(Long id, String url, Integer rate, String remark, String rpcAuth) {
		this.id = id;
		this.url = url;
		this.rate = rate;
		this.remark = remark;
		this.rpcAuth = rpcAuth;
	}

	@Override
	public Object primaryKey() {
		return id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getRpcAuth() {
		return rpcAuth;
	}

	public void setRpcAuth(String rpcAuth) {
		this.rpcAuth = rpcAuth;
	}

	public Boolean getIsSpiderPool() {
		return isSpiderPool;
	}

	public void setIsSpiderPool(Boolean isSpiderPool) {
		this.isSpiderPool = isSpiderPool;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
