/*
 * Implements BackendFactory over one RedisClient, backed by a Jedis connection pool built from the
 * host and port in the store configuration. Nearly every method is a single delegation that maps
 * the cache vocabulary onto Redis commands for plain values, byte values, lists, hashes and key
 * checks. Two methods add logic of their own: addToSet emulates a set on top of a Redis list, and
 * releaseLock runs a lock handler while holding a Redis lock stored under the key plus a suffix.
 */
package app.spider;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisCacheService implements BackendFactory {
	private static final Log LOG = LogFactory.getLog(RedisCacheService.class);
	/**
	 * Appended to a cache key to name its lock entry; for key job1 the lock lives at job1_LK.
	 */
	private static final String LOCK_SUFFIX = "_LK";

	private RedisClient redis;

	/**
	 * Both keys must be present, or a CacheException is thrown before any pool is created. A port
	 * that is not an integer makes Integer.parseInt throw NumberFormatException instead. The pool
	 * uses default JedisPoolConfig settings.
	 */
	public RedisCacheService(Map<String, String> storeConfigs) {
		if (!storeConfigs.containsKey("system.cache.redis.ip")) {
			throw new CacheException("System cache redis ip not found.");
		}
		if (!storeConfigs.containsKey("system.cache.redis.port")) {
			throw new CacheException("System cache redis port not found.");
		}

		JedisPoolConfig config = new JedisPoolConfig();
		JedisPool pool = new JedisPool(config,
				storeConfigs.get("system.cache.redis.ip"),
				Integer.parseInt(storeConfigs.get("system.cache.redis.port")));
		redis = new RedisClient(pool);
	}

	@Override
	public long getDbSize() {
		return redis.dbSize();
	}

	@Override
	public Object get(String key) {
		return redis.getObject(key);
	}

	@Override
	public void set(String key, Object value) {
		redis.set(key, value);
	}

	@Override
	public void setWithExpiry(String key, Object value, int ttl) {
		redis.setex(key, value, ttl);
	}

	@Override
	public long remove(String key) {
		return redis.delete(key);
	}

	@Override
	public boolean exists(String key) {
		return redis.exists(key);
	}

	@Override
	public void setBytes(String key, byte[] value) {
		// Goes through setBytesWithExpiry with a ttl of -1. Keys become bytes via
		// String.getBytes() in the platform default charset, the same encoding getBytes uses to
		// read them back.
		setBytesWithExpiry(key, value, -1);
	}

	@Override
	public byte[] getBytes(String key) {
		return redis.getRaw(key.getBytes());
	}

	@Override
	public Date getLastModified() {
		return null;
	}

	@Override
	public int getCacheHits() {
		LOG.error("getCacheHits() not implemented");
		return 0;
	}

	@Override
	public int getCacheTotal() {
		LOG.error("getCacheTotal() not implemented");
		return 0;
	}

	@Override
	public String getString(String key) {
		return redis.get(key);
	}

	@Override
	public void setString(String key, String value) {
		redis.set(key, value);
	}

	@Override
	public void setStringWithExpiry(String key, String value, int ttl) {
		redis.setex(key, value, ttl);
	}

	@Override
	public void pushToList(String objectName, String value) {
		redis.rpush(objectName, new String[] { value });
	}

	@Override
	public Map<String, String> getHash(String key) {
		return redis.hgetAll(key);
	}

	@Override
	public String getHashField(String key, String field) {
		return redis.hgetString(key, field);
	}

	@Override
	public boolean hasHashField(String key, String field) {
		return redis.hexistsString(key, field);
	}

	@Override
	public boolean isMember(String key, String field) {
		return redis.hexists(key, field);
	}

	@Override
	public void setHash(String key, Map<String, String> map) {
		redis.hmset(key, map);
	}

	@Override
	public void setHashField(String key, String field, String value) {
		redis.hset(key, field, value);
	}

	@Override
	public void addToSet(String key, String... newMembers) {
		// The list is read once, and each new member is checked against that snapshot and appended
		// only if absent. The snapshot is updated as members are added, so repeats inside
		// newMembers are pushed once. Example: stored [a] plus a, b, b appends only b.
		List<String> members = redis.lrange(key);
		for (String member : newMembers) {
			if (!members.contains(member)) {
				members.add(member);
				redis.rpush(key, new String[] { member });
			}
		}
	}

	@Override
	public List<String> getList(String key) {
		return redis.lrange(key);
	}

	@Override
	public void pushObjects(Object objectName, Object... newElements) {
		redis.rpush(objectName, newElements);
	}

	@Override
	public List<Object> getListObjects(Object listName) {
		return redis.lrange(listName);
	}

	@Override
	public long removeObject(Object name) {
		return redis.delete(name);
	}

	@Override
	public boolean hasKey(Object name) {
		return redis.exists(name);
	}

	@Override
	public Map<Object, Object> getObjectMap(Object name) {
		return redis.hgetAllObjectMap(name);
	}

	@Override
	public Map<String, Object> getObjectHash(String name) {
		return redis.hgetAllObjects(name);
	}

	@Override
	public Object getObjectField(Object mapName, Object key) {
		return redis.hget(mapName, key);
	}

	@Override
	public Object getFieldValue(String mapName, String key) {
		return redis.hget(mapName, key);
	}

	@Override
	public Long pushBytes(byte[] key, byte[]... members) {
		// Unlike pushStrings and pushToList, which append with rpush, this prepends the members
		// with lpush.
		return redis.lpush(key, members);
	}

	@Override
	public Long pushStrings(String key, String... members) {
		return redis.rpush(key, members);
	}

	@Override
	public void setObjectMap(Object name, Map<Object, Object> map) {
		redis.hmset(name, map);
	}

	@Override
	public void setObjectHash(String name, Map<String, Object> map) {
		redis.hmsetObjects(name, map);

	}

	@Override
	public void setObjectFields(Object name, Object key, Object value) {
		redis.hset(name, key, value);
	}

	@Override
	public void setNamedObject(String hashName, String key, Object value) {
		redis.hset(hashName, key, value);
	}

	@Override
	public void addObjectsToList(Object listName, List<Object> values) {
		redis.rpush(listName, values.toArray());
	}

	@Override
	public CacheLock newLock(String key) {
		// Creating a lock touches no Redis state; locking happens only in releaseLock.
		return new CacheLock();
	}

	@Override
	public boolean releaseLock(String key, CacheLock lock, Object object) {
		// Returns false without running the handler when tryLock on the suffixed key fails. Once
		// the lock is acquired, its current value is read and passed to unlockIfHeld, which the
		// finally block calls even when the handler throws; the exception then propagates instead
		// of returning true.
		String lockKey = key + LOCK_SUFFIX;
		boolean result = false;
		if (redis.tryLock(lockKey)) {
			String lockValue = redis.get(lockKey);
			try {
				lock.getHandler().process(key, object);
			} finally {
				redis.unlockIfHeld(lockKey, lockValue);
			}
			result = true;
		}

		return result;
	}

	@Override
	public void setBytesWithExpiry(String key, byte[] value, int ttl) {
		redis.setex(key.getBytes(), value, ttl);
	}

	@Override
	public int getSize(Object key) {
		return 0;
	}
}
