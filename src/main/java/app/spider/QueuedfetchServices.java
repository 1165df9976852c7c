/*
 * Accessor for the shared crawler, task, event and remote-client services, plus a map of remotely
 * callable services.
 */
package app.spider;

import java.util.Map;

public interface QueuedfetchServices {

	public CrawlerService getCrawlerService();

	public TaskService getTaskService();

	/**
	 * 远程调用的服务，键为 /_ah/remote/ 之后的路径
	 */
	public Map<String, Object> getServiceMap();

	public EventService getEventService();

	public RemoteClient getRemoteClient();
}
