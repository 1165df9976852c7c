/*
 * Checked exception that always carries both a message and a cause.
 */
package app.spider;

public class UpgradeException extends Exception {
	private static final long serialVersionUID = 1L;

	public UpgradeException(String message, Throwable cause) {
		super(message, cause);
	}
}
