/*
 * Keeps each task queue as a Redis list named by the queueKey bytes, holding serialized QueueTask
 * values; queueName plays no part in the Redis calls. Tasks are appended at the tail, and receive
 * reads from the head and deletes each item it takes. Every operation borrows a pooled connection
 * and hands it back through close() in finally.
 */
package app.spider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisTaskQueue implements QueueBackend {
    private JedisPool pool = null;
	private boolean enabled;
	
	public RedisTaskQueue(SpiderContext context, Map<String, String> config) {
		// Host and port keys are both required; a non-numeric port makes Integer.parseInt throw
		// NumberFormatException.
		if(!config.containsKey("queue.store.redis.ip")) {
			throw new CacheException("Queue store redis ip not found");
		}
		if(!config.containsKey("queue.store.redis.port")) {
			throw new CacheException("Queue store redis port not found");
		}
		
	    JedisPoolConfig poolConfig = new JedisPoolConfig();
	    this.pool = new JedisPool(poolConfig, 
	            config.get("queue.store.redis.ip"), 
	            Integer.parseInt(config.get("queue.store.redis.port")));
	}
	
	private Jedis getJedis() {
		Jedis resource = null;
		try {
			resource = this.pool.getResource();
		} catch (Exception e){
            AppLog.error("pool.getResource()", e);
		}
		
		// Pool failures are logged and turned into null; send and hasTasks then throw
		// CacheException, while receive returns null.
		if(resource == null) {
			AppLog.warn("Redis connection exception.");
		}
		
		return resource;
	}
	
	@Override
	public void send(final String queueKey, final String queueName, final QueueTask task) {
		Jedis jedis = getJedis();
		if(jedis == null){
			throw new CacheException("Redis connection exception.");
		}
		try{
			jedis.rpush(queueKey.getBytes(), new byte[][]{RedisClient.serialize(task)});
		}finally{
			jedis.close();
		}
	}
	
	@Override
	public void sendAll(final String queueKey, final String queueName, final List<QueueTask> taskList) {
		for(QueueTask task : taskList) {
			send(queueKey, queueName, task);
		}
	}

	@Override
	public boolean hasTasks(final String queueKey) {
		Jedis jedis = getJedis();
		long count = 0L;
		if(jedis == null){
			throw new CacheException("Redis connection exception.");
		}
		try{
			count = jedis.llen(queueKey.getBytes());
		}finally{
			jedis.close();
		}
		if (count > 0L) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized List<QueueTask> receive(final String queueKey, final String queueName, final int limit, final long maxId) {
		List<QueueTask> tasks = null;
		Jedis jedis = getJedis();
		if(jedis == null){
			return null;
		}
		try{
			// LRANGE reads up to limit items from the head without removing them; limit 5 reads
			// indices 0 to 4.
			List<byte[]> list = jedis.lrange(queueKey.getBytes(), 0L, limit - 1);
			if ((list != null) && (!list.isEmpty())) {
				tasks   = new ArrayList<QueueTask>();
				QueueTask task = null;
				for (byte[] o : list) {
					try {
						// only take the task if this call actually removed it
						Long ret = jedis.lrem(queueKey.getBytes(), -1L, o);
						// LREM with count -1 deletes one equal entry, scanning from the tail; a
						// zero result means another receiver removed it first.
						if ((ret == null) || (ret <= 0L)) {
							continue;
						}
						task = ((QueueTask)RedisClient.deserialize(o));
						tasks.add(task);
					} catch (Exception e) {
						AppLog.error("pool queue task error", e);
					}
				}
			}
		}finally{
			jedis.close();
		}
		
		// Null rather than an empty list when nothing was read.
		return tasks;
	}

	@Override
	public boolean getEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean isEnable) {
		enabled = isEnable;
	}
	
	@Override
	public void clear(final String queueName) {
		//Do nothing
	}

	@Override
	public boolean destroy() {
		pool.destroy();
		return true;
	}
	
	@Override
	public List<PageResult> page(String queueKey, Integer pageNo, Integer pageSize) {
		return null;
	}
}
