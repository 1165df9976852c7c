package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/** each backend's send and receive, and the backend that queue.store chooses */
public class QueueBackendTest {

	private static QueueTask task(String queue, long id) {
		// Only the task request matters to these tests, so the first argument is empty and the
		// body is null.
		return new QueueTaskMessage("", new TaskRequest(queue, queue, id), null);
	}

	private static List<Long> ids(List<QueueTask> tasks) {
		List<Long> ids = new ArrayList<Long>();
		for (QueueTask task : tasks) {
			ids.add(task.getTaskRequest().getTaskId());
		}
		return ids;
	}

	@Test
	public void internalBackendTakesQueuedRowsInOrderAfterMaxId() throws Exception {
		MemoryQueueBackend backend = new MemoryQueueBackend(TestSupport.context());
		String key = "M" + System.nanoTime();
		assertFalse(backend.hasTasks(key));
		backend.sendAll(key, key, Arrays.asList(task(key, 1), task(key, 2), task(key, 3)));
		assertTrue(backend.hasTasks(key));
		// Reads one row from offset 1, which is the row of task 2, and keeps its row id, not its
		// task id.
		long second = backend.page(key, 1, 1).get(0).getId();
		// Receiving after that row id with limit 1 yields only task 3.
		assertEquals(Arrays.asList(3L), ids(backend.receive(key, key, 1, second)));
		// 0: from the first row, which DataNucleus numbers 0 in a table it made
		assertEquals(Arrays.asList(1L, 2L), ids(backend.receive(key, key, 5, 0)));
		// All three tasks were received and none remain, so received tasks are taken off the
		// queue.
		assertFalse(backend.hasTasks(key));
	}

	@Test
	public void redisBackendTakesAtMostLimitInOrder() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put("queue.store.redis.ip", "127.0.0.1");
		try {
			// With the ip set but no port, construction fails with this exact message.
			new RedisTaskQueue(TestSupport.context(), config);
			fail();
		} catch (CacheException e) {
			assertEquals("Queue store redis port not found", e.getMessage());
		}
		config.put("queue.store.redis.port", "6379");
		RedisTaskQueue backend = new RedisTaskQueue(TestSupport.context(), config);
		String key = "test.queue." + System.nanoTime();
		assertFalse(backend.hasTasks(key));
		backend.sendAll(key, key, Arrays.asList(task(key, 1), task(key, 2), task(key, 3)));
		assertTrue(backend.hasTasks(key));
		// With a limit of 2, the first receive takes tasks 1 and 2 in send order, and the second
		// receive takes the remaining task 3.
		assertEquals(Arrays.asList(1L, 2L), ids(backend.receive(key, key, 2, 0)));
		assertEquals(Arrays.asList(3L), ids(backend.receive(key, key, 2, 0)));
		assertFalse(backend.hasTasks(key));
		// No server listens on port 1, so either constructing or sending must raise
		// CacheException.
		config.put("queue.store.redis.port", "1");
		try {
			new RedisTaskQueue(TestSupport.context(), config).send(key, key, task(key, 4));
			fail("a task sent to no Redis server");
		} catch (CacheException e) {
		}
	}

	/** an embedded broker on a free local port */
	private static BrokerService startBroker() throws Exception {
		// Not persistent and without JMX; port 0 lets the system pick a free port, and the real
		// port is read back from the connector's URI.
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		return broker;
	}

	@Test
	public void activeMqBackendTakesTasksOnlyAndReportsAFailedSend() throws Exception {
		BrokerService broker = startBroker();
		String url = broker.getTransportConnectors().get(0).getConnectUri().toString();
		ActiveMqTaskQueue backend = new ActiveMqTaskQueue(TestSupport.context(),
				Collections.singletonMap("queue.store.activeMQ", url));
		// The apostrophe and the space test a queue name that is not a plain identifier.
		String key = "Crawler's " + System.nanoTime();
		try {
			Connection connection = new ActiveMQConnectionFactory(url).createConnection();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A non-task ObjectMessage in the same group is queued before the task, and receive
			// must skip it and return only task 1.
			ObjectMessage msg = session.createObjectMessage(new File(key));
			msg.setStringProperty("JMSXGroupID", key);
			session.createProducer(session.createQueue(key)).send(msg);
			connection.close();
			backend.send(key, key, task(key, 1));
			// the file before it is not read back, the task is taken
			List<QueueTask> got = new ArrayList<QueueTask>();
			// Delivery through the broker is asynchronous, so the loop polls up to 50 times at 100
			// ms intervals.
			for (int i = 0; i < 50 && got.isEmpty(); i++) {
				got.addAll(backend.receive(key, key, 5, 0));
				Thread.sleep(100);
			}
			assertEquals(Arrays.asList(1L), ids(got));
		} finally {
			broker.stop();
		}
		try {
			// Only a CacheException from one of these up to 50 sends lets the test pass.
			for (int i = 0; i < 50; i++) { // till the client sees that the broker is gone
				backend.send(key, key, task(key, 2));
				Thread.sleep(100);
			}
			fail("a task sent to a stopped broker");
		} catch (CacheException e) {
		}
		backend.destroy();
	}

	@Test
	public void queueStoreChoosesTheBackendButDefaultStaysInternal() throws Exception {
		BrokerService broker = startBroker();
		// These are the shared live settings. The finally block removes the four keys set here, so
		// later tests see the defaults again.
		Properties settings = ConfigStore.getInstance().getProperties();
		try {
			settings.setProperty("queue.store", "ActiveMQ");
			settings.setProperty("queue.store.activeMQ", broker.getTransportConnectors().get(0).getConnectUri().toString());
			TaskQueueManager manager = new TaskQueueManager(TestSupport.context(), null);
			assertTrue(manager.getTaskQueue().getBackend() instanceof ActiveMqTaskQueue);
			// queue.store moves the task queue to ActiveMQ, while named queues such as DEFAULT
			// keep the memory backend.
			assertTrue(manager.getQueue("DEFAULT").getBackend() instanceof MemoryQueueBackend);
			QueueItem queue = TaskQueueManagerTest.idleQueue(manager);
			String name = queue.getQueueName();
			// The request is submitted through the manager and read back straight from that
			// queue's backend.
			manager.submit(new TaskRequest(name, name, 7L));
			List<QueueTask> got = new ArrayList<QueueTask>();
			for (int i = 0; i < 50 && got.isEmpty(); i++) {
				got.addAll(manager.getQueue(name).getBackend().receive(name, name, 5, 0));
				Thread.sleep(100);
			}
			assertEquals(Arrays.asList(7L), ids(got));
			// Closes the ActiveMQ backend before the manager is replaced and the broker stops.
			manager.getTaskQueue().getBackend().destroy();
			manager.removeQueue(name);

			settings.setProperty("queue.store", "redis");
			settings.setProperty("queue.store.redis.ip", "127.0.0.1");
			settings.setProperty("queue.store.redis.port", "6379");
			manager = new TaskQueueManager(TestSupport.context(), null);
			assertTrue(manager.getTaskQueue().getBackend() instanceof RedisTaskQueue);
			assertTrue(manager.getDefaultQueue().getBackend() instanceof MemoryQueueBackend);
			// An empty name switches back to the memory backend, and "redis" switches to Redis
			// again.
			manager.switchBackend("");
			assertTrue(manager.getTaskQueue().getBackend() instanceof MemoryQueueBackend);
			manager.switchBackend("redis");
			assertTrue(manager.getTaskQueue().getBackend() instanceof RedisTaskQueue);
		} finally {
			for (String key : new String[] { "queue.store", "queue.store.activeMQ", "queue.store.redis.ip",
					"queue.store.redis.port" }) {
				settings.remove(key);
			}
			broker.stop();
		}
	}
}
