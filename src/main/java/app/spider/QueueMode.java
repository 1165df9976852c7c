/*
 * Callback interface that receives a SpiderEvent. QueueManager exposes and replaces the active
 * mode.
 */
package app.spider;

/**
 * 队列的模式：收到的事件交给谁处理
 */
public interface QueueMode {

	public void onEvent(SpiderEvent event);
}
