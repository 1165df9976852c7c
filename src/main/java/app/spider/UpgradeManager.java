package app.spider;

import java.util.ArrayList;
import java.util.List;

public class UpgradeManager {

	private SpiderContext server;
	private List<VersionUpgrade> upgradeSteps;

	public UpgradeManager(SpiderContext server) {
		this.server = server;

		this.upgradeSteps = new ArrayList<VersionUpgrade>();
		this.upgradeSteps.add(new Upgrade1());
		this.upgradeSteps.add(new Upgrade2());
		this.upgradeSteps.add(new Upgrade3());
		this.upgradeSteps.add(new Upgrade4());
		this.upgradeSteps.add(new Upgrade5());
		// 2.3版本更新
		this.upgradeSteps.add(new ScheduleTimeUpgrade());
		this.upgradeSteps.add(new Version24Upgrade());
		this.upgradeSteps.add(new Upgrade25());
	}

	/**
	 * 将系统的版本更新到最新版本
	 * 
	 * @return 升级后的最新版本
	 * @throws UpgradeException
	 *             升级操作异常
	 */
	public String upgradeToLatest() throws UpgradeException {
		String currentVersion = this.server.getSettings().getSystemProperties().getProperty("system.property.version");
		SystemProperties properties = this.server.getSystemProperties();

		if (currentVersion == null) {
			return getLatestVersion();
		}

		
		for (VersionUpgrade step : this.upgradeSteps) {

			if (currentVersion.equals(step.getFromVersion())) {
				String result = step.upgrade(this.server);
				AppLog.info(result);

				currentVersion = step.getToVersion();
				properties.setProperty("system.property.version",
						currentVersion);
			}
		}

		return currentVersion;
	}

	public String getLatestVersion() {
		VersionUpgrade lastest = this.upgradeSteps.get(this.upgradeSteps
				.size() - 1);

		return lastest.getToVersion();
	}
}
