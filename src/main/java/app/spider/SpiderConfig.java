/*
 * Reads task queue settings from the ConfigStore: the backend type, prefixed groups of Redis,
 * ActiveMQ and cache keys, and integer limits with fixed defaults.
 */
package app.spider;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务队列的配置，读自 config.properties
 */
public class SpiderConfig extends SpiderSettings {

	public SpiderConfig(ConfigStore properties) {
		super(properties);
	}

	/** queue.store: 空为内部队列，redis 或 ActiveMQ */
	public String getBackendType() {
		return properties.getProperty("queue.store");
	}

	public Map<String, String> getRedisQueues() {
		return withPrefix("queue.store.redis.");
	}

	public Map<String, String> getActiveMqQueues() {
		return withPrefix("queue.store.activeMQ");
	}

	/** system.cache.redis.ip 和 system.cache.redis.port */
	public Map<String, String> getCacheConfig() {
		return withPrefix("system.cache.redis.");
	}

	public int getPoolSize() {
		return getInt("queue.pool.size", 10);
	}

	public int getBucketSize() {
		return getInt("queue.bucket.size", 10);
	}

	public int getMaxConcurrent() {
		return getInt("queue.max.concurrent", 10);
	}

	public int getTimeout() {
		return getInt("queue.timeout", -1);
	}

	public int getLockTimeout() {
		return getInt("queue.lock.timeout", 300);
	}

	public int getPageSize() {
		return getInt("queue.page.size", 50);
	}

	public int getMaxRetries() {
		return getInt("queue.max.retries", 2);
	}

	private int getInt(String key, int defaultValue) {
		String value = properties.getProperty(key);
		// Blank or missing values fall back to the default. For example, queue.pool.size set to "
		// 20 " is trimmed to 20, while a non-numeric value makes parseInt throw
		// NumberFormatException.
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		return Integer.parseInt(value.trim());
	}

	private Map<String, String> withPrefix(String prefix) {
		Map<String, String> result = new HashMap<String, String>();
		// stringPropertyNames covers only String keys and values, including those from Properties
		// defaults. The returned map keeps the full key names, prefix included.
		for (String key : properties.getProperties().stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				result.put(key, properties.getProperty(key));
			}
		}
		return result;
	}
}
