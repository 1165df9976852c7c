/*
 * Serializable bean that describes one cached spider by id, url, key, rate and rpcAuth.
 * SpiderCache.evict calls getId().equals on each cached item, so every item must have a non-null
 * id before it is cached.
 */
package app.spider;

import java.io.Serializable;

/**
 * 缓存队列中的一个蜘蛛
 */
public class SpiderItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String url;
	private String key;
	private Integer rate;
	private String rpcAuth;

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

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	public String getRpcAuth() {
		return rpcAuth;
	}

	public void setRpcAuth(String rpcAuth) {
		this.rpcAuth = rpcAuth;
	}
}
