/*
 * Upgrade step from 2.2 to 2.3 that pages through every schedule row and resets its next run time,
 * so schedules get recomputed. All pages are read through one persistence session, which is closed
 * in finally.
 */
package app.spider;

import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.util.List;

import javax.jdo.PersistenceManager;

/**
 * 2.3 版本 根据数据库把所有任务的下次执行任务清除，让它们重新计算时间。
 */
public class ScheduleTimeUpgrade implements VersionUpgrade {

	@Override
	public String getFromVersion() {
		return "2.2";
	}

	@Override
	public String getToVersion() {
		return "2.3";
	}

	@SuppressWarnings("unchecked")
	@Override
	public String upgrade(SpiderContext server) throws UpgradeException {
		// pos advances by one per loop, and the loop ends at the first null or empty page.
		int count = 50;
		int pos = 0;

		CrawlPersistence persistence = server.getPersistence();

		PersistenceSession session = PersistenceSessions.getInstance().open(persistence.getUnitName());
		PersistenceManager pm = session.getManager();
		try {
			while (true) {
				List<Crawler_ScheduleTable> scheduleList = server.getScheduleDao().listSchedulesPage(pm, pos, count);
				pos += 1;
				if (scheduleList == null || scheduleList.isEmpty())
					break;

				for (Crawler_ScheduleTable ct : scheduleList) {
					// -1 clears the stored next run time.
					ct.setNextTime(-1L);
					server.getPersistence().update(ct);
				}

			}
		} catch (Exception e) {
			// Any failure becomes an UpgradeException, which stops the chain in UpgradeManager.
			throw new UpgradeException("update version to 2.3 error", e);
		} finally {
			session.close();
		}

		return "Successfully updated to 2.3 version.";
	}

}
