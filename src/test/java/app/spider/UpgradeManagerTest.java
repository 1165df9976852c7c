/*
 * Checks UpgradeManager.upgradeToLatest against one schedule row and the stored
 * "system.property.version". A run starts from the stored version, applies only the later steps
 * and records the latest version, and a failing step leaves the version as it was. ConfigStore is
 * a shared singleton, so each test saves the version first and puts it back in finally.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.lang.reflect.Proxy;
import java.util.Date;

import org.junit.Test;

/**
 * The upgrade chain from the stored version to the latest.
 */
public class UpgradeManagerTest {

	@Test
	public void upgradesStepByStepFromTheStoredVersion() throws Exception {
		SpiderContext context = TestSupport.context();
		Crawler_ScheduleTable table = new Crawler_ScheduleTable();
		// The nanoTime suffix keeps the task name unique in the database all tests share.
		table.setTaskName("UPGRADE_" + System.nanoTime());
		table.setScheduleTime("every 3 minutes");
		table.setStatus("run");
		table.setRunMode(1);
		Long id = context.getScheduleDao().addSchedule(table);
		Crawler_ScheduleTable changes = new Crawler_ScheduleTable();
		// A Date for the last time and millis for the next time, the two fields the 2.3 and 2.4
		// steps rewrite.
		Date lastTime = new Date(1700000000000L);
		changes.setLastTime(lastTime);
		changes.setNextTime(1800000000000L);
		context.getStore().update(Crawler_ScheduleTable.class, id, changes);
		ConfigStore config = ConfigStore.getInstance();
		String version = config.getProperty("system.property.version");
		UpgradeManager upgrades = new UpgradeManager(context);
		try {
			// From 2.4 only the 2.5 step runs, so the next time stays 1800000000000 and the
			// last-time millis are still -1.
			config.setProperty("system.property.version", "2.4");
			assertEquals("2.5", upgrades.upgradeToLatest());
			Crawler_ScheduleTable stored = context.getStore().get(Crawler_ScheduleTable.class, id);
			assertEquals("2.3 and 2.4 not run", -1L, stored.getLastTimeMillis().longValue());
			assertEquals(1800000000000L, stored.getNextTime().longValue());

			// From 2.0 the 2.3 step sets the next time to -1, and the 2.4 step copies the
			// 1700000000000 ms of lastTime into the millis field.
			config.setProperty("system.property.version", "2.0");
			assertEquals("2.5", upgrades.upgradeToLatest());
			assertEquals("2.5", config.getProperty("system.property.version"));
			stored = context.getStore().get(Crawler_ScheduleTable.class, id);
			assertEquals("2.3 resets the next time", -1L, stored.getNextTime().longValue());
			assertEquals("2.4 keeps the last time in millis", lastTime.getTime(),
					stored.getLastTimeMillis().longValue());

			config.removeProperty("system.property.version");
			assertEquals("a fresh install is at the latest", "2.5", upgrades.upgradeToLatest());
		} finally {
			// A version that was absent before the test is not put back.
			if (version != null) {
				config.setProperty("system.property.version", version);
			}
			context.getScheduleDao().deleteSchedule(id);
		}
	}

	@Test
	public void aFailedStepKeepsItsVersion() throws Exception {
		SpiderContext context = TestSupport.context();
		// a context that cannot list the schedules or the crawl bots
		SpiderContext failing = (SpiderContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SpiderContext.class },
				(p, m, args) -> m.getName().matches("getScheduleDao|getCrawlBot") ? null : m.invoke(context, args));
		ConfigStore config = ConfigStore.getInstance();
		String version = config.getProperty("system.property.version");
		try {
			// For each start version the test expects an UpgradeException and the stored version
			// left unchanged.
			for (String from : new String[] { "2.2", "2.3", "2.4" }) {
				config.setProperty("system.property.version", from);
				try {
					new UpgradeManager(failing).upgradeToLatest();
					fail("failed upgrade from " + from + " reported success");
				} catch (UpgradeException e) {
					assertEquals(from, config.getProperty("system.property.version"));
				}
			}
		} finally {
			if (version != null) {
				config.setProperty("system.property.version", version);
			}
		}
	}
}
