/*
 * Keeps the SpiderContext passed to the constructor in a protected field.
 */
package app.spider;

public class AccountService {
	protected SpiderContext context;

	public AccountService(SpiderContext context) {
		this.context = context;
	}
}
