/*
 * Reads and updates crawl log rows through SpiderStore with JDOQL strings. It offers a paged
 * listing in id order, lookup by id, status updates, and status checks done by counting matching
 * rows.
 */
package app.spider;

import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;

import java.util.List;

/**
 * 采集任务记录：状态 0 采集中，1 完成，2 重试中，-1 删除
 */
public class CrawlDao {
	private SpiderStore store;

	public CrawlDao(SpiderStore store) {
		this.store = store;
	}

	@SuppressWarnings("unchecked")
	public List<Crawler_CrawlDataLogTable> listLogs(int from, int count) {
		// queryRange receives from and from + count, so from 20 with count 10 passes 20 and 30.
		return store.queryRange("select from " + Crawler_CrawlDataLogTable.class.getName() + " order by id", from,
				from + count);
	}

	public Crawler_CrawlDataLogTable findLog(Long id) {
		return store.get(Crawler_CrawlDataLogTable.class, id);
	}

	public void setStatus(Long id, int status) {
		// Only status is set on a fresh object, and store.update applies it to the row with this
		// id.
		Crawler_CrawlDataLogTable changes = new Crawler_CrawlDataLogTable();
		changes.setStatus(status);
		store.update(Crawler_CrawlDataLogTable.class, id, changes);
	}

	public boolean isFinished(Long id) {
		return hasStatus(id, 1);
	}

	public boolean isRetrying(Long id) {
		return hasStatus(id, 2);
	}

	private boolean hasStatus(Long id, int status) {
		// A count above zero means the row exists with that status, so an unknown id gives false.
		return store.countWithParams("select from " + Crawler_CrawlDataLogTable.class.getName()
				+ " where id == idParam && status == statusParam parameters Long idParam, Integer statusParam",
				new Object[] { id, status }) > 0;
	}
}
