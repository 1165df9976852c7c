/*
 * Only keeps the context for subclasses and has no behaviour of its own.
 */
package app.spider;

public class LogService {
	protected SpiderContext context;

	public LogService(SpiderContext context) {
		this.context = context;
	}
}
