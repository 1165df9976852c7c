/*
 * Tests the TaskQueueManager behind the context's scheduler: queue creation and lookup, counting,
 * listing, suspending, stopping, resuming, receiving and deleting tasks, crawl tasks tied to
 * crawl-log rows, and queues loaded from the queue table. idleQueue adds a disabled queue with a
 * unique name so submitted tasks stay queued while they are counted. Crawl tasks are found through
 * a queue named ">" followed by the log id; each test removes its queues and rows in finally or at
 * its end.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;
import com.evsaro.crawler.model.Crawler_QueueTable;

import java.util.Date;
import java.util.List;

import org.junit.Test;

public class TaskQueueManagerTest {

	private static TaskQueueManager manager() throws Exception {
		// The context returns the scheduler under another type, so it is cast here.
		return (TaskQueueManager) TestSupport.context().getScheduler();
	}

	/** a queue the workers leave alone (disabled), so its tasks stay queued */
	static QueueItem idleQueue(QueueManager manager) {
		QueueItem item = new QueueItem("Q" + System.nanoTime(), "1/s", 5, 5, false, true);
		manager.putQueue(item);
		return item;
	}

	@Test
	public void queuedTasksAreCountedListedStatusedTakenAndDeleted() throws Exception {
		TaskQueueManager manager = manager();
		QueueItem queue = idleQueue(manager);
		String name = queue.getQueueName();
		assertSame(queue, manager.findQueue(name));
		// A task with a body is counted like one without, giving 2.
		manager.submit(new TaskRequest(name, name, null));
		manager.submitWithBody(new TaskRequest(name, name, null), new byte[] { 1 });
		assertEquals(Integer.valueOf(2), manager.countQueued(name));
		assertEquals(2, manager.size(queue));
		List<PageResult> page = manager.listLogs(name, 0, 10);
		assertEquals(2, page.size());
		assertEquals(name, page.get(0).getQueueName());
		// Offset 1 with limit 1 gives one of the two listed tasks.
		assertEquals(1, manager.listLogs(name, 1, 1).size());

		// In the task DAO's counts a suspended task has status 0, a stopped one -1 and a resumed
		// one 1.
		manager.suspendQueue(name);
		assertEquals(Integer.valueOf(2), TestSupport.context().getTaskDao().countTasks(name, 0));
		// While suspended, receive gives nothing even when asking for five tasks.
		assertTrue(manager.getTaskQueue().getBackend().receive(name, name, 5, 0).isEmpty());
		manager.stopQueue(name);
		assertEquals(Integer.valueOf(2), TestSupport.context().getTaskDao().countTasks(name, -1));
		manager.resumeQueue(name);
		assertEquals(Integer.valueOf(2), TestSupport.context().getTaskDao().countTasks(name, 1));

		// After resuming one task can be taken, and the queued count drops from 2 to 1.
		List<QueueTask> taken = manager.getTaskQueue().getBackend().receive(name, name, 1, 0);
		assertEquals(1, taken.size());
		assertEquals(name, taken.get(0).getTaskRequest().getQueueName());
		assertEquals(Integer.valueOf(1), manager.countQueued(name));
		assertTrue(manager.deleteTasksOf(name));
		assertEquals(Integer.valueOf(0), manager.countQueued(name));
		manager.removeQueue(name);
		assertNull(manager.findQueue(name));
	}

	@Test
	public void tasksOfAQueueWithAQuoteInItsNameAreDeleted() throws Exception {
		TaskQueueManager manager = manager();
		// A single quote in the queue name checks that counting and deleting still find the task.
		QueueItem queue = new QueueItem("Q's" + System.nanoTime(), "1/s", 5, 5, false, true);
		manager.putQueue(queue);
		String name = queue.getQueueName();
		manager.submit(new TaskRequest(name, name, null));
		assertEquals(Integer.valueOf(1), manager.countQueued(name));
		assertTrue(manager.deleteTasksOf(name));
		assertEquals(Integer.valueOf(0), manager.countQueued(name));
		manager.removeQueue(name);
	}

	@Test
	public void crawlTasksFollowTheCrawlLog() throws Exception {
		TaskQueueManager manager = manager();
		SpiderStore store = TestSupport.context().getDataStore();
		// Log status 0 is running, 1 finished and 2 retrying, as the assertions below read them.
		Long running = log(store, 0), finished = log(store, 1), retrying = log(store, 2);
		try {
			assertTrue(manager.isFinished(finished));
			assertFalse(manager.isFinished(running));
			assertTrue(manager.isRetrying(retrying));
			assertFalse(manager.isRetrying(finished));

			// progress counts the looks at a task; requeue starts it again, not available
			assertEquals(1, manager.getProgress("CRAWL", running));
			// Each call to getProgress adds one to the count of looks.
			assertEquals(2, manager.getProgress("CRAWL", running));
			assertTrue(manager.requeue("CRAWL", running));
			// After requeue the task's queue exists but is not available.
			assertFalse(manager.findQueue(">" + running).isAvailable());
			assertEquals(1, manager.getProgress("CRAWL", running));
			// a stuck task (looked at before) is requeued, so its count starts again
			assertTrue(manager.recoverStuckTasks());
			assertEquals(1, manager.getProgress("CRAWL", running));

			Date before = manager.findQueue(">" + running).getTimestamp();
			Thread.sleep(5);
			// updateTimestamp moves the queue's timestamp later; the 5 ms sleep makes the change
			// visible.
			assertTrue(manager.updateTimestamp("CRAWL", running));
			assertTrue(manager.findQueue(">" + running).getTimestamp().after(before));
			// An unknown queue makes updateTimestamp, requeue and remove return false.
			assertFalse(manager.updateTimestamp("NO_SUCH_QUEUE", null));
			assertFalse(manager.requeue("NO_SUCH_QUEUE", null));

			// remove drops the task's queue and sets the crawl-log status to -1.
			assertTrue(manager.remove("CRAWL", running));
			assertNull(manager.findQueue(">" + running));
			assertEquals(Integer.valueOf(-1), store.get(Crawler_CrawlDataLogTable.class, running).getStatus());
			assertFalse(manager.remove("NO_SUCH_QUEUE", null));
		} finally {
			for (Long id : new Long[] { running, finished, retrying }) {
				manager.removeQueue(">" + id);
				store.delete(Crawler_CrawlDataLogTable.class, id);
			}
		}
	}

	/**
	 * Inserts a crawl-log row in the CRAWL queue with the given status and returns the id the
	 * store assigned.
	 */
	private static Long log(SpiderStore store, int status) {
		Crawler_CrawlDataLogTable log = new Crawler_CrawlDataLogTable();
		log.setQueueName("CRAWL");
		log.setStatus(status);
		store.insert(log);
		return log.getId();
	}

	@Test
	public void queuesComeFromTheQueueTableAndFromAddQueue() throws Exception {
		TaskQueueManager manager = manager();
		SpiderStore store = TestSupport.context().getDataStore();
		String name = "T" + System.nanoTime();
		Crawler_QueueTable table = new Crawler_QueueTable();
		table.setName(name);
		table.setRate(2);
		table.setRateUnit("s");
		table.setBucketSize(3);
		table.setMaxConcurrent(4);
		store.insert(table);
		try {
			// reloadQueues reads the table: rate 2 with unit "s" becomes "2/s", bucket size and
			// max concurrent are kept, and the loaded queue is enabled.
			manager.reloadQueues();
			QueueItem loaded = manager.findQueue(name);
			assertEquals("2/s", loaded.getRate());
			assertEquals(Integer.valueOf(3), loaded.getBucketSize());
			assertEquals(Integer.valueOf(4), loaded.getMaxConcurrent());
			assertTrue(loaded.isEnabled());
			// addQueue takes the rate string directly; the remaining arguments are null.
			manager.addQueue(name + "A", "3/m", 1, 2, null, null, null);
			assertEquals("3/m", manager.findQueue(name + "A").getRate());
		} finally {
			manager.removeQueue(name);
			manager.removeQueue(name + "A");
			// The queue row is deleted by its name.
			store.delete(Crawler_QueueTable.class, name);
		}
	}
}
