/*
 * Keeps the SpiderContext passed to the constructor in a protected field.
 */
package app.spider;

public class DictService {
	protected SpiderContext context;

	public DictService(SpiderContext context) {
		this.context = context;
	}
}
