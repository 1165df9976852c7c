/*
 * Manages the crawler's task queues. It keeps a static map of queue definitions and per-task
 * entries, loaded once from the queue XML and later from the queue DAO, plus two queue wrappers
 * that take submitted tasks. Submitted requests go through enqueue, which makes sure a queue entry
 * exists and then offers the task to the wrapper chosen by queue name. Per-task entries are cloned
 * from a queue's template on first lookup and cached under a task key; the progress, requeue,
 * remove and timestamp calls all reach them through findTask. Tuning values come from the context
 * config during construction, and task status is read from and written to the crawl and task DAOs.
 */
package app.spider;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.evsaro.common.jdo.model.QueueTaskTable;
import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;
import com.evsaro.crawler.model.Crawler_QueueTable;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 采集任务队列
 * 支持内部队列，Redis队列, ActiveMQ.
 */
public class TaskQueueManager extends BaseQueueManager implements QueueManager {

	private SpiderContext context;
	// 队列的模式
	private QueueMode mode;
	// 任务队列缓存
	private static Map<String, QueueItem> queues;
	/**
	 * Receives every task whose queue name is not DEFAULT; it is backed by Redis or ActiveMQ when
	 * configured, otherwise by the same in-memory backend as defaultTaskQueue.
	 */
	private QueueWrapper taskQueue;
	/**
	 * Always wraps the in-memory backend and serves only the queue named DEFAULT.
	 */
	private QueueWrapper defaultTaskQueue;
	// 任务执行线程池大小
	private int poolSize = 10;
	// 单个任务限制
	private int bucketSize = 10;
	/** 默认任务最大并发 */
	private int maxConcurrent = 10;
	/**
	 * Like the other tuning fields, this default is overwritten from the config in the
	 * constructor.
	 */
	private int timeout = -1;
	/** 任务锁定时间 */
	private int lockTimeout = 300;
	private int pageSize = 50;
	/** 最大重试次数 num */
	private int maxRetries = 2;

	/**
	 * Returns one canonical String instance per queue name, so synchronized blocks on equal names
	 * lock the same object even when the request builds a new string each time.
	 */
	private Interner<String> interner = Interners.newWeakInterner();

	/**
	 * 任务队列维护
	 * 
	 * @param context
	 * @param queueXml
	 */
	public TaskQueueManager(SpiderContext context, InputStream queueXml) {
		this.context = context;
		// load xml tasks
		if (queues == null) {
			// The map is static, so only the first instance has to supply the XML; later instances
			// reuse the parsed map and may pass null here.
			if (queueXml == null) {
				throw new CacheException("Not found file 'queue.xml'");
			}
			queues = parseQueues(queueXml);
			AppLog.info("Task queue init success.");
			// A null parse result is replaced by an empty concurrent map, so later get and put
			// calls work on an empty map instead of a null one.
			if (queues == null) {
				queues = new ConcurrentHashMap<String, QueueItem>();
			}
		}
		QueueBackend memoryQueue = new MemoryQueueBackend(context);
		// The in-memory backend stays the task backend unless the config names redis or ActiveMQ
		// exactly, since the checks are case-sensitive.
		QueueBackend taskQueueBackend = memoryQueue;
		String backendType = context.getConfig().getBackendType();
		if ("redis".equals(backendType)) {
			Map redisQueues = context.getConfig().getRedisQueues();
			taskQueueBackend = new RedisTaskQueue(context, redisQueues);
			taskQueueBackend.setEnabled(true);
		} else if ("ActiveMQ".equals(backendType)) {
			Map activemqQueues = context.getConfig().getActiveMqQueues();
			taskQueueBackend = new ActiveMqTaskQueue(context, activemqQueues);
			taskQueueBackend.setEnabled(true);
		}
		// 从配置中解析
		setPoolSize(context.getConfig().getPoolSize());
		setBucketSize(context.getConfig().getBucketSize());
		setMaxConcurrent(context.getConfig().getMaxConcurrent());
		setTimeout(context.getConfig().getTimeout());
		setLockTimeout(context.getConfig().getLockTimeout());
		setPageSize(context.getConfig().getPageSize());
		setMaxRetries(context.getConfig().getMaxRetries());

		this.mode = new SpiderActionBinder(context);

		// With no remote backend, both wrappers share this one MemoryQueueBackend instance, so
		// their sizes and contents are the same.
		taskQueue = new QueueWrapper(this, taskQueueBackend);
		defaultTaskQueue = new QueueWrapper(this, memoryQueue);
	}

	/**
	 * 解析队列数据
	 */
	@Override
	public void reloadQueues() {
		List<Crawler_QueueTable> datas = context.getQueueDao().getQueueTables();
		if (datas != null) {
			for (Crawler_QueueTable data : datas) {
				// Builds the rate text as value slash unit; for example, rate 5 with unit "s"
				// gives "5/s".
				String rate = data.getRate() + "/" + data.getRateUnit();
				QueueItem item = createQueue(data.getName(), rate, data.getBucketSize(), data.getMaxConcurrent(),
						null, null, null, true, true, false);
				// An existing entry with the same name is replaced, which also drops any in-memory
				// changes made to it.
				queues.put(data.getName(), item);
			}
		}
	}

	/**
	 * 添加单个队列
	 * 
	 * @param queueName
	 * @param rate
	 * @param bucketSize
	 * @param maxConcurrent
	 */
	@Override
	public void addQueue(String queueName, String rate, Integer bucketSize, Integer maxConcurrent, Integer ms,
			Integer cc, Integer cs) {
		QueueItem item = createQueue(queueName, rate, bucketSize, maxConcurrent, ms, cc, cs, true, true, false);
		queues.put(queueName, item);
	}

	/**
	 * 提交一个任务
	 */
	@Override
	public void submit(TaskRequest request) {
		enqueue(request, null, null);
	}

	/**
	 * 提交一个任务
	 */
	@Override
	public void submitWithBody(TaskRequest request, byte[] body) {
		enqueue(request, body, null);
	}

	@Override
	public void enqueue(TaskRequest request, byte[] body, String fromQueue) {
		// The lock below is taken only on a miss, so the common path of an already known queue is
		// a plain concurrent-map read.
		QueueItem qi = queues.get(request.getQueueName());
		if (qi == null) {
			// The re-check inside the lock keeps two threads that miss together from both creating
			// the entry.
			synchronized (interner.intern(request.getQueueName())) {
				if (!queues.containsKey(request.getQueueName())) {
					prepareTask(request.getQueueKey(), request.getTaskId());
				}
				qi = queues.get(request.getQueueName());
			}
		}
		// put task into the queue backend
		getQueue(qi.getQueueName()).offer(qi, new QueueTaskMessage("", request, body));
	}

	/**
	 * 返回这个队列的任务数量
	 */
	@Override
	public int size(QueueItem qi) {
		return getQueue(qi.getQueueName()).size(qi);
	}

	@Override
	public void discard(TaskRequest request) {
		AppLog.warn("purge(Task task) not implemented");
	}

	@Override
	public QueueMode getMode() {
		return mode;
	}

	@Override
	public void setMode(QueueMode mode) {
		this.mode = mode;
	}

	@Override
	public QueueWrapper getQueue(String fromQueueName) {
		// Only the exact name DEFAULT routes to the memory queue; any other name, null included,
		// goes to taskQueue.
		return QueueKind.DEFAULT.name().equals(fromQueueName) ? defaultTaskQueue : taskQueue;
	}

	@Override
	public QueueWrapper getTaskQueue() {
		return taskQueue;
	}

	@Override
	public QueueWrapper getDefaultQueue() {
		return defaultTaskQueue;
	}

	/**
	 * 投递未完成的任务
	 */
	@Override
	public boolean recoverStuckTasks() {
		// Only the first 50 log rows, starting at offset 0, are checked in each call.
		List<Crawler_CrawlDataLogTable> crawls = context.getCrawlDao().listLogs(0, 50);
		if (crawls != null && !crawls.isEmpty()) {
			for (Crawler_CrawlDataLogTable crawl : crawls) {
				// getProgress increments the stored retry count as a side effect, so each scan
				// here also bumps that counter for every listed task.
				if (getProgress(crawl.getQueueName(), crawl.getId()) != 1) {
					// force resubmit
					requeue(crawl.getQueueName(), crawl.getId());
				}
			}
		}
		return true;
	}

	/**
	 * 移除某个任务
	 */
	@Override
	public boolean remove(String queueName, Long taskId) {
		QueueItem queue = findTask(queueName, taskId);
		if (queue == null) {
			return false;
		}
		getQueue(queueName).removeItem(queue);
		// Status -1 is one of the two values that prepareTask treats as finished and marks
		// available.
		context.getCrawlDao().setStatus(taskId, -1);
		return true;
	}

	/**
	 * 重新投放一个任务
	 */
	@Override
	public boolean requeue(String queueName, Long taskId) {
		QueueItem queue = findTask(queueName, taskId);
		if (queue == null) {
			return false;
		}
		// The entry is marked unavailable and stored again before it is persisted, so the map and
		// the store agree.
		queue.setAvailable(false);
		queues.put(queue.getKey(), queue);
		// 更新状态记录
		QueueStore.of(this).save(queue);
		return true;
	}

	/**
	 * 获取某个队列的任务进度
	 * 
	 * @param queueName
	 * @param taskId
	 * @return
	 */
	@Override
	public int getProgress(String queueName, Long taskId) {
		// progress update
		QueueItem queue = findTask(queueName, taskId);
		if (queue == null) {
			return 0;
		}
		// Returns the retry count after incrementing it, so calling this is not a read-only query.
		return QueueStore.of(this).incrementRetries(queue);
	}

	/**
	 * 更新时间戳
	 * 
	 * @param queueName
	 * @param taskId
	 * @return
	 */
	@Override
	public boolean updateTimestamp(String queueName, Long taskId) {
		QueueItem queue = findTask(queueName, taskId);
		if (queue == null) {
			return false;
		}
		queue.setTimestamp(new Date()); // 更新时间戳
		return true;
	}

	private QueueItem findTask(String queueName, Long taskId) {
		String key = buildTaskKey(queueName, taskId);
		// default task if not in queues, will be this
		QueueItem queue = queues.get(key);
		// On the first lookup of a task, the queue-level template is copied, given the task id and
		// cached under the task key; later calls return that same copy, so its changes persist.
		if (queue == null && queueName != null) {
			queue = queues.get(queueName);
			if (queue != null) {
				queue = queue.copy();
				queue.setTaskId(taskId);
				queues.put(key, queue);
			}
		}
		return queue;
	}

	/**
	 * Keys per-task entries in the shared map; when the task id is null the key is just the queue
	 * name, so the lookup hits the queue template itself.
	 */
	private String buildTaskKey(String queueName, Long taskId) {
		String key = queueName;
		if (taskId != null) {
			key = ">" + taskId;
		}
		return key;
	}

	/** 任务是否已经完成 */
	@Override
	public boolean isFinished(Long taskId) {
		return context.getCrawlDao().isFinished(taskId);
	}

	/** 是否正在重试 */
	@Override
	public boolean isRetrying(Long taskId) {
		return context.getCrawlDao().isRetrying(taskId);
	}

	@Override
	public int getPoolSize() {
		return poolSize;
	}

	@Override
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	@Override
	public int getBucketSize() {
		return bucketSize;
	}

	@Override
	public void setBucketSize(int bucketSize) {
		this.bucketSize = bucketSize;
	}

	@Override
	public int getMaxConcurrent() {
		return maxConcurrent;
	}

	@Override
	public void setMaxConcurrent(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public int getLockTimeout() {
		return lockTimeout;
	}

	@Override
	public void setLockTimeout(int lockTimeout) {
		this.lockTimeout = lockTimeout;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public int getMaxRetries() {
		return maxRetries;
	}

	@Override
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public QueueItem prepareTask(String queueName, Long taskId) {
		// first try to find it from queues
		QueueItem queue = queues.get(queueName);
		if (queue == null) {
			queue = queues.get(QueueKind.DEFAULT.name());
		}
		// Works on a copy so the template shared by every task of the queue is not changed; the
		// copy starts disabled.
		QueueItem qi = queue.copy();
		qi.setEnabled(false);
		qi.setTaskId(taskId);
		// 判断是否抓取成功
		if (taskId != null) {
			Crawler_CrawlDataLogTable crawl = context.getCrawlDao().findLog(taskId);
			// A crawl status of -1 (removed) or 1 (succeeded) marks the task available; any other
			// status leaves it unavailable.
			if (crawl.getStatus() == -1 || crawl.getStatus() == 1) {// 删除或抓取成功
				qi.setAvailable(true);
			} else {
				qi.setAvailable(false);
			}
		}
		queues.put(qi.getKey(), qi);
		return qi;
	}

	@Override
	public void removeQueue(String queueName) {
		queues.remove(queueName);
	}

	@Override
	public void putQueue(QueueItem queue) {
		// Stores the entry under getKey rather than its queue name, so per-task copies do not
		// overwrite the queue template.
		queues.put(queue.getKey(), queue);
	}

	@Override
	public QueueItem findQueue(String queueName) {
		return queues.get(queueName);
	}

	@Override
	public Map<String, QueueItem> getQueues() {
		return queues;
	}

	@Override
	public void resumeQueue(String queueName) {
		// Resume and stop write status 1 and -1 through updateStatus, while suspend writes 0
		// through markStatus.
		context.getTaskDao().updateStatus(1, queueName);
	}

	@Override
	public void stopQueue(String queueName) {
		context.getTaskDao().updateStatus(-1, queueName);
	}

	@Override
	public void suspendQueue(String queueName) {
		context.getTaskDao().markStatus(0, queueName);
	}

	@Override
	public void switchBackend(String backendName) {
		taskQueue.setBackend(backendName);
		// double check
		if (taskQueue.getBackend() != defaultTaskQueue.getBackend()) {
			defaultTaskQueue.setBackend(backendName);
		}
	}

	@Override
	public List<PageResult> listLogs(String queueName, Integer pageNo, Integer pageSize) {
		return taskQueue.getBackend().page(queueName, pageNo, pageSize);
	}

	@Override
	public boolean deleteTasksOf(String queueName) {
		// Deletes the persisted task rows whose queueName equals the given name, using a
		// single-parameter query filter.
		context.getDbAccess().getDbTemplate().delete(null, QueueTaskTable.class.getName(),
				queueName, new Object[] { queueName }, 0, "queueName == q parameters String q");
		return true;
	}

	@Override
	public Integer countQueued(String queueName) {
		return context.getTaskDao().countTasks(queueName, null);
	}

}
