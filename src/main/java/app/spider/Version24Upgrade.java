/*
 * Upgrades stored schedules from version 2.3 to 2.4 by filling in lastTimeMillis from lastTime,
 * first giving any schedule without a lastTime the current time. Schedules are read in pages of 50
 * through one persistence session until a page comes back null or empty, and each is saved through
 * the store context. Any exception becomes an UpgradeException, and the session is closed in the
 * finally block.
 */
package app.spider;

import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.util.Date;
import java.util.List;

import javax.jdo.PersistenceManager;

public class Version24Upgrade implements VersionUpgrade {

	@Override
	public String getFromVersion() {
		return "2.3";
	}

	@Override
	public String getToVersion() {
		return "2.4";
	}

	@Override
	public String upgrade(SpiderContext spiderContext) throws UpgradeException {
		int processedSize = 50;
		StoreContext config = spiderContext.getStoreContext();
		PersistenceSession session = PersistenceSessions.getInstance().open(config.getDataSourceKey());
		PersistenceManager pm = session.getManager();
		try {
			int startIndex = 0;
			while (true) {
				List<Crawler_ScheduleTable> crs = spiderContext
						.getScheduleDao().listSchedulesPage(pm, startIndex, processedSize);

				if (crs == null || crs.isEmpty()) {
					break;
				}

				for (Crawler_ScheduleTable cr : crs) {
					if (cr.getLastTime() == null) {
						cr.setLastTime(new Date());
					}

					cr.setLastTimeMillis(cr.getLastTime().getTime());
					spiderContext.getStoreContext().save(cr);
				}

				startIndex++;
			}
		} catch (Exception e) {
			throw new UpgradeException("update version to 2.4 error", e);
		} finally {
			session.close();
		}

		return "Successfully updated to 2.4 version.";
	}
}
