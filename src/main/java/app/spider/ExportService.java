/*
 * Keeps the SpiderContext passed to the constructor in a protected field.
 */
package app.spider;

public class ExportService {
	protected SpiderContext context;

	public ExportService(SpiderContext context) {
		this.context = context;
	}
}
