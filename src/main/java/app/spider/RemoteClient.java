/*
 * Sends an ApiRequest by handing it to the context's scheduler as a task whose body is the
 * serialized request.
 */
package app.spider;

/**
 * 把请求作为任务放入它的队列
 */
public class RemoteClient {
	private SpiderContext context;

	public RemoteClient(SpiderContext context) {
		this.context = context;
	}

	public void send(ApiRequest request) {
		// The request's queue name fills the first two TaskRequest arguments.
		TaskRequest task = new TaskRequest(request.getQueue(), request.getQueue(), null);
		context.getScheduler().submitWithBody(task, RedisClient.serialize(request));
	}
}
