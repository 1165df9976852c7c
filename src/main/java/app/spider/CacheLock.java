/*
 * Holds a Handler callback taking a key and an object. The class itself only stores and returns
 * it.
 */
package app.spider;

/**
 * 缓存锁：持有锁时执行其 handler
 */
public class CacheLock {

	public interface Handler {
		public void process(String key, Object object);
	}

	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
