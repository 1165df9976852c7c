/*
 * Holds the shared SpiderContext for subclasses and defines no behaviour of its own.
 */
package app.spider;

public class QueueService {
	protected SpiderContext context;

	public QueueService(SpiderContext context) {
		this.context = context;
	}
}
