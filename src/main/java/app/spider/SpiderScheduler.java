/*
 * QueueManager extended with start and stop lifecycle calls.
 */
package app.spider;

public interface SpiderScheduler extends QueueManager {

	/** 启动队列的工作线程 */
	public void start();

	public void stop();
}
