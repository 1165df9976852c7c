/*
 * Declares what a cache backend must offer: plain key/value and byte entries with optional expiry,
 * string lists and sets, string and object hashes, object lists, locking, and size and hit
 * counters. Callers work only through these signatures. Where the data lives, and how ttl values
 * are measured, is up to each implementation.
 */
package app.spider;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 缓存后端
 */
public interface BackendFactory {

	public long getDbSize();

	public Object get(String key);

	public void set(String key, Object value);

	public void setWithExpiry(String key, Object value, int ttl);

	public long remove(String key);

	public boolean exists(String key);

	public void setBytes(String key, byte[] value);

	public byte[] getBytes(String key);

	public Date getLastModified();

	/**
	 * Hits and total are both ints, so a hit ratio needs a cast before dividing. For example, 3
	 * hits out of 4 gives 0 in integer division, not 0.75.
	 */
	public int getCacheHits();

	public int getCacheTotal();

	public String getString(String key);

	public void setString(String key, String value);

	public void setStringWithExpiry(String key, String value, int ttl);

	public void pushToList(String objectName, String value);

	public Map<String, String> getHash(String key);

	public String getHashField(String key, String field);

	public boolean hasHashField(String key, String field);

	public boolean isMember(String key, String field);

	public void setHash(String key, Map<String, String> map);

	public void setHashField(String key, String field, String value);

	/**
	 * Members are varargs, so one call can add several members, or none.
	 */
	public void addToSet(String key, String... newMembers);

	public List<String> getList(String key);

	public void pushObjects(Object objectName, Object... newElements);

	public List<Object> getListObjects(Object listName);

	public long removeObject(Object name);

	public boolean hasKey(Object name);

	public Map<Object, Object> getObjectMap(Object name);

	public Map<String, Object> getObjectHash(String name);

	public Object getObjectField(Object mapName, Object key);

	public Object getFieldValue(String mapName, String key);

	public Long pushBytes(byte[] key, byte[]... members);

	public Long pushStrings(String key, String... members);

	public void setObjectMap(Object name, Map<Object, Object> map);

	public void setObjectHash(String name, Map<String, Object> map);

	public void setObjectFields(Object name, Object key, Object value);

	public void setNamedObject(String hashName, String key, Object value);

	public void addObjectsToList(Object listName, List<Object> values);

	/**
	 * newLock and releaseLock are keyed by the same string. releaseLock also takes back the lock
	 * object and one extra object, and reports the outcome as a boolean.
	 */
	public CacheLock newLock(String key);

	public boolean releaseLock(String key, CacheLock lock, Object object);

	public void setBytesWithExpiry(String key, byte[] value, int ttl);

	public int getSize(Object key);
}
