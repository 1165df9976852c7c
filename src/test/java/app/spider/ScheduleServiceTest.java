/*
 * Tests the schedule service against the shared test context's store: the default system
 * schedules, paging, descriptions taken from messages, due-schedule queries, one-off times in the
 * configured zone, last-run updates, stop and resume, and the crawl-schedule form. Each test that
 * creates crawl schedules draws a fresh site id from site(), which records it in sites so that
 * cleanUp can delete every schedule of those sites after the test. Tests that change a system
 * schedule or a setting put the old value back in a finally block, because the store and config
 * are shared by all tests.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.common.cron.schedule.ScheduleBean;
import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class ScheduleServiceTest {
	/**
	 * Query prefix for the schedule table; helpers append a where clause with the task name inside
	 * single quotes.
	 */
	private static final String ALL = "select from " + Crawler_ScheduleTable.class.getName();

	/**
	 * Site ids handed out by site(); JUnit makes one instance per test method, so cleanUp only
	 * sees the sites of the test that just ran.
	 */
	private final List<Long> sites = new ArrayList<Long>();

	private static ScheduleService schedules() throws Exception {
		return TestSupport.context().getScheduleDao();
	}

	private static SpiderStore store() throws Exception {
		return TestSupport.context().getStore();
	}

	private static Crawler_ScheduleTable get(Long id) throws Exception {
		return store().get(Crawler_ScheduleTable.class, id);
	}

	private static Crawler_ScheduleTable system(String taskName) throws Exception {
		// Concatenates the name into the query, so it is only called with fixed task names; fails
		// with an exception from get(0) when no row matches.
		return (Crawler_ScheduleTable) store().query(ALL + " where taskName=='" + taskName + "'").get(0);
	}

	private Long site() {
		// nanoTime gives a new value on each call in a run, so the sites of different tests do not
		// share schedules.
		sites.add(System.nanoTime());
		return sites.get(sites.size() - 1);
	}

	/**
	 * Builds the map that getCronInfo is expected to return; cronId is left out when id is null,
	 * which is what a site with only stopped schedules gives (see
	 * siteCrawlSchedulesStopAndResume).
	 */
	private static Map<String, String> cron(String date, String time, Long id) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("cronDate", date);
		info.put("cronTime", time);
		if (id != null) {
			info.put("cronId", String.valueOf(id));
		}
		return info;
	}

	private static List<Long> ids(List<ScheduleBean> beans) {
		List<Long> ids = new ArrayList<Long>();
		for (ScheduleBean bean : beans) {
			ids.add(bean.getId());
		}
		return ids;
	}

	@After
	public void cleanUp() throws Exception {
		for (Long site : sites) {
			// Asks the service for each site's schedules and deletes each one by id, so no crawl
			// schedule survives into the next test.
			for (Crawler_ScheduleTable table : schedules().findSchedulesBySite(site)) {
				schedules().deleteSchedule(table.getId());
			}
		}
	}

	@Test
	public void defaultSchedulesAreInsertedOnceAndFollowTheirTime() throws Exception {
		schedules().initDefaultSchedules(); // the second time: warmUp ran the first
		// Every task type except CRAWL must have exactly one row, so calling init a second time
		// added no duplicates.
		for (ScheduleTaskType type : ScheduleTaskType.values()) {
			if (type != ScheduleTaskType.CRAWL) {
				assertEquals(type.name(), 1, store().count(ALL + " where taskName=='" + type + "'"));
			}
		}
		Crawler_ScheduleTable check = system("SPIDER_CHECK_FREE");
		// Altering the time and next time shows that init rewrites an existing system row: it
		// comes back as "every 2 minutes" with next time -1, not as the stored values.
		check.setScheduleTime("every 5 minutes");
		check.setNextTime(123L);
		store().update(check);
		schedules().initDefaultSchedules();
		check = system("SPIDER_CHECK_FREE");
		assertEquals("every 2 minutes", check.getScheduleTime());
		assertEquals(-1L, (long) check.getNextTime());
	}

	@Test
	public void pagesRunFromOffsetToOffsetPlusCount() throws Exception {
		// listSchedulesPage needs an entity manager, so a session on the store's unit is opened
		// here and closed in finally.
		PersistenceSession session = PersistenceSessions.getInstance().open(store().getUnitName());
		try {
			List<Crawler_ScheduleTable> first = schedules().listSchedulesPage(session.getManager(), 0, 3);
			List<Crawler_ScheduleTable> next = schedules().listSchedulesPage(session.getManager(), 1, 3);
			assertEquals(3, first.size());
			assertEquals(3, next.size());
			// Pages of 3 at offsets 0 and 1 overlap: the second row of the first page is the first
			// row of the next, so the offset counts rows, not pages. The system schedules give the
			// at least four rows this needs.
			assertEquals(first.get(1).getId(), next.get(0).getId());
		} finally {
			session.close();
		}
	}

	@Test
	public void systemSchedulesTakeTheirDescriptionFromMessages() throws Exception {
		Crawler_ScheduleTable cache = system("PERSISTENT_CACHE");
		// The stored description is changed so the assertion below shows that the bean's text
		// comes from the message bundle, not from the column.
		cache.setDesc("stored");
		store().update(cache);
		// A crawl schedule exists during the listing; the type check then shows that only types
		// "1" and "2" are listed, and crawl schedules (type "0") are not.
		schedules().saveCrawlSchedule(site(), null, "", "00:05");
		try {
			Map<String, ScheduleBean> beans = new HashMap<String, ScheduleBean>();
			for (ScheduleBean bean : schedules().listSystemScheduleBeans()) {
				assertTrue(bean.getType(), "1".equals(bean.getType()) || "2".equals(bean.getType()));
				beans.put(bean.getTaskName(), bean);
			}
			assertEquals(MessageBundle.getString("schedule.persistent.cache"), beans.get("PERSISTENT_CACHE").getDesc());
			assertEquals("GAE spider quota checker", beans.get("SPIDER_CHECK_FREE").getDesc());
		} finally {
			// Restores the stored description for later tests.
			cache.setDesc("Cache persistent");
			store().update(cache);
		}
	}

	@Test
	public void dueSchedulesAreRunningOnesWhoseNextTimeHasPassed() throws Exception {
		// Two sites, so stopping one leaves the schedules of the other running.
		Long site = site(), stoppedSite = site();
		Long due = schedules().saveCrawlSchedule(site, null, "", "00:05");
		// A one-off date far ahead is never due, even though its status is running.
		Long later = schedules().saveCrawlSchedule(site, null, "2099-01-01", "00:00");
		Long stopped = schedules().saveCrawlSchedule(stoppedSite, null, "", "00:05");
		schedules().stopCrawlSchedules(stoppedSite);
		long now = System.currentTimeMillis();
		List<Long> all = ids(schedules().findDueRunningSchedules(now));
		assertTrue(all.contains(due));
		assertFalse(all.contains(later));
		assertFalse(all.contains(stopped));
		// Filtering by type "0" keeps the crawl schedule; type "2" drops it.
		assertTrue(ids(schedules().findDueSchedulesByType(now, "0")).contains(due));
		assertFalse(ids(schedules().findDueSchedulesByType(now, "2")).contains(due));
	}

	@Test
	public void oneOffTimeIsReadInTheSettingsTimeZone() throws Exception {
		ConfigStore config = TestSupport.context().getConfigStore();
		// Asia/Shanghai is UTC+8, so the local time 2030-01-02 03:04 is 2030-01-01 19:04 UTC, the
		// millisecond value asserted below. The property is removed in finally.
		config.setProperty("system.timezone", "Asia/Shanghai");
		try {
			Crawler_ScheduleTable table = new Crawler_ScheduleTable();
			table.setTaskName("CRAWL");
			table.setSiteId(site());
			table.setStatus("run");
			// Run mode 2 marks a one-off with a "yyyy-MM-dd HH:mm" time; mode 1 marks a repeating
			// one.
			table.setRunMode(2);
			table.setScheduleTime("2030-01-02 03:04");
			Long id = schedules().addSchedule(table);
			assertEquals(1893524640000L, (long) get(id).getNextTime()); // 2030-01-01 19:04 UTC

			// changes carries only id, run mode and time; the site id assertion at the end shows
			// the update leaves unset fields as they were.
			Crawler_ScheduleTable changes = new Crawler_ScheduleTable();
			changes.setId(id);
			changes.setRunMode(2);
			changes.setScheduleTime("2030-01-02 04:04");
			schedules().updateSchedule(changes);
			// One local hour later gives exactly 3,600,000 ms more.
			assertEquals(1893524640000L + 3600000L, (long) get(id).getNextTime());
			changes.setRunMode(1);
			changes.setScheduleTime("every 5 minutes");
			schedules().updateSchedule(changes);
			// Switching to repeating mode resets the next time to -1.
			assertEquals(-1L, (long) get(id).getNextTime());
			assertEquals(table.getSiteId(), get(id).getSiteId());
		} finally {
			config.removeProperty("system.timezone");
		}
	}

	@Test
	public void lastRunTimeExistenceAndDeletion() throws Exception {
		// The date "0000-00-00" makes a daily schedule, stored as "every Day 23:47".
		Long id = schedules().saveCrawlSchedule(site(), null, "0000-00-00", "23:47");
		// The last run is stored both as a Date and as millis, and the next time is stored as
		// given (99).
		schedules().updateLastRunTime(id, new Date(1000000L), 99L);
		Crawler_ScheduleTable table = get(id);
		assertEquals(1000000L, table.getLastTime().getTime());
		assertEquals(1000000L, (long) table.getLastTimeMillis());
		assertEquals(99L, (long) table.getNextTime());
		assertEquals("every Day 23:47", table.getScheduleTime());
		assertEquals("run", table.getStatus());

		// The probe has only task name and time, so existsSchedule matches on those two fields.
		Crawler_ScheduleTable probe = new Crawler_ScheduleTable();
		probe.setTaskName("CRAWL");
		probe.setScheduleTime("every Day 23:47");
		assertTrue(schedules().existsSchedule(probe));
		schedules().deleteSchedule(id);
		assertFalse(schedules().existsSchedule(probe));
	}

	@Test
	public void siteCrawlSchedulesStopAndResume() throws Exception {
		Long site = site();
		Long id = schedules().saveCrawlSchedule(site, null, "", "01:30");
		// After stopping, getCronInfo returns empty date and time and no id, so it reads only
		// running schedules.
		schedules().stopCrawlSchedules(site);
		assertEquals("stop", get(id).getStatus());
		assertEquals(cron("", "", null), schedules().getCronInfo(site));
		schedules().resumeCrawlSchedules(site);
		assertEquals("run", get(id).getStatus());
		assertEquals(cron("", "01:30", id), schedules().getCronInfo(site));
	}

	@Test
	public void crawlScheduleFormsAreSavedAndReadBack() throws Exception {
		Long site = site();
		// An empty date with hh:mm gives an interval in minutes: 00:05 becomes "every 5 minutes",
		// run mode 1, type "0".
		Long id = schedules().saveCrawlSchedule(site, null, "", "00:05");
		Crawler_ScheduleTable table = get(id);
		assertEquals("every 5 minutes", table.getScheduleTime());
		assertEquals(1, (int) table.getRunMode());
		assertEquals("0", table.getType());
		assertEquals(cron("", "00:05", id), schedules().getCronInfo(site));
		// Saving the same form again without an id returns null and adds no second row.
		assertNull(schedules().saveCrawlSchedule(site, null, "", "00:05"));
		assertEquals(1, schedules().findSchedulesBySite(site).size());

		// Passing the id updates that row in place.
		schedules().saveCrawlSchedule(site, id, "", "12:30");
		assertEquals(cron("", "12:30", id), schedules().getCronInfo(site));
		// Hours and minutes need not be two digits: 1:5 is 1 × 60 + 5 = 65 minutes.
		schedules().saveCrawlSchedule(site, id, "", "1:5");
		assertEquals("every 65 minutes", get(id).getScheduleTime());
		schedules().saveCrawlSchedule(site, id, "0000-00-00", "08:15");
		assertEquals("every Day 08:15", get(id).getScheduleTime());
		assertEquals(cron("0000-00-00", "08:15", id), schedules().getCronInfo(site));
		// A real date turns the schedule into a one-off, run mode 2.
		schedules().saveCrawlSchedule(site, id, "2030-05-06", "07:08");
		assertEquals(2, (int) get(id).getRunMode());
		assertEquals(cron("2030-05-06", "07:08", id), schedules().getCronInfo(site));
	}

	@Test
	public void saveCrawlScheduleRefusesMalformedTimeOrDate() throws Exception {
		// The input is refused with an IllegalArgumentException whose message ends with the
		// rejected text; site 1 is never used for a stored row.
		ScheduleService schedules = TestSupport.context().getScheduleDao();
		try {
			schedules.saveCrawlSchedule(1L, null, "", "7 o'clock");
			fail("malformed time accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid cron time: 7 o'clock", e.getMessage());
		}
		try {
			schedules.saveCrawlSchedule(1L, null, "2026/01/01", "10:00");
			fail("malformed date accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid cron date: 2026/01/01", e.getMessage());
		}
	}
}
