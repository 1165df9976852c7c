/*
 * Exercises RedisCacheService against a local redis-server, alongside a raw Jedis connection used
 * to check TTLs and lock keys directly. JUnit makes a new instance for every test method, so each
 * test gets its own prefix, connection and service. The @After step deletes every key that
 * contains the prefix, including "_LK" lock keys and keys written as bytes, and then closes the
 * connection. The lock tests store an expiry time in milliseconds under key + "_LK" to show when
 * releaseLock runs its handler and whether it deletes the lock.
 */
package app.spider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** the cache on the local redis-server, under keys of this test's own prefix */
public class RedisCacheServiceTest {
	private final String p = "test.cache." + System.nanoTime() + ".";
	private final Jedis jedis = new Jedis("127.0.0.1", 6379);
	private final RedisCacheService cache = new RedisCacheService(config("127.0.0.1", "6379"));

	/**
	 * A null ip or port leaves that setting out entirely, which lets a test build a config with
	 * one value missing.
	 */
	private static Map<String, String> config(String ip, String port) {
		Map<String, String> config = new HashMap<String, String>();
		if (ip != null) {
			config.put("system.cache.redis.ip", ip);
		}
		if (port != null) {
			config.put("system.cache.redis.port", port);
		}
		return config;
	}

	@After
	public void removeKeys() {
		// The pattern matches the prefix anywhere in a key, so lock keys ending in "_LK" are
		// removed too.
		for (byte[] key : jedis.keys(("*" + p + "*").getBytes())) {
			jedis.del(key);
		}
		jedis.close();
	}

	@Test
	public void missingHostOrPortFails() {
		for (Map<String, String> config : Arrays.asList(config(null, "6379"), config("127.0.0.1", null))) {
			try {
				new RedisCacheService(config);
				fail();
			} catch (CacheException e) {
				// A config that has the ip lacks the port, and the reverse; these messages end
				// with a period, unlike the queue-store one.
				assertEquals(config.containsKey("system.cache.redis.ip") ? "System cache redis port not found."
						: "System cache redis ip not found.", e.getMessage());
			}
		}
	}

	@Test
	public void stringsObjectsAndBytesWithAndWithoutExpiry() {
		cache.setString(p + "s", "v");
		cache.setStringWithExpiry(p + "se", "w", 100);
		cache.set(p + "o", Arrays.asList(1L, 2L));
		cache.setWithExpiry(p + "oe", 5L, 100);
		cache.setBytes(p + "b", new byte[] { 1, 2 });
		cache.setBytesWithExpiry(p + "be", new byte[] { 3 }, 100);
		assertEquals("v", cache.getString(p + "s"));
		assertEquals("w", cache.getString(p + "se"));
		assertEquals(Arrays.asList(1L, 2L), cache.get(p + "o"));
		assertEquals(5L, cache.get(p + "oe"));
		assertArrayEquals(new byte[] { 1, 2 }, cache.getBytes(p + "b"));
		assertArrayEquals(new byte[] { 3 }, cache.getBytes(p + "be"));
		// A TTL of -1 is Redis's answer for a key that exists but has no expiry.
		for (String key : new String[] { "s", "o", "b" }) {
			assertEquals(-1L, (long) jedis.ttl(p + key));
		}
		for (String key : new String[] { "se", "oe", "be" }) {
			// The expiry is 100 seconds, so the remaining TTL lies between 1 and 100.
			long ttl = jedis.ttl(p + key);
			assertTrue(ttl > 0 && ttl <= 100);
		}
	}

	@Test
	public void hashesOfStringsAndOfObjects() {
		Map<String, String> strings = new HashMap<String, String>();
		strings.put("a", "1");
		cache.setHash(p + "h", strings);
		// setHashField adds to the hash written above instead of replacing it, so the expected map
		// gains "b" as well.
		cache.setHashField(p + "h", "b", "2");
		strings.put("b", "2");
		assertEquals(strings, cache.getHash(p + "h"));
		assertEquals("2", cache.getHashField(p + "h", "b"));
		// isMember answers for hash fields here, just as hasHashField does.
		assertTrue(cache.hasHashField(p + "h", "a") && cache.isMember(p + "h", "b"));
		assertFalse(cache.hasHashField(p + "h", "c") || cache.isMember(p + "h", "c"));

		Map<String, Object> named = new HashMap<String, Object>();
		named.put("x", 1L);
		cache.setObjectHash(p + "oh", named);
		cache.setNamedObject(p + "oh", "y", Arrays.asList("z"));
		named.put("y", Arrays.asList("z"));
		// Field names are strings while values come back as the original objects: 1L and the list
		// ["z"].
		assertEquals(named, cache.getObjectHash(p + "oh"));
		assertEquals(1L, cache.getFieldValue(p + "oh", "x"));

		Map<Object, Object> keyed = new HashMap<Object, Object>();
		keyed.put(1L, "one");
		cache.setObjectMap(p + "om", keyed);
		cache.setObjectFields(p + "om", 2L, "two");
		keyed.put(2L, "two");
		// Here the field keys are objects as well, so 1L and 2L come back as Long keys.
		assertEquals(keyed, cache.getObjectMap(p + "om"));
		assertEquals("two", cache.getObjectField(p + "om", 2L));
	}

	@Test
	public void listsOfStringsAndOfObjects() {
		cache.addToSet(p + "l", "a", "b");
		cache.addToSet(p + "l", "c", "a", "c");
		// Trace: adding a, b and then c, a, c gives a, b, c. Duplicates are dropped and first-seen
		// order is kept.
		assertEquals(Arrays.asList("a", "b", "c"), cache.getList(p + "l"));
		cache.pushObjects(p + "lo", 1L, 2L);
		cache.addObjectsToList(p + "lo", Arrays.<Object> asList(3L));
		// Both calls append at the tail: 1, 2, and then 3.
		assertEquals(Arrays.<Object> asList(1L, 2L, 3L), cache.getListObjects(p + "lo"));
	}

	@Test
	public void removalExistenceAndDbSize() {
		// The baseline assumes nothing else writes to the database while this test runs.
		long size = cache.getDbSize();
		cache.set(p + "o", "x");
		cache.pushObjects(p + "lo", 1L);
		assertEquals(size + 2, cache.getDbSize());
		assertTrue(cache.exists(p + "o") && cache.hasKey(p + "lo"));
		// Each remove call returns the number of keys deleted, here 1.
		assertEquals(1L, cache.remove(p + "o"));
		assertEquals(1L, cache.removeObject(p + "lo"));
		assertFalse(cache.exists(p + "o") || cache.hasKey(p + "lo"));
		assertEquals(size, cache.getDbSize());
	}

	@Test
	public void releaseLockRunsTheHandlerOnceWhileHoldingTheLock() {
		final String key = p + "k";
		final int[] runs = { 0 };
		CacheLock lock = cache.newLock(key);
		lock.setHandler(new CacheLock.Handler() {
			public void process(String k, Object object) {
				assertEquals(key, k);
				assertEquals("o", object);
				assertTrue(jedis.exists(key + "_LK"));
				runs[0]++;
			}
		});
		// The lock is free, so releaseLock takes it, runs the handler while "_LK" exists, and then
		// deletes it.
		assertTrue(cache.releaseLock(key, lock, "o"));
		assertEquals(1, runs[0]);
		assertFalse(jedis.exists(key + "_LK"));
		// held by another until a time to come: not run
		jedis.set(key + "_LK", String.valueOf(System.currentTimeMillis() + 60000));
		assertFalse(cache.releaseLock(key, lock, "o"));
		assertEquals(1, runs[0]);
		// an expired lock is taken over
		jedis.set(key + "_LK", String.valueOf(System.currentTimeMillis() - 1));
		// The stored expiry lies in the past, so the lock is taken over, the handler runs a second
		// time, and the lock is deleted.
		assertTrue(cache.releaseLock(key, lock, "o"));
		assertEquals(2, runs[0]);
		assertFalse(jedis.exists(key + "_LK"));
	}

	@Test
	public void pushesAddToLists() {
		cache.pushToList(p + "l", "a");
		// The push returns the new list length: 1 + 2 = 3.
		assertEquals(Long.valueOf(3), cache.pushStrings(p + "l", "b", "c"));
		assertEquals(Arrays.asList("a", "b", "c"), cache.getList(p + "l"));
		// Byte keys work on the same lists, so llen on the same name as a String counts both
		// pushes.
		assertEquals(Long.valueOf(2), cache.pushBytes((p + "b").getBytes(), new byte[] { 1 }, new byte[] { 2 }));
		assertEquals(Long.valueOf(2), jedis.llen(p + "b"));
	}

	@Test
	public void releaseLockLeavesTheLockOfAnotherWhoTookItOver() {
		// An expiry two minutes ahead, written by the handler as if another holder had taken the
		// lock.
		final String other = String.valueOf(System.currentTimeMillis() + 120000);
		CacheLock lock = cache.newLock(p + "t");
		lock.setHandler(new CacheLock.Handler() {
			public void process(String k, Object object) {
				jedis.set(k + "_LK", other); // expired meanwhile and taken by another
			}
		});
		// The handler ran, so the result is true, but the lock now holds another value and is left
		// in place.
		assertTrue(cache.releaseLock(p + "t", lock, null));
		assertEquals(other, jedis.get(p + "t_LK"));
	}
}
