package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ScheduleServiceTest {

	@Test
	public void saveCrawlScheduleRefusesMalformedTimeOrDate() throws Exception {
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
