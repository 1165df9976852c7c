/*
 * Unchecked exception built from a message only, with no cause.
 */
package app.spider;

public class SpiderException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SpiderException(String message) {
		super(message);
	}
}
