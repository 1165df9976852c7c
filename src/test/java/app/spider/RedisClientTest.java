package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RedisClientTest {

	@Test
	public void queueTaskSurvivesSerializeRoundTrip() {
		byte[] body = RedisClient.serialize(new SpiderEvent(SpiderAction.TEST));
		QueueTask task = new QueueTaskMessage("", new TaskRequest("CRAWL", "CRAWL", 7L), body);

		QueueTask back = (QueueTask) RedisClient.deserialize(RedisClient.serialize(task));

		assertEquals("CRAWL", back.getTaskRequest().getQueueName());
		assertEquals(Long.valueOf(7L), back.getTaskRequest().getTaskId());
		assertEquals(SpiderAction.TEST, ((SpiderEvent) RedisClient.deserialize(body)).getType());
	}

	@Test
	public void nullAndUnreadableBytesGiveNull() {
		assertNull(RedisClient.serialize(null));
		assertNull(RedisClient.deserialize(null));
		assertNull(RedisClient.deserialize(new byte[] { 1, 2, 3 }));
	}
}
