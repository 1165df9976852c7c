/*
 * Reads the central service root address from the system.root.url setting, which is null when
 * unset.
 */
package app.spider;

/**
 * 中心服务的地址
 */
public class AppUrls {

	public static String getRootUrl() {
		return ConfigStore.getInstance().getProperty("system.root.url");
	}
}
