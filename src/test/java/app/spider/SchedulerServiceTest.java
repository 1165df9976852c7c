/*
 * Checks SchedulerService.nextTime for interval, daily and one-off schedule strings, and runs the
 * cron job through the test context. at() parses wall-clock times in Asia/Shanghai, so the
 * expected values do not depend on the machine's default zone. The cron test saves the cron
 * property and the listener's enabled flag first and restores both, and deletes its schedule, in
 * finally.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The cron: next times of each schedule form, and a run through the program's context.
 */
public class SchedulerServiceTest {
	private static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");

	private static long at(String time) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TZ);
		return format.parse(time).getTime();
	}

	@Test
	public void nextTimeOfRepeatingSchedules() throws Exception {
		Date now = new Date(at("2026-03-01 10:30"));
		assertEquals(now.getTime() + 5 * 60000L, SchedulerService.nextTime("every 5 minutes", now, TZ));
		assertEquals(now.getTime() + 12 * 3600000L, SchedulerService.nextTime("every 12 hours", now, TZ));
		// A daily time later today gives today; an earlier one gives tomorrow; a time equal to now
		// also gives tomorrow, so a daily schedule never yields now itself.
		assertEquals(at("2026-03-01 11:00"), SchedulerService.nextTime("every Day 11:00", now, TZ));
		assertEquals(at("2026-03-02 09:00"), SchedulerService.nextTime("every Day 09:00", now, TZ));
		assertEquals(at("2026-03-02 10:30"), SchedulerService.nextTime("every Day 10:30", now, TZ));
	}

	@Test
	public void oneOffScheduleRunsOnce() throws Exception {
		Date now = new Date(at("2026-03-01 10:30"));
		assertEquals(at("2026-03-05 08:00"), SchedulerService.nextTime("2026-03-05 08:00", now, TZ));
		// A one-off time already past gives Long.MAX_VALUE, so it is never due again.
		assertEquals(Long.MAX_VALUE, SchedulerService.nextTime("2026-02-01 08:00", now, TZ));
	}

	@Test
	public void cronRunsDueSchedulesOnlyWhenInstalledAndNotStopped() throws Exception {
		SpiderContext context = TestSupport.context();
		Crawler_ScheduleTable table = new Crawler_ScheduleTable();
		// A unique task name with no job behind it, so a run only updates the schedule's times.
		table.setTaskName("NO_JOB_" + System.nanoTime());
		table.setScheduleTime("every 3 minutes");
		table.setStatus("run");
		table.setRunMode(1);
		table.setType("1");
		Long id = context.getScheduleDao().addSchedule(table);
		ConfigStore config = ConfigStore.getInstance();
		String cron = config.getProperty("system.property.cron");
		boolean enabled = CrawlerContextListener.enabled;
		Runnable job = new CronSchedulerListener().new CronJob();
		try {
			// With the property "stop", and then with it empty but the listener disabled, the job
			// runs nothing: the next time stays at -1.
			config.setProperty("system.property.cron", "stop");
			job.run();
			config.setProperty("system.property.cron", "");
			CrawlerContextListener.enabled = false;
			job.run();
			assertEquals(Long.valueOf(-1), context.getStore().get(Crawler_ScheduleTable.class, id).getNextTime());

			CrawlerContextListener.enabled = true;
			long before = System.currentTimeMillis();
			// Once enabled, a run sets last time at or after before, the same value in millis, and
			// next time three minutes later.
			job.run();
			Crawler_ScheduleTable ran = context.getStore().get(Crawler_ScheduleTable.class, id);
			assertTrue(ran.getLastTime().getTime() >= before);
			assertEquals(ran.getLastTime().getTime(), ran.getLastTimeMillis().longValue());
			assertEquals(ran.getLastTime().getTime() + 3 * 60000L, ran.getNextTime().longValue());
		} finally {
			CrawlerContextListener.enabled = enabled;
			if (cron == null) {
				config.removeProperty("system.property.cron");
			} else {
				config.setProperty("system.property.cron", cron);
			}
			context.getScheduleDao().deleteSchedule(id);
		}
	}
}
