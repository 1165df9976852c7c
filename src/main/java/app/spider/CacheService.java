/*
 * Keeps the SpiderContext passed to the constructor in a protected field.
 */
package app.spider;

public class CacheService {
	protected SpiderContext context;

	public CacheService(SpiderContext context) {
		this.context = context;
	}
}
