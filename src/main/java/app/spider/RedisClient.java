/*
 * Wraps a Jedis connection pool with one method per Redis command for plain values, counters,
 * lists, hashes and sorted sets, plus a lock built on stored expiry timestamps. Each method that
 * talks to Redis borrows a connection from the pool, runs its command and hands the connection
 * back in a finally block, so the pool is the only shared state and one instance can serve many
 * threads. Keys and values take three forms: raw byte arrays, Strings (sent through Jedis' String
 * commands or turned into bytes with getBytes), and any object turned into bytes by Java
 * serialization in serialize. The Object overloads funnel into the byte[] overloads and decode
 * results with deserialize, so a value must be read back through an overload that uses the same
 * encoding it was written with.
 */
package app.spider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * redis操作类,client尽量使用单例-线程安全
 *
 */
public class RedisClient {

    private static final Log log = LogFactory.getLog(RedisClient.class);

    /**
     * Lock lifetime in milliseconds: 1000 * 60 = 60000, one minute, added to the current time to
     * form the value stored under a lock key.
     */
    private static final int lockTimeoutMillis = 1000 * 60;

    /**
     * Shared by all callers; each command borrows its own connection from it, so the instance
     * keeps no per-call connection state.
     */
    private JedisPool pool;

    public RedisClient(final JedisPool pool) {
        this.pool = pool;
    }

    /**
     * A caller using this directly must hand the connection back with returnJedis, as every method
     * here does in a finally block, or the pool's connections are used up.
     */
    public Jedis getJedis() {
        return pool.getResource();
    }

    /**
     * Null is ignored, so callers may pass whatever they hold without checking.
     */
    public void returnJedis(Jedis jedis) {
        if (null != jedis) {
            pool.returnResourceObject(jedis);
        }
    }

    /**-------------------生存期---------------------*/

    public long expire(Object key, int seconds) {
        // The key is Java-serialized first, so this only reaches keys written through the Object
        // overloads, not a String key stored as plain text.
        return expire(serialize(key), seconds);
    }

    public long expire(String key, int seconds) {
        Jedis jedis = getJedis();
        try {
            // EXPIRE replies 1 when the timeout was set and 0 when the key does not exist.
            long res = jedis.expire(key, seconds);
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    public long expire(byte[] key, int seconds) {
        Jedis jedis = getJedis();
        try {
            long res = jedis.expire(key, seconds);
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    /**-------------------exists & delete---------------------*/
    //检查key是否存在
    public boolean exists(Object key) {
        Jedis jedis = getJedis();
        try {
            // A String key may have been stored either as plain text or in serialized form, so the
            // plain form is checked first and the serialized form only when that misses; any other
            // type is checked only in serialized form.
            if (key instanceof String) {
                if (jedis.exists((String) key)) {
                    return true;
                }
            }
            boolean res = jedis.exists(serialize(key));
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    public boolean exists(byte[] key) {
        Jedis jedis = getJedis();
        try {
            boolean res = jedis.exists(key);
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Delegates with a step of one, so the key must hold an integer stored as text, not bytes made
     * by serialize.
     */
    public long increment(String key) {
        return incrBy(key, 1);
    }

    public long incrBy(String key, int value) {
        Jedis jedis = getJedis();
        try {
            // INCRBY treats a missing key as 0 before adding, so the first increment of a new key
            // returns 1.
            long res = jedis.incrBy(key, value);
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    public long increment(byte[] key) {
        return incrBy(key, 1);
    }

    public long incrBy(byte[] key, int value) {
        Jedis jedis = getJedis();
        try {
            long res = jedis.incrBy(key, value);
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    public long decrement(String key) {
        return decrBy(key, 1);
    }

    public long decrBy(String key, int value) {
        Jedis jedis = getJedis();
        try {
            // DECRBY likewise starts a missing key at 0, so the first decrement returns -1.
            long res = jedis.decrBy(key, value);
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    public long decrement(byte[] key) {
        return decrBy(key, 1);
    }

    public long decrBy(byte[] key, int value) {
        Jedis jedis = getJedis();
        try {
            long res = jedis.decrBy(key, value);
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    //删除key
    public long delete(String key) {
        Jedis jedis = getJedis();
        try {
            long res = jedis.del(key);
            // Zero deleted means no plain-text key, so the serialized form of the same String is
            // tried next; the count returned comes from whichever delete ran last.
            if (res == 0) {
                res = jedis.del(serialize(key));
            }
            return res;
        } finally {
            returnJedis(jedis);
        }
    }

    //删除key
    public long delete(Object key) {
        // Serializes the key and calls the byte[] overload, so there is no plain-text attempt
        // here; an argument whose static type is String picks delete(String) instead.
        return delete(serialize(key));
    }

    //删除key
    public long delete(byte[] key) {
        Jedis jedis = getJedis();
        try {
            long res = jedis.del(key);
            return res;
        } finally {
            returnJedis(jedis);
        }
    }


    /**-------------------key操作---------------------*/

    //set no expire
    public void set(Object key, Object value) {
        // Passing -1 makes setex fall through to a plain SET, so the key keeps no timeout.
        setex(serialize(key), serialize(value), -1);
    }

    public void set(String key, Object value) {
        // The key is the raw bytes of the String from getBytes, not serialized, so the value is
        // read back with getObject(String); get(Object) would serialize the key and miss it.
        setex(key.getBytes(), serialize(value), -1);
    }

    //set with expire
    public void setex(Object key, Object value, int expire) {
        setex(serialize(key), serialize(value), expire);
    }

    public void setex(String key, Object value, int expire) {
        setex(key.getBytes(), serialize(value), expire);
    }

    public void setex(byte[] key, byte[] value, int expire) {
        Jedis jedis = getJedis();
        try {
            // Any expire of zero or less selects SET, which stores without a timeout; a positive
            // value uses SETEX with that many seconds.
            if (expire > 0) {
                jedis.setex(key, expire, value);
            } else {
                jedis.set(key, value);
            }
        } finally {
            returnJedis(jedis);
        }
    }

    //return obj
    public Object get(Object key) {
        // Returns null when the key is missing and also when the stored bytes cannot be
        // deserialized.
        byte[] comb = getRaw(serialize(key));
        if (comb != null) {
            return deserialize(comb);
        }
        return null;
    }

    public Object getObject(String key) {
        // Reads values stored by set(String, Object) or setex(String, Object, int), whose keys are
        // raw String bytes.
        byte[] comb = getRaw(key.getBytes());
        if (comb != null) {
            return deserialize(comb);
        }
        return null;
    }

    //return byte
    public byte[] getRaw(byte[] key) {
        Jedis jedis = getJedis();
        try {
            // Returns null when the key does not exist.
            byte[] value = jedis.get(key);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }


    /**-------------------------listoperator---------------------------**/

    public void set(String key, String value) {
        Jedis jedis = getJedis();
        try {
            // Stores plain text, which get(String) reads; getObject would try to deserialize it
            // and return null.
            jedis.set(key, value);
        } finally {
            returnJedis(jedis);
        }
    }

    public void setex(String key, String value, int expire) {
        Jedis jedis = getJedis();
        try {
            // The expire goes to SETEX unchanged; unlike setex(byte[], byte[], int) there is no
            // branch to plain SET, so callers pass a positive number of seconds.
            jedis.setex(key, expire, value);
        } finally {
            returnJedis(jedis);
        }
    }

    public String get(String key) {
        Jedis jedis = getJedis();
        try {
            String value = jedis.get(key);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * 返回list
     *
     * @param key
     * @return
     */
    public List<Object> lrange(Object key) {
        List<byte[]> raw = lrange(serialize(key));
        List<Object> res = new ArrayList<Object>();
        // An empty or missing list gives null rather than an empty list, so callers must check for
        // null.
        if (raw != null && raw.size() > 0) {
            for (byte[] comb : raw) {
                res.add(deserialize(comb));
            }
            return res;
        }
        return null;
    }

    /**
     * 返回list
     *
     * @param key
     * @return
     */
    public List<byte[]> lrange(byte[] key) {
        Jedis jedis = getJedis();
        try {
            // Redis clamps an end index past the last element, so this returns the whole list for
            // any list shorter than 1000000001 elements, as lrange(String) does with -1.
            List<byte[]> values = jedis.lrange(key, 0, 1000000000L);
            return values;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * 左侧插入list
     *
     * @param key
     * @param values
     */
    public void lpush(Object key, Object... values) {
        // Each value goes out in its own LPUSH on its own connection, so pushing a, b, c leaves c
        // at the head, then b, then a, and other clients' commands may fall between the pushes.
        for (Object value : values) {
            lpush(serialize(key), serialize(value));
        }
    }

    public Long lpush(byte[] key, byte[]... values) {
        Jedis jedis = getJedis();
        try {
            // LPUSH returns the list length after the push.
            return jedis.lpush(key, values);
        } finally {
            returnJedis(jedis);
        }
    }

    public Long rpush(String key, String... values) {
        Jedis jedis = getJedis();
        try {
            return jedis.rpush(key, values);
        } finally {
            returnJedis(jedis);
        }
    }

    public List<String> lrange(String key) {
        Jedis jedis = getJedis();
        try {
            // End index -1 means the last element, so the whole list comes back; a missing key
            // gives an empty list.
            List<String> values = jedis.lrange(key, 0, -1);
            return values;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * 右侧插入list
     *
     * @param key
     * @param value
     */
    public void rpush(Object key, Object value) {
        // A call with exactly one Object value resolves to this overload rather than the varargs
        // one; both send one serialized value per RPUSH.
        rpush(serialize(key), serialize(value));
    }

    public void rpush(Object key, Object... values) {
        for (Object value : values) {
            // One RPUSH per value keeps the given order at the tail: a, b, c end up as the last
            // three elements in that order.
            rpush(serialize(key), serialize(value));
        }
    }

    public void rpush(byte[] key, byte[] value) {
        Jedis jedis = getJedis();
        try {
            jedis.rpush(key, value);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * list左侧弹出
     *
     * @param key
     * @return
     */
    public Object lpop(Object key) {
        // An empty or missing list makes lpop return null, which deserialize passes through as
        // null.
        Object res = deserialize(lpop(serialize(key)));
        return res;
    }

    public byte[] lpop(byte[] key) {
        Jedis jedis = getJedis();
        try {
            byte[] value = jedis.lpop(key);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * list右侧弹出
     *
     * @param key
     * @return
     */
    public Object rpop(Object key) {
        // Same null rule as lpop: nothing to pop yields null.
        Object res = deserialize(rpop(serialize(key)));
        return res;
    }

    public byte[] rpop(byte[] key) {

        Jedis jedis = getJedis();
        try {
            byte[] value = jedis.rpop(key);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public int llen(Object key) {
        return llen(serialize(key));
    }

    public int llen(byte[] key) {
        Jedis jedis = getJedis();
        try {
            // LLEN reports 0 for a missing key; the Long reply is narrowed to int.
            int len = jedis.llen(key).intValue();
            return len;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * 返回索引到索引加个步长的list
     *
     * @param key
     * @param start
     * @param length
     * @return
     */
    public List<Object> lrange(Object key, int start, int length) {
        List<byte[]> raw = lrange(serialize(key), start, length);

        // As in the full-range lrange, an empty result becomes null, not an empty list.
        if (raw != null && raw.size() > 0) {
            List<Object> res = new ArrayList<Object>();
            for (byte[] comb : raw) {
                res.add(deserialize(comb));
            }
            return res;
        }
        return null;
    }

    /**
     * 返回索引到索引加个步长的list
     *
     * @param key
     * @param start
     * @param length
     * @return
     */
    public List<byte[]> lrange(byte[] key, int start, int length) {
        Jedis jedis = getJedis();
        try {
            // Turns a start and a count into Redis' inclusive end index: start 10 and length 5
            // give indexes 10 to 14, five elements.
            List<byte[]> values = jedis.lrange(key, start, start + length - 1);
            return values;
        } finally {
            returnJedis(jedis);
        }
    }

    /**-------------------------hashmapoperator---------------------------**/

    /**
     * 返回map
     *
     * @param key
     * @return
     */
    public Map<String, Object> hgetAllObjects(Object key) {
        Map<byte[], byte[]> raw = hgetAll(serialize(key));
        if (raw != null && raw.size() > 0) {
            Map<String, Object> res = new HashMap<String, Object>();
            for (byte[] keyComb : raw.keySet()) {
                // Each field name is deserialized and cast to String, so this only fits hashes
                // whose fields were written as serialized Strings, for example through
                // hset(Object, Object, Object); another field type throws ClassCastException.
                res.put((String) deserialize(keyComb), deserialize(raw.get(keyComb)));
            }
            return res;
        }
        return null;
    }

    public Map<Object, Object> hgetAllObjectMap(Object key) {
        Map<byte[], byte[]> raw = hgetAll(serialize(key));
        if (raw != null && raw.size() > 0) {
            Map<Object, Object> res = new HashMap<Object, Object>();
            for (byte[] keyComb : raw.keySet()) {
                // Unlike hgetAllObjects(Object), field names keep whatever type they were
                // serialized from.
                res.put(deserialize(keyComb), deserialize(raw.get(keyComb)));
            }
            return res;
        }
        return null;
    }

    public Map<String, Object> hgetAllObjects(String key) {
        // Field names are the raw bytes written by hset(String, String, Object) or hmsetObjects,
        // turned back into text with new String, which uses the same platform default charset as
        // getBytes.
        Map<byte[], byte[]> raw = hgetAll(key.getBytes());
        if (raw != null && raw.size() > 0) {
            Map<String, Object> res = new HashMap<String, Object>();
            for (byte[] keyComb : raw.keySet()) {
                Object obj = deserialize(raw.get(keyComb));
                // Fields whose value deserializes to null, because it is missing or cannot be
                // decoded, are left out of the result.
                if (obj != null) {
                    res.put(new String(keyComb), obj);
                }
            }
            return res;
        }
        return null;
    }


    /**
     * 返回map
     *
     * @param key
     * @return
     */
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        Jedis jedis = getJedis();
        try {
            Map<byte[], byte[]> kvMap = jedis.hgetAll(key);
            return kvMap;
        } finally {
            returnJedis(jedis);
        }
    }

    public Map<String, String> hgetAll(String key) {
        Jedis jedis = getJedis();
        try {
            Map<String, String> kvMap = jedis.hgetAll(key);
            return kvMap;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * 返回map
     *
     * @param key
     * @return
     */
    public Map<byte[], byte[]> hgetAll(Object key) {
        Jedis jedis = getJedis();
        try {
            // Same result as hgetAll(serialize(key)), with the serialization done inside the
            // borrowed connection's try block.
            Map<byte[], byte[]> kvMap = jedis.hgetAll(serialize(key));
            return kvMap;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * map设置,存的是byte,最好自行序列化
     *
     * @param hashKey
     * @param key
     * @param value
     */
    public void hset(Object hashKey, Object key, Object value) {
        // Hash key, field and value are all serialized, the layout hget(Object, Object) and
        // hgetAllObjectMap read.
        hset(serialize(hashKey), serialize(key), serialize(value));
    }

    public void hset(String hashKey, String key, Object value) {
        // Hash key and field are raw String bytes and only the value is serialized, matching
        // hget(String, String) and hgetAllObjects(String).
        hset(hashKey.getBytes(), key.getBytes(), serialize(value));
    }

    public void hset(byte[] hashKey, byte[] key, byte[] value) {
        Jedis jedis = getJedis();
        try {
            jedis.hset(hashKey, key, value);
        } finally {
            returnJedis(jedis);
        }
    }

    public void hset(String hashKey, String key, String value) {
        Jedis jedis = getJedis();
        try {
            jedis.hset(hashKey, key, value);
        } finally {
            returnJedis(jedis);
        }
    }


    /**
     * 设置map键值对
     *
     * @param key
     * @param kvMap
     */
    public void hmset(Object key, Map<Object, Object> kvMap) {
        // Field names and values are both serialized, so the hash reads back through hget(Object,
        // Object) or hgetAllObjectMap.
        hmset(serialize(key), toBytesMapWithObjectKeys(kvMap));
    }

    public void hmsetObjects(String key, Map<String, Object> kvMap) {
        // Field names stay as raw String bytes while values are serialized, the layout
        // hgetAllObjects(String) reads.
        hmset(key.getBytes(), toBytesMap(kvMap));
    }

    public void hmset(byte[] key, Map<byte[], byte[]> kvMap) {
        Jedis jedis = getJedis();
        try {
            jedis.hmset(key, kvMap);
        } finally {
            returnJedis(jedis);
        }
    }

    public void hmset(String key, Map<String, String> kvMap) {
        Jedis jedis = getJedis();
        try {
            jedis.hmset(key, kvMap);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * map获得指定key记录
     *
     * @param key
     * @param hKey
     * @return
     */
    public Object hget(Object key, Object hKey) {

        byte[] value = hget(serialize(key), serialize(hKey));
        // Returns null when the hash or field is missing, because deserialize maps null to null.
        return deserialize(value);
    }

    public Object hget(String key, String hKey) {
        // Reads fields written by hset(String, String, Object); a text field written by
        // hset(String, String, String) fails to deserialize and gives null.
        byte[] value = hget(key.getBytes(), hKey.getBytes());
        return deserialize(value);
    }

    /**
     * map获得指定key记录
     */
    public byte[] hget(byte[] key, byte[] hKey) {
        Jedis jedis = getJedis();
        try {
            byte[] value = jedis.hget(key, hKey);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public String hgetString(String key, String hKey) {
        Jedis jedis = getJedis();
        try {
            // Reads a field stored as text by hset(String, String, String) or hmset(String, Map).
            String value = jedis.hget(key, hKey);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public Long hdel(byte[] key, byte[]... hkeys) {
        Jedis jedis = getJedis();
        try {
            Long value = jedis.hdel(key, hkeys);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public Long hdel(String key, String... hkeys) {
        Jedis jedis = getJedis();
        try {
            Long value = jedis.hdel(key, hkeys);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public Boolean hexistsString(String key, String hField) {
        Jedis jedis = getJedis();
        try {
            Boolean value = jedis.hexists(key, hField);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public Boolean hexists(String key, String hField) {
        Jedis jedis = getJedis();
        try {
            // Checks the byte form of key and field, the same bytes hset(String, String, Object)
            // writes.
            Boolean value = jedis.hexists(key.getBytes(), hField.getBytes());
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * map删除指定key记录
     *
     * @param key
     * @param hKey
     */
    public void hdel(String key, String hKey) {
        // A call with exactly one String field resolves to this overload, which drops the removed
        // count that hdel(String, String...) returns.
        Jedis jedis = getJedis();
        try {
            jedis.hdel(key, hKey);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * map删除指定key记录
     *
     * @param key
     * @param hKey
     */
    public void hdel(Object key, Object hKey) {
        // Both arguments are serialized and sent to the two-argument byte[] overload.
        hdel(serialize(key), serialize(hKey));
    }

    /**
     * map删除指定key记录
     *
     * @param key
     * @param hKey
     */
    public void hdel(byte[] key, byte[] hKey) {
        Jedis jedis = getJedis();
        try {
            jedis.hdel(key, hKey);
        } finally {
            returnJedis(jedis);
        }
    }

    /**-------------------------score zset---------------------------**/

    public void zadd(String key, String member, double score) {
        Jedis jedis = getJedis();
        try {
            // ZADD on an existing member updates its score instead of adding a duplicate.
            jedis.zadd(key, score, member);
        } finally {
            returnJedis(jedis);
        }

    }

    public void zadd(Object key, Object member, double score) {
        zadd(serialize(key), serialize(member), score);
    }

    public void zadd(byte[] key, byte[] member, double score) {
        Jedis jedis = getJedis();
        try {
            jedis.zadd(key, score, member);
        } finally {
            returnJedis(jedis);
        }

    }

    /**
     * 取出部分,字符类型key
     *
     * @param start
     * @param length
     * @return
     */
    public Set<String> zrange(String key, int start, int length) {
        Jedis jedis = getJedis();
        try {
            // Start and length become an inclusive rank range, lowest score first: start 0 and
            // length 10 give ranks 0 to 9.
            Set<String> value = jedis.zrange(key, start, start + length - 1);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public Set<String> zrevrange(String key, int start, int length) {
        Jedis jedis = getJedis();
        try {
            // Same range arithmetic, counted from the highest score down.
            Set<String> value = jedis.zrevrange(key, start, start + length - 1);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * 取出部分,字节类型key
     *
     * @param key
     * @param start
     * @param length
     * @return
     */
    public Set<byte[]> zrange(byte[] key, int start, int length) {
        Jedis jedis = getJedis();
        try {
            Set<byte[]> value = jedis.zrange(key, start, start + length - 1);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public Set<byte[]> zrevrange(byte[] key, int start, int length) {
        Jedis jedis = getJedis();
        try {
            Set<byte[]> value = jedis.zrevrange(key, start, start + length - 1);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public long zremrangeByScore(String key, double score) {
        Jedis jedis = getJedis();
        try {
            // Min and max are both the given score, so only members whose score equals it exactly
            // are removed; the removed count is returned.
            long value = jedis.zremrangeByScore(key, score, score);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    public long zremrangeByScore(byte[] key, double score) {
        Jedis jedis = getJedis();
        try {
            long value = jedis.zremrangeByScore(key, score, score);
            return value;
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Map转为byte数组的Map
     *
     * @param kvMap
     * @return
     */
    public static Map<byte[], byte[]> toBytesMapWithObjectKeys(Map<Object, Object> kvMap) {
        Map<byte[], byte[]> resMap = new HashMap<byte[], byte[]>();
        // A null kvMap throws inside the try and the catch absorbs it, so the result is an empty
        // map; an exception part-way leaves only the entries converted so far.
        try {
            Set<Object> keys = kvMap.keySet();
            if (keys == null || keys.size() <= 0) {
                return resMap;
            }
            for (Object key1 : keys) {
                byte[] key = serialize(key1);
                byte[] value = serialize(kvMap.get(key1));
                resMap.put(key, value);
            }
            return resMap;
        } catch (Exception e) {
        }
        return resMap;
    }

    public static Map<byte[], byte[]> toBytesMap(Map<String, Object> kvMap) {
        // Same conversion, but String field names become their getBytes bytes instead of being
        // serialized.
        Map<byte[], byte[]> resMap = new HashMap<byte[], byte[]>();
        try {
            Set<String> keys = kvMap.keySet();
            if (keys == null || keys.size() <= 0) {
                return resMap;
            }
            for (String key1 : keys) {
                byte[] key = key1.getBytes();
                byte[] value = serialize(kvMap.get(key1));
                resMap.put(key, value);
            }
            return resMap;
        } catch (Exception e) {
        }
        return resMap;
    }

    //存的是byte,最好自行序列化
    public static byte[] serialize(Object value) {
        // Null maps to null so optional values pass straight through.
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;

        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // The value must be Serializable; if writing throws, the catch drops the exception and
            // the method returns null.
            oos.writeObject(value);
            byte[] comb = bos.toByteArray();
            return comb;
        } catch (Exception e) {
        }
        return null;
    }

    public static Object deserialize(byte[] comb) {
        // Null passes through, so a missing key or an empty pop deserializes to null.
        if (comb == null) {
            return null;
        }
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        Object res = null;
        try {
            bis = new ByteArrayInputStream(comb);
            ois = new ObjectInputStream(bis);
            res = ois.readObject();
        } catch (Exception e) {
            // A read failure, such as bytes not produced by serialize or a class that cannot be
            // loaded, goes to AppLog.error and leaves res null, so a null result can mean either
            // missing or undecodable.
            AppLog.error("Redis unserialize exception", e);
        }
        return res;
    }

    public void flushDB() {
        Jedis jedis = getJedis();
        try {
            // FLUSHDB clears every key in the database the pooled connections use, not only keys
            // written through this class.
            jedis.flushDB();
        } finally {
            returnJedis(jedis);
        }
    }

    public long dbSize() {
        Jedis jedis = getJedis();
        try {
            // Counts all keys in that same database.
            long size = jedis.dbSize();
            return size;
        } finally {
            returnJedis(jedis);
        }
    }

    //悲观锁模型-避免死锁
    public boolean tryLock(String lockKey) {
        boolean lockSuccess = false;
        Jedis jedis = pool.getResource();
        try {
            // The stored value is the moment the lock expires in epoch milliseconds: at now =
            // 1,000,000 it is 1,000,000 + 60,000 + 1 = 1,060,001. No Redis TTL is set; expiry is
            // judged only by comparing this number with each client's clock, so the clients'
            // clocks need to roughly agree.
            long expireTime = System.currentTimeMillis() + lockTimeoutMillis + 1L;//该锁的有效期
            // SETNX returns 1 only when the key was absent, so among clients racing for a free
            // lock exactly one gets 1.
            if (jedis.setnx(lockKey, String.valueOf(expireTime)) == 1) {
                //不存在该锁时,获取成功
                lockSuccess = true;
            } else {
                //锁已经存在,防止死锁
                String currentValue = jedis.get(lockKey);//其间被删除时为null,视为已过期
                // A stored value that is not a decimal number makes Long.valueOf throw; the
                // finally block still hands the connection back.
                long currentExpireTime = currentValue == null ? 0L : Long.valueOf(currentValue);
                // The lock is taken over only when its stored expiry lies in the past, for example
                // stored 1,060,001 and now 1,060,500.
                if (currentExpireTime < System.currentTimeMillis()) {
                    //上个锁已经过期了-可以获取这个锁
                    String oldValue = jedis.getSet(lockKey, String.valueOf(expireTime));
                    // The Long from valueOf is unboxed against the primitive currentExpireTime, so
                    // this compares numbers, not references. If two clients both read the expired
                    // 1,060,001, the first GETSET gets 1,060,001 back and wins; the second gets
                    // the first client's new timestamp, which no longer matches, so it fails.
                    if (oldValue == null || Long.valueOf(oldValue) == currentExpireTime) {
                        //getSet返回的旧值未被他人改动(或锁已不存在)时才算获取成功
                        lockSuccess = true;
                    }
                }
            }
            return lockSuccess;
        } finally {
            pool.returnResourceObject(jedis);
        }
    }

    //只有当锁仍是自己设的值(lockValue)且尚未过期时才删除
    public void unlockIfHeld(String lockKey, String lockValue) {
        Jedis jedis = pool.getResource();
        try {
            String currentValue = jedis.get(lockKey);
            // lockValue must be the decimal timestamp tryLock stored. The key is deleted only
            // while it still holds that value and that time is still ahead; once expired it is
            // left in place for tryLock's GETSET path to reclaim. The GET and DEL are separate
            // commands.
            if (currentValue != null && currentValue.equals(lockValue) && System.currentTimeMillis() < Long.valueOf(currentValue)) {
                jedis.del(lockKey);
            }
        } finally {
            pool.returnResourceObject(jedis);
        }
    }

}
