/*
 * Serializable event that carries only its SpiderAction type, which is fixed at construction.
 */
package app.spider;

import java.io.Serializable;

public class SpiderEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private SpiderAction type;

	public SpiderEvent(SpiderAction type) {
		this.type = type;
	}

	public SpiderAction getType() {
		return type;
	}
}
