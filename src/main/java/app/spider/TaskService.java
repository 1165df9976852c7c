/*
 * Destroys the backends of the task queue and then the default queue, both reached through the
 * context's scheduler.
 */
package app.spider;

public class TaskService {
	protected SpiderContext context;

	public TaskService(SpiderContext context) {
		this.context = context;
	}

	/**
	 * 关闭任务队列的后端
	 */
	public void shutdown() {
		context.getScheduler().getTaskQueue().getBackend().destroy();
		context.getScheduler().getDefaultQueue().getBackend().destroy();
	}
}
