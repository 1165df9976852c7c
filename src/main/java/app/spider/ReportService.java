/*
 * Holds the shared SpiderContext for subclasses and defines no behaviour of its own.
 */
package app.spider;

public class ReportService {
	protected SpiderContext context;

	public ReportService(SpiderContext context) {
		this.context = context;
	}
}
