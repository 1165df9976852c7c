/*
 * Keeps the SpiderContext passed to the constructor in a protected field.
 */
package app.spider;

public class NotifyService {
	protected SpiderContext context;

	public NotifyService(SpiderContext context) {
		this.context = context;
	}
}
