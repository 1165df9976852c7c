/*
 * Holds the shared SpiderContext for subclasses and defines no behaviour of its own.
 */
package app.spider;

public class SettingService {
	protected SpiderContext context;

	public SettingService(SpiderContext context) {
		this.context = context;
	}
}
