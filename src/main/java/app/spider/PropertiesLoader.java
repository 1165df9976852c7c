/*
 * Reads a classpath properties resource into a plain map, either whole or keeping only the keys
 * that start with a given prefix. Both methods return null when the resource is absent or cannot
 * be read.
 */
package app.spider;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 从 classpath 读取 properties 文件
 */
public class PropertiesLoader {

	/**
	 * @return 文件的全部属性，文件不存在时返回 null
	 */
	public static Map<Object, Object> load(String resource) {
		// A resource name without a leading slash is resolved relative to this class's package,
		// not the classpath root.
		InputStream in = PropertiesLoader.class.getResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		Properties props = new Properties();
		try {
			props.load(in);
		} catch (IOException e) {
			ErrorLogger.log(e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
		}
		// The entries are copied into a HashMap so callers get a mutable map that is separate from
		// the Properties object.
		return new HashMap<Object, Object>(props);
	}

	public static Map<Object, Object> loadWithPrefix(String resource, String prefix) {
		Map<Object, Object> all = load(resource);
		if (all == null) {
			return null;
		}
		Map<Object, Object> result = new HashMap<Object, Object>();
		for (Map.Entry<Object, Object> entry : all.entrySet()) {
			// String.valueOf also accepts keys that are not strings. An empty prefix keeps every
			// key.
			if (String.valueOf(entry.getKey()).startsWith(prefix)) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}
}
