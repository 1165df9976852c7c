/*
 * Upgrade step from 2.1.1 to 2.2. upgrade changes no data and only returns a success message.
 */
package app.spider;

/**
 * 2.1.1 到 2.2 版本升级：没有数据变化
 */
public class Version22Upgrade implements VersionUpgrade {

	@Override
	public String getFromVersion() {
		return "2.1.1";
	}

	@Override
	public String getToVersion() {
		return "2.2";
	}

	@Override
	public String upgrade(SpiderContext server) {
		return "Successfully updated to 2.2 version.";
	}
}
