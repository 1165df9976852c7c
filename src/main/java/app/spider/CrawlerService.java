/*
 * shutdown only clears the running flag on the shared SpiderContext.
 */
package app.spider;

public class CrawlerService {
	protected SpiderContext context;

	public CrawlerService(SpiderContext context) {
		this.context = context;
	}

	public void shutdown() {
		context.setRunning(false);
	}
}
