/*
 * Holds the shared SpiderContext for subclasses and defines no behaviour of its own.
 */
package app.spider;

public class ProxyService {
	protected SpiderContext context;

	public ProxyService(SpiderContext context) {
		this.context = context;
	}
}
