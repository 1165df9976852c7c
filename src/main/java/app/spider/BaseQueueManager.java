/*
 * Runs a polling loop that, 200 ms after each pass ends, takes tasks from every enabled queue's
 * backend and hands them to a fixed worker pool. parseQueues reads queue definitions from
 * queue.xml and builds each QueueItem through createQueue. The queue map, pool size, default
 * bucket size and per-queue backend come from getQueues, getPoolSize, getBucketSize and getQueue.
 * start and stop are synchronized and keyed on whether the poller exists, so repeated calls do
 * nothing.
 */
package app.spider;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 队列管理器的基础：解析 queue.xml，工作线程从各队列的后端取出任务并执行
 */
public abstract class BaseQueueManager implements SpiderScheduler {
	private ScheduledExecutorService poller;
	private ExecutorService workers;

	/**
	 * 解析 queue.xml 中的 queue 项（name, rate, bucket-size, max-concurrent-requests）
	 */
	protected Map<String, QueueItem> parseQueues(InputStream queueXml) {
		Map<String, QueueItem> result = new ConcurrentHashMap<String, QueueItem>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(queueXml)
					.getElementsByTagName("queue");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element queue = (Element) nodes.item(i);
				String name = text(queue, "name");
				String bucketSize = text(queue, "bucket-size");
				// A missing bucket-size or max-concurrent-requests stays null. A non-numeric value
				// throws NumberFormatException, which the catch below wraps in CacheException.
				String maxConcurrent = text(queue, "max-concurrent-requests");
				// Queues read from XML are enabled, available and not suspended. Results are keyed
				// by name, so a later queue with the same name replaces an earlier one.
				result.put(name, createQueue(name, text(queue, "rate"),
						bucketSize == null ? null : Integer.valueOf(bucketSize),
						maxConcurrent == null ? null : Integer.valueOf(maxConcurrent), null, null, null, true, true,
						false));
			}
		} catch (Exception e) {
			throw new CacheException(e);
		}
		return result;
	}

	private String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		// Uses the first matching descendant element, trimmed, and returns null when the tag is
		// absent.
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/**
	 * @param suspended 队列暂停时不取任务
	 */
	protected QueueItem createQueue(String queueName, String rate, Integer bucketSize, Integer maxConcurrent,
			Integer ms, Integer cc, Integer cs, boolean enabled, boolean available, boolean suspended) {
		// enabled and suspended fold into one flag. For example, enabled true with suspended true
		// gives a disabled item, which poll skips.
		return new QueueItem(queueName, rate, bucketSize, maxConcurrent, enabled && !suspended, available);
	}

	@Override
	public synchronized void start() {
		if (poller != null) {
			return;
		}
		// The worker pool is created before the poller is scheduled, so poll never runs without a
		// pool.
		workers = Executors.newFixedThreadPool(getPoolSize());
		poller = Executors.newSingleThreadScheduledExecutor();
		// A fixed delay means a slow pass postpones the next one instead of overlapping it.
		poller.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				poll();
			}
		}, 0, 200, TimeUnit.MILLISECONDS);
	}

	/**
	 * 从每个启用的队列中取出最多 bucketSize 个任务交给工作线程
	 */
	protected void poll() {
		try {
			for (QueueItem queue : getQueues().values()) {
				if (queue.getTaskId() != null || !queue.isEnabled()) {
					continue;
				}
				String name = queue.getQueueName();
				// A per-queue bucket size overrides the manager default. For example, bucket-size
				// 5 in queue.xml takes at most 5 tasks per pass.
				int limit = queue.getBucketSize() != null ? queue.getBucketSize() : getBucketSize();
				// The queue name serves as both key and name. A maxId of 0 asks the backend to
				// start from its first queued task.
				List<QueueTask> tasks = getQueue(name).getBackend().receive(name, name, limit, 0);
				if (tasks == null) {
					continue;
				}
				for (final QueueTask task : tasks) {
					workers.execute(new Runnable() {
						@Override
						public void run() {
							// A failing task is logged here rather than letting the error escape
							// to the pool thread.
							try {
								task.run();
							} catch (Throwable e) {
								ErrorLogger.log(e);
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			// Every error is caught because an exception escaping a scheduleWithFixedDelay task
			// cancels all its later runs.
			ErrorLogger.log(e);
		}
	}

	@Override
	public synchronized void stop() {
		if (poller == null) {
			return;
		}
		// The poller is interrupted. The workers only get shutdown, so tasks already handed to
		// them still run to the end.
		poller.shutdownNow();
		workers.shutdown();
		// Clearing both fields lets a later start create fresh executors.
		poller = null;
		workers = null;
	}
}
