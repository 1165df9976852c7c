/*
 * Forwards each event to onEvent of the current mode of the context's scheduler.
 */
package app.spider;

/**
 * 把事件交给队列管理器的 SpiderActionBinder
 */
public class EventService {
	private SpiderContext context;

	public EventService(SpiderContext context) {
		this.context = context;
	}

	public void handle(SpiderEvent event) {
		context.getScheduler().getMode().onEvent(event);
	}
}
