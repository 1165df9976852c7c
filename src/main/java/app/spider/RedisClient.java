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

    private static final int lockTimeoutMillis = 1000 * 60;

    private JedisPool pool;

    public RedisClient(final JedisPool pool) {
        this.pool = pool;
    }

    public Jedis getJedis() {
        return pool.getResource();
    }

    public void returnJedis(Jedis jedis) {
        if (null != jedis) {
            pool.returnResourceObject(jedis);
        }
    }

    /**-------------------生存期---------------------*/

    public long expire(Object key, int seconds) {
        return expire(serialize(key), seconds);
    }

    public long expire(String key, int seconds) {
        Jedis jedis = getJedis();
        long res = jedis.expire(key, seconds);
        returnJedis(jedis);
        return res;
    }

    public long expire(byte[] key, int seconds) {
        Jedis jedis = getJedis();
        long res = jedis.expire(key, seconds);
        returnJedis(jedis);
        return res;
    }

    /**-------------------exists & delete---------------------*/
    //检查key是否存在
    public boolean exists(Object key) {
        Jedis jedis = getJedis();
        if (key instanceof String) {
            if (jedis.exists((String) key)) {
                returnJedis(jedis);
                return true;
            }
        }
        boolean res = jedis.exists(serialize(key));
        returnJedis(jedis);
        return res;
    }

    public boolean exists(byte[] key) {
        Jedis jedis = getJedis();
        boolean res = jedis.exists(key);
        returnJedis(jedis);
        return res;
    }

    public long increment(String key) {
        return incrBy(key, 1);
    }

    public long incrBy(String key, int value) {
        Jedis jedis = getJedis();
        long res = jedis.incrBy(key, value);
        returnJedis(jedis);
        return res;
    }

    public long increment(byte[] key) {
        return incrBy(key, 1);
    }

    public long incrBy(byte[] key, int value) {
        Jedis jedis = getJedis();
        long res = jedis.incrBy(key, value);
        returnJedis(jedis);
        return res;
    }

    public long decrement(String key) {
        return decrBy(key, 1);
    }

    public long decrBy(String key, int value) {
        Jedis jedis = getJedis();
        long res = jedis.decrBy(key, value);
        returnJedis(jedis);
        return res;
    }

    public long decrement(byte[] key) {
        return decrBy(key, 1);
    }

    public long decrBy(byte[] key, int value) {
        Jedis jedis = getJedis();
        long res = jedis.decrBy(key, value);
        returnJedis(jedis);
        return res;
    }

    //删除key
    public long delete(String key) {
        Jedis jedis = getJedis();
        long res = jedis.del(key);
        if (res == 0) {
            res = jedis.del(serialize(key));
        }
        returnJedis(jedis);
        return res;
    }

    //删除key
    public long delete(Object key) {
        return delete(serialize(key));
    }

    //删除key
    public long delete(byte[] key) {
        Jedis jedis = getJedis();
        long res = jedis.del(key);
        returnJedis(jedis);
        return res;
    }


    /**-------------------key操作---------------------*/

    //set no expire
    public void set(Object key, Object value) {
        setex(serialize(key), serialize(value), -1);
    }

    public void set(String key, Object value) {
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
        if (expire > 0) {
            jedis.setex(key, expire, value);
        } else {
            jedis.set(key, value);
        }
        returnJedis(jedis);
    }

    //return obj
    public Object get(Object key) {
        byte[] comb = getRaw(serialize(key));
        if (comb != null) {
            return deserialize(comb);
        }
        return null;
    }

    public Object get2(String key) {
        byte[] comb = getRaw(key.getBytes());
        if (comb != null) {
            return deserialize(comb);
        }
        return null;
    }

    //return byte
    public byte[] getRaw(byte[] key) {
        Jedis jedis = getJedis();
        byte[] value = jedis.get(key);
        returnJedis(jedis);
        return value;
    }


    /**-------------------------listoperator---------------------------**/

    public void set(String key, String value) {
        Jedis jedis = getJedis();
        jedis.set(key, value);
        returnJedis(jedis);
    }

    public void setex(String key, String value, int expire) {
        Jedis jedis = getJedis();
        jedis.setex(key, expire, value);
        returnJedis(jedis);
    }

    public String get(String key) {
        Jedis jedis = getJedis();
        String value = jedis.get(key);
        returnJedis(jedis);
        return value;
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
        List<byte[]> values = jedis.lrange(key, 0, 1000000000L);
        returnJedis(jedis);
        return values;
    }

    /**
     * 左侧插入list
     *
     * @param key
     * @param values
     */
    public void lpush(Object key, Object... values) {
        for (Object value : values) {
            lpush(serialize(key), serialize(value));
        }
    }

    public void lpush(byte[] key, byte[]... values) {
        Jedis jedis = getJedis();
        jedis.lpush(key, values);
        returnJedis(jedis);
    }

    public void rpush(String key, String... values) {
        Jedis jedis = getJedis();
        jedis.rpush(key, values);
        returnJedis(jedis);
    }

    public List<String> lrange(String key) {
        Jedis jedis = getJedis();
        List<String> values = jedis.lrange(key, 0, -1);
        returnJedis(jedis);
        return values;
    }

    /**
     * 右侧插入list
     *
     * @param key
     * @param value
     */
    public void rpush(Object key, Object value) {
        rpush(serialize(key), serialize(value));
    }

    public void rpush(Object key, Object... values) {
        for (Object value : values) {
            rpush(serialize(key), serialize(value));
        }
    }

    public void rpush(byte[] key, byte[] value) {
        Jedis jedis = getJedis();
        jedis.rpush(key, value);
        returnJedis(jedis);
    }

    /**
     * list左侧弹出
     *
     * @param key
     * @return
     */
    public Object lpop(Object key) {
        Object res = deserialize(lpop(serialize(key)));
        return res;
    }

    public byte[] lpop(byte[] key) {
        Jedis jedis = getJedis();
        byte[] value = jedis.lpop(key);
        returnJedis(jedis);
        return value;
    }

    /**
     * list右侧弹出
     *
     * @param key
     * @return
     */
    public Object rpop(Object key) {
        Object res = deserialize(rpop(serialize(key)));
        return res;
    }

    public byte[] rpop(byte[] key) {

        Jedis jedis = getJedis();
        byte[] value = jedis.rpop(key);
        returnJedis(jedis);
        return value;
    }

    public int llen(Object key) {
        return llen(serialize(key));
    }

    public int llen(byte[] key) {
        Jedis jedis = getJedis();
        int len = jedis.llen(key).intValue();
        returnJedis(jedis);
        return len;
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
        List<byte[]> values = jedis.lrange(key, start, start + length - 1);
        returnJedis(jedis);
        return values;
    }

    /**-------------------------hashmapoperator---------------------------**/

    /**
     * 返回map
     *
     * @param key
     * @return
     */
    public Map<String, Object> hgetAll2(Object key) {
        Map<byte[], byte[]> raw = hgetAll(serialize(key));
        if (raw != null && raw.size() > 0) {
            Map<String, Object> res = new HashMap<String, Object>();
            for (byte[] keyComb : raw.keySet()) {
                res.put((String) deserialize(keyComb), deserialize(raw.get(keyComb)));
            }
            return res;
        }
        return null;
    }

    public Map<Object, Object> hgetAll3(Object key) {
        Map<byte[], byte[]> raw = hgetAll(serialize(key));
        if (raw != null && raw.size() > 0) {
            Map<Object, Object> res = new HashMap<Object, Object>();
            for (byte[] keyComb : raw.keySet()) {
                res.put(deserialize(keyComb), deserialize(raw.get(keyComb)));
            }
            return res;
        }
        return null;
    }

    public Map<String, Object> hgetAll2(String key) {
        Map<byte[], byte[]> raw = hgetAll(key.getBytes());
        if (raw != null && raw.size() > 0) {
            Map<String, Object> res = new HashMap<String, Object>();
            for (byte[] keyComb : raw.keySet()) {
                Object obj = deserialize(raw.get(keyComb));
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
        Map<byte[], byte[]> kvMap = jedis.hgetAll(key);
        returnJedis(jedis);
        return kvMap;
    }

    public Map<String, String> hgetAll(String key) {
        Jedis jedis = getJedis();
        Map<String, String> kvMap = jedis.hgetAll(key);
        returnJedis(jedis);
        return kvMap;
    }

    /**
     * 返回map
     *
     * @param key
     * @return
     */
    public Map<byte[], byte[]> hgetAll(Object key) {
        Jedis jedis = getJedis();
        Map<byte[], byte[]> kvMap = jedis.hgetAll(serialize(key));
        returnJedis(jedis);
        return kvMap;
    }

    /**
     * map设置,存的是byte,最好自行序列化
     *
     * @param hashKey
     * @param key
     * @param value
     */
    public void hset(Object hashKey, Object key, Object value) {
        hset(serialize(hashKey), serialize(key), serialize(value));
    }

    public void hset(String hashKey, String key, Object value) {
        hset(hashKey.getBytes(), key.getBytes(), serialize(value));
    }

    public void hset(byte[] hashKey, byte[] key, byte[] value) {
        Jedis jedis = getJedis();
        jedis.hset(hashKey, key, value);
        returnJedis(jedis);
    }

    public void hset(String hashKey, String key, String value) {
        Jedis jedis = getJedis();
        jedis.hset(hashKey, key, value);
        returnJedis(jedis);
    }


    /**
     * 设置map键值对
     *
     * @param key
     * @param kvMap
     */
    public void hmset(Object key, Map<Object, Object> kvMap) {
        hmset(serialize(key), toBytesMap2(kvMap));
    }

    public void hmset2(String key, Map<String, Object> kvMap) {
        hmset(key.getBytes(), toBytesMap(kvMap));
    }

    public void hmset(byte[] key, Map<byte[], byte[]> kvMap) {
        Jedis jedis = getJedis();
        jedis.hmset(key, kvMap);
        returnJedis(jedis);
    }

    public void hmset(String key, Map<String, String> kvMap) {
        Jedis jedis = getJedis();
        jedis.hmset(key, kvMap);
        returnJedis(jedis);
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
        return deserialize(value);
    }

    public Object hget(String key, String hKey) {
        byte[] value = hget(key.getBytes(), hKey.getBytes());
        return deserialize(value);
    }

    /**
     * map获得指定key记录
     */
    public byte[] hget(byte[] key, byte[] hKey) {
        Jedis jedis = getJedis();
        byte[] value = jedis.hget(key, hKey);
        returnJedis(jedis);
        return value;
    }

    public String hget2(String key, String hKey) {
        Jedis jedis = getJedis();
        String value = jedis.hget(key, hKey);
        returnJedis(jedis);
        return value;
    }

    public Long hdel(byte[] key, byte[]... hkeys) {
        Jedis jedis = getJedis();
        Long value = jedis.hdel(key, hkeys);
        returnJedis(jedis);
        return value;
    }

    public Long hdel(String key, String... hkeys) {
        Jedis jedis = getJedis();
        Long value = jedis.hdel(key, hkeys);
        returnJedis(jedis);
        return value;
    }

    public Boolean hexists2(String key, String hField) {
        Jedis jedis = getJedis();
        Boolean value = jedis.hexists(key, hField);
        returnJedis(jedis);
        return value;
    }

    public Boolean hexists(String key, String hField) {
        Jedis jedis = getJedis();
        Boolean value = jedis.hexists(key.getBytes(), hField.getBytes());
        returnJedis(jedis);
        return value;
    }

    /**
     * map删除指定key记录
     *
     * @param key
     * @param hKey
     */
    public void hdel(String key, String hKey) {
        Jedis jedis = getJedis();
        jedis.hdel(key, hKey);
        returnJedis(jedis);
    }

    /**
     * map删除指定key记录
     *
     * @param key
     * @param hKey
     */
    public void hdel(Object key, Object hKey) {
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
        jedis.hdel(key, hKey);
        returnJedis(jedis);
    }

    /**-------------------------score zset---------------------------**/

    public void zadd(String key, String member, double score) {
        Jedis jedis = getJedis();
        jedis.zadd(key, score, member);
        returnJedis(jedis);

    }

    public void zadd(Object key, Object member, double score) {
        zadd(serialize(key), serialize(member), score);
    }

    public void zadd(byte[] key, byte[] member, double score) {
        Jedis jedis = getJedis();
        jedis.zadd(key, score, member);
        returnJedis(jedis);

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
        Set<String> value = jedis.zrange(key, start, start + length - 1);
        returnJedis(jedis);
        return value;
    }

    public Set<String> zrevrange(String key, int start, int length) {
        Jedis jedis = getJedis();
        Set<String> value = jedis.zrevrange(key, start, start + length - 1);
        returnJedis(jedis);
        return value;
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
        Set<byte[]> value = jedis.zrange(key, start, start + length - 1);
        returnJedis(jedis);
        return value;
    }

    public Set<byte[]> zrevrange(byte[] key, int start, int length) {
        Jedis jedis = getJedis();
        Set<byte[]> value = jedis.zrevrange(key, start, start + length - 1);
        returnJedis(jedis);
        return value;
    }

    public long zremrangeByScore(String key, double score) {
        Jedis jedis = getJedis();
        long value = jedis.zremrangeByScore(key, score, score);
        returnJedis(jedis);
        return value;
    }

    public long zremrangeByScore(byte[] key, double score) {
        Jedis jedis = getJedis();
        long value = jedis.zremrangeByScore(key, score, score);
        returnJedis(jedis);
        return value;
    }

    /**
     * Map转为byte数组的Map
     *
     * @param kvMap
     * @return
     */
    public static Map<byte[], byte[]> toBytesMap2(Map<Object, Object> kvMap) {
        Map<byte[], byte[]> resMap = new HashMap<byte[], byte[]>();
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
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;

        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            byte[] comb = bos.toByteArray();
            return comb;
        } catch (Exception e) {
        }
        return null;
    }

    public static Object deserialize(byte[] comb) {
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
            AppLog.error("Redis unserialize exception", e);
        }
        return res;
    }

    public void flushDB2() {
        Jedis jedis = getJedis();
        jedis.flushDB();
        returnJedis(jedis);
    }

    public long dbSize2() {
        Jedis jedis = getJedis();
        long size = jedis.dbSize();
        returnJedis(jedis);
        return size;
    }

    //悲观锁模型-避免死锁
    public boolean tryLock(String lockKey) {
        boolean lockSuccess = false;
        Jedis jedis = pool.getResource();
        long expireTime = System.currentTimeMillis() + lockTimeoutMillis + 1L;//该锁的有效期
        if (jedis.setnx(lockKey, String.valueOf(expireTime)) == 1) {
            //不存在该锁时,获取成功
            lockSuccess = true;
        } else {
            //锁已经存在,防止死锁
            long currentExpireTime = Long.valueOf(jedis.get(lockKey));
            if (currentExpireTime < System.currentTimeMillis()) {
                //上个锁已经过期了-可以获取这个锁
                long oldExpireTime = Long.valueOf(jedis.getSet(lockKey, String.valueOf(expireTime)));
                if (oldExpireTime == currentExpireTime) {
                    //getSet返回的旧值未被他人改动时才算获取成功
                    lockSuccess = true;
                }
            }
        }
        pool.returnResourceObject(jedis);
        return lockSuccess;
    }

    //只有当锁尚未过期时才删除
    public void unlockIfExpired(String lockKey) {
        Jedis jedis = pool.getResource();
        long currentExpireTime = Long.valueOf(jedis.get(lockKey));
        if (System.currentTimeMillis() < currentExpireTime) {
            jedis.del(lockKey);
        }
        pool.returnResourceObject(jedis);
    }

}
