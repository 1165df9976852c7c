/*
 * Keeps spider settings, the cached spider list and counters either in a BackendFactory backend
 * or, when that backend is null, in one local concurrent map. The Settings and Queue inner views
 * share this storage. In the backend, a hash is keyed by one of the constants below with the entry
 * name as the field. Locally, the key is the constant with the entry name appended.
 */
package app.spider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蜘蛛缓存（设置、蜘蛛队列、计数）：system.cache=redis 时存于 Redis，否则存于本地内存
 */
public class SpiderCache {
	/**
	 * Local keys join these constants directly to the name with no separator. For example, setting
	 * timeout is stored locally as spider.settingstimeout.
	 */
	private static final String SETTINGS_KEY = "spider.settings";
	private static final String QUEUE_KEY = "spider.queue";
	private static final String COUNTERS_KEY = "spider.counters";

	/** null: 本地内存 */
	private final BackendFactory backend;
	private final SystemProperties properties;
	private final Map<String, Object> local = new ConcurrentHashMap<String, Object>();

	private final Settings settings = new Settings();
	private final Queue queue = new Queue();

	public SpiderCache(BackendFactory backend, SystemProperties properties) {
		this.backend = backend;
		this.properties = properties;
	}

	public class Settings {

		public boolean hasSetting(String key) {
			return getSetting(key) != null;
		}

		public String getSetting(String key) {
			return backend != null ? backend.getHashField(SETTINGS_KEY, key) : (String) local.get(SETTINGS_KEY + key);
		}

		public void putSetting(String key, String value) {
			if (backend != null) {
				backend.setHashField(SETTINGS_KEY, key, value);
			} else {
				local.put(SETTINGS_KEY + key, value);
			}
		}
	}

	public class Queue {

		public void reset() {
			if (backend != null) {
				backend.remove(QUEUE_KEY);
			} else {
				local.remove(QUEUE_KEY);
			}
		}

		public boolean isLoaded() {
			return backend != null ? backend.exists(QUEUE_KEY) : local.containsKey(QUEUE_KEY);
		}

		@SuppressWarnings("unchecked")
		public List<SpiderItem> getAll() {
			// Returns null when no list has been stored yet.
			return (List<SpiderItem>) (backend != null ? backend.get(QUEUE_KEY) : local.get(QUEUE_KEY));
		}

		public void setAll(List<SpiderItem> items) {
			// Stores a copy so that later changes to the caller's list do not alter the cache. In
			// local mode, getAll then returns this same stored copy.
			ArrayList<SpiderItem> copy = new ArrayList<SpiderItem>(items);
			if (backend != null) {
				backend.set(QUEUE_KEY, copy);
			} else {
				local.put(QUEUE_KEY, copy);
			}
		}
	}

	public Settings getSettings() {
		return settings;
	}

	public Queue getQueue() {
		return queue;
	}

	public SystemProperties getProperties() {
		return properties;
	}

	/**
	 * 从缓存的蜘蛛队列中移出一个蜘蛛
	 */
	public void evict(Long id) {
		// Whether the queue was never loaded or holds no list, the call returns without writing
		// anything.
		List<SpiderItem> items = queue.isLoaded() ? queue.getAll() : null;
		if (items == null) {
			return;
		}
		List<SpiderItem> kept = new ArrayList<SpiderItem>();
		for (SpiderItem item : items) {
			// Ids are boxed Longs, so they are compared with equals rather than ==, and equal
			// values from different objects still match.
			if (!item.getId().equals(id)) {
				kept.add(item);
			}
		}
		queue.setAll(kept);
	}

	public SpiderCache getCacheStore() {
		return this;
	}

	/**
	 * 清除缓存的设置，下次读取时重新计算
	 */
	public void clearAll() {
		// In local mode every settings entry is removed by a prefix scan. ConcurrentHashMap allows
		// removal while its key set is being iterated.
		if (backend != null) {
			backend.remove(SETTINGS_KEY);
		} else {
			for (String key : local.keySet()) {
				if (key.startsWith(SETTINGS_KEY)) {
					local.remove(key);
				}
			}
		}
	}

	public long getCounter(String name) {
		String value = backend != null ? backend.getHashField(COUNTERS_KEY, name) : (String) local.get(COUNTERS_KEY + name);
		// A missing counter reads as 0. A stored value that is not a number makes parseLong throw
		// NumberFormatException.
		return value == null ? 0L : Long.parseLong(value);
	}

	/** 缓存中的条目数 */
	public int getSize() {
		// In backend mode this is getDbSize narrowed to int. Locally it counts every entry in the
		// map, including the queue entry.
		return backend != null ? (int) backend.getDbSize() : local.size();
	}

	/** 缓存队列中的蜘蛛数 */
	public int getCount() {
		List<SpiderItem> items = queue.isLoaded() ? queue.getAll() : null;
		return items == null ? 0 : items.size();
	}
}
