/*
 * One upgrade step: its from and to version strings, and an upgrade call that may throw
 * UpgradeException.
 */
package app.spider;

/**
 * 一个版本升级步骤
 */
public interface VersionUpgrade {

	public String getFromVersion();

	public String getToVersion();

	public String upgrade(SpiderContext server) throws UpgradeException;
}
