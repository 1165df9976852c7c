/*
 * Process-wide singleton that holds the SpiderContext. initContext stores the context before
 * starting it, so code reached from start() can already see it. getContext returns null until
 * then.
 */
package app.spider;

/**
 * 保存程序的上下文
 */
public class SpiderContextHolder {
	private static final SpiderContextHolder instance = new SpiderContextHolder();

	private SpiderContext context;

	public static SpiderContextHolder getInstance() {
		return instance;
	}

	public SpiderContext getContext() {
		return context;
	}

	/**
	 * 保存并启动上下文
	 */
	public void initContext(SpiderContext context) {
		this.context = context;
		context.start();
	}
}
