/*
 * Reads every Crawler_QueueTable row through SpiderStore with an unfiltered JDOQL query and
 * returns the results as detached objects.
 */
package app.spider;

import com.evsaro.crawler.model.Crawler_QueueTable;

import java.util.List;

public class QueueDao {
	private SpiderStore store;

	public QueueDao(SpiderStore store) {
		this.store = store;
	}

	@SuppressWarnings("unchecked")
	public List<Crawler_QueueTable> getQueueTables() {
		return store.query("select from " + Crawler_QueueTable.class.getName());
	}
}
