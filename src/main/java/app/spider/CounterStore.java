/*
 * Reads crawl counters from SpiderCache by name, with a date suffix for daily values.
 */
package app.spider;

/**
 * 采集计数，读自蜘蛛缓存；计数由采集引擎写入
 */
public class CounterStore {
	private SpiderCache cache;

	public CounterStore(SpiderCache cache) {
		this.cache = cache;
	}

	/**
	 * @param date 为 null 时返回总数，否则返回这一天（yyyy-MM-dd）的数
	 */
	public long getValue(String name, String date) {
		// For example, name x with date d reads key x.d, while a null date reads key x.
		return cache.getCounter(date == null ? name : name + "." + date);
	}

	public long getDailyCount(String name, String date) {
		return getValue(name, date);
	}

	public CounterStore getCollector() {
		return this;
	}

	/**
	 * 计数直接写入缓存，没有要写出的缓冲
	 */
	public void flush(Object key) {
		AppLog.info("Statistic flushed.");
	}
}
