/*
 * Writes one crawl-URL failure row and one schedule row through the context's store, reads each
 * back by the id the store assigned, compares every field and deletes the row. The failure row
 * carries a URL of more than 1400 characters, so a long value must come back whole. The schedule's
 * fields are joined with "|" into one string, so a single assertion shows every value that
 * differs.
 */
package app.spider;

import static org.junit.Assert.assertEquals;

import com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable;
import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

/**
 * The two hand-enhanced models of the first commit on the context's store
 */
public class StoreTest {

	@Test
	public void handEnhancedModelsAreStoredAndReadBack() throws Exception {
		SpiderStore store = TestSupport.context().getStore();
		Crawler_CrawlUrlExceptionTable failed = new Crawler_CrawlUrlExceptionTable();
		// The prefix plus 1400 "x" makes a value longer than 1400 characters.
		failed.setCrawlUrl("http://127.0.0.1/" + StringUtils.repeat("x", 1400));
		failed.setOriginalUrl("http://127.0.0.1/original");
		failed.setRetryDate(new Date(5000L));
		failed.setRetryTimes(2);
		// A negative hash checks that the sign survives storage.
		failed.setUrlHash(-7L);
		store.insert(failed);
		Crawler_CrawlUrlExceptionTable read = store.get(Crawler_CrawlUrlExceptionTable.class, failed.getId());
		assertEquals(failed.getCrawlUrl(), read.getCrawlUrl());
		assertEquals("http://127.0.0.1/original", read.getOriginalUrl());
		assertEquals(5000L, read.getRetryDate().getTime());
		assertEquals(2, (int) read.getRetryTimes());
		assertEquals(-7L, (long) read.getUrlHash());
		store.delete(Crawler_CrawlUrlExceptionTable.class, failed.getId());

		// Constructor order, as the expected string reads it back: task name, time, last time,
		// site id, status, create date, update date, run mode; a null id lets the store assign
		// one.
		Crawler_ScheduleTable schedule = new Crawler_ScheduleTable(null, "CRAWL", "every 7 minutes", new Date(9000L),
				-3L, "stop", new Date(1000L), new Date(2000L), 1);
		schedule.setType("0");
		schedule.setDesc("read back");
		schedule.setNextTime(11L);
		schedule.setLastTimeMillis(9000L);
		store.insert(schedule);
		Crawler_ScheduleTable copy = store.get(Crawler_ScheduleTable.class, schedule.getId());
		assertEquals("CRAWL|every 7 minutes|9000|-3|stop|1000|2000|1|0|read back|11|9000",
				copy.getTaskName() + "|" + copy.getScheduleTime() + "|" + copy.getLastTime().getTime() + "|"
						+ copy.getSiteId() + "|" + copy.getStatus() + "|" + copy.getCreateDate().getTime() + "|"
						+ copy.getUpdateDate().getTime() + "|" + copy.getRunMode() + "|" + copy.getType() + "|"
						+ copy.getDesc() + "|" + copy.getNextTime() + "|" + copy.getLastTimeMillis());
		store.delete(Crawler_ScheduleTable.class, schedule.getId());
	}
}
