/*
 * A SpiderListener whose handle passes every event to handleEvent. Implementations also supply a
 * RemoteClient.
 */
package app.spider;

public abstract class EventHandlerBase implements SpiderListener {

	@Override
	public void handle(SpiderEvent event) {
		handleEvent(event);
	}

	public abstract void handleEvent(SpiderEvent event);

	protected abstract RemoteClient getClient();
}
