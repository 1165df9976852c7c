/*
 * Deserializes the message body with RedisClient into a SpiderEvent and hands it to the shared
 * spider context's event service, ignoring the message text, headers and query type.
 */
package app.spider;

import java.util.Map;

public class QueueTaskMessage extends QueueTask {
	private static final long serialVersionUID = -5450787073734475368L;

	public QueueTaskMessage(String queueName, TaskRequest taskRequest, byte[] body) {
		super(queueName, taskRequest, body);
	}

	@Override
	protected void onMessage(String message, Map<String, String> headers, byte[] body, String queryType) {
		SpiderContext context = SpiderContextHolder.getInstance().getContext();
		SpiderEvent event = (SpiderEvent) RedisClient.deserialize(body);
		context.getServices().getEventService().handle(event);
	}
}
