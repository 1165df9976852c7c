/*
 * Keeps an ordered chain of version upgrade steps and applies them to move the stored system
 * version forward. upgradeToLatest walks the list once in order and runs a step only when its
 * from-version equals the current version. After each step it saves the new version, so later
 * steps in the list chain on. The constructor order therefore decides which upgrades can run.
 */
package app.spider;

import java.util.ArrayList;
import java.util.List;

public class UpgradeManager {

	private SpiderContext server;
	private List<VersionUpgrade> upgradeSteps;

	public UpgradeManager(SpiderContext server) {
		this.server = server;

		this.upgradeSteps = new ArrayList<VersionUpgrade>();
		this.upgradeSteps.add(new Version201Upgrade());
		this.upgradeSteps.add(new Version202Upgrade());
		this.upgradeSteps.add(new Version21Upgrade());
		this.upgradeSteps.add(new Version211Upgrade());
		this.upgradeSteps.add(new Version22Upgrade());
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

		// With no stored version, no step runs and nothing is written; the latest version is
		// returned.
		if (currentVersion == null) {
			return getLatestVersion();
		}

		
		for (VersionUpgrade step : this.upgradeSteps) {

			// Single pass: from "2.2", ScheduleTimeUpgrade runs, the version becomes "2.3", and
			// later steps starting at "2.3" follow. A version matching no step is returned
			// unchanged. A throwing step stops the loop, and versions saved by earlier steps
			// remain.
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
		// The latest version is the to-version of the last step in the constructor's list.
		VersionUpgrade lastest = this.upgradeSteps.get(this.upgradeSteps
				.size() - 1);

		return lastest.getToVersion();
	}
}
