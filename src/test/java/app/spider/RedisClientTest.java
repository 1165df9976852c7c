/*
 * Checks RedisClient's static serialize and deserialize, and that connections from a one-slot pool
 * return after failed commands. It also checks tryLock when the lock disappears between the SETNX
 * and the read of its value.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisDataException;

public class RedisClientTest {

	@Test
	public void queueTaskSurvivesSerializeRoundTrip() {
		byte[] body = RedisClient.serialize(new SpiderEvent(SpiderAction.TEST));
		QueueTask task = new QueueTaskMessage("", new TaskRequest("CRAWL", "CRAWL", 7L), body);

		// The task's body holds the serialized bytes of another object, and both levels survive
		// the round trip.
		QueueTask back = (QueueTask) RedisClient.deserialize(RedisClient.serialize(task));

		assertEquals("CRAWL", back.getTaskRequest().getQueueName());
		assertEquals(Long.valueOf(7L), back.getTaskRequest().getTaskId());
		assertEquals(SpiderAction.TEST, ((SpiderEvent) RedisClient.deserialize(body)).getType());
	}

	@Test
	public void nullAndUnreadableBytesGiveNull() {
		assertNull(RedisClient.serialize(null));
		assertNull(RedisClient.deserialize(null));
		// Bytes that cannot be deserialized give null instead of an exception.
		assertNull(RedisClient.deserialize(new byte[] { 1, 2, 3 }));
	}

	@Test
	public void failingCommandsGiveTheirConnectionBack() {
		JedisPoolConfig config = new JedisPoolConfig();
		// The pool holds one connection with a 2 s wait. If a failing command kept its connection,
		// the next call would time out.
		config.setMaxTotal(1);
		config.setMaxWaitMillis(2000);
		RedisClient client = new RedisClient(new JedisPool(config, "127.0.0.1", 6379));
		String key = "test.client." + System.nanoTime();
		client.set(key, "v");
		try {
			// LRANGE on a string key makes Redis answer with a WRONGTYPE error, which Jedis raises
			// as JedisDataException.
			client.lrange(key); // not a list
			fail();
		} catch (JedisDataException e) {
		}
		client.unlockIfHeld(key + "_LK", "1"); // no such lock
		assertEquals("v", client.get(key));
		client.delete(key);
	}

	@Test
	public void aLockDeletedByItsHolderMeanwhileIsFree() {
		final String key = "test.client." + System.nanoTime() + "_LK";
		// This connection deletes the key inside get, so the holder's unlock lands between SETNX
		// and GET.
		final Jedis jedis = new Jedis("127.0.0.1", 6379) {
			@Override
			public String get(String k) {
				del(k); // the holder unlocks between setnx and get
				return super.get(k);
			}
		};
		// The pool always hands out that one connection and ignores returns, so the client never
		// closes it.
		RedisClient client = new RedisClient(new JedisPool("127.0.0.1", 6379) {
			@Override
			public Jedis getResource() {
				return jedis;
			}

			@Override
			public void returnResourceObject(Jedis resource) {
			}
		});
		// The lock is held with an expiry one minute ahead, so SETNX fails. The following get
		// finds no value, and tryLock must take the lock, which then exists.
		jedis.set(key, String.valueOf(System.currentTimeMillis() + 60000));
		try {
			assertTrue(client.tryLock(key));
			assertTrue(jedis.exists(key));
		} finally {
			jedis.del(key);
			jedis.close();
		}
	}
}
