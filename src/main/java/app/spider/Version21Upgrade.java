/*
 * Upgrade step from 2.0.2 to 2.1. upgrade ignores the context and returns a fixed success message.
 */
package app.spider;

/**
 * 2.0.2 到 2.1 版本升级：没有数据变化
 */
public class Version21Upgrade implements VersionUpgrade {

	@Override
	public String getFromVersion() {
		return "2.0.2";
	}

	@Override
	public String getToVersion() {
		return "2.1";
	}

	@Override
	public String upgrade(SpiderContext server) {
		return "Successfully updated to 2.1 version.";
	}
}
