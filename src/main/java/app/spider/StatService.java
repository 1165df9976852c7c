/*
 * Stores the given spider context in a protected field for subclasses and does nothing else.
 */
package app.spider;

public class StatService {
	protected SpiderContext context;

	public StatService(SpiderContext context) {
		this.context = context;
	}
}
