/*
 * A lazily created singleton over properties loaded from config.properties on the classpath. Every
 * set or remove writes the whole set back to that file. When the resource is missing or
 * unreadable, the store starts empty. When no file was located, save does nothing.
 */
package app.spider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * 系统配置：WEB-INF/classes 下唯一可写的 config.properties
 */
public class ConfigStore implements SystemProperties {
	private static final String RESOURCE = "/config.properties";
	private static ConfigStore instance;

	private Properties properties = new Properties();
	private File file;

	private ConfigStore() {
		URL url = ConfigStore.class.getResource(RESOURCE);
		try {
			if (url != null) {
				// The URL path is decoded because characters such as spaces arrive percent-encoded
				// in it.
				file = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ConfigStore getInstance() {
		if (instance == null) {
			instance = new ConfigStore();
		}
		return instance;
	}

	public Properties getProperties() {
		return properties;
	}

	@Override
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getEnvironment() {
		return properties.getProperty("system.env");
	}

	@Override
	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
		// Each change rewrites the whole file at once. A write error is only logged, so the change
		// then stays in memory only.
		save();
	}

	@Override
	public void removeProperty(String key) {
		properties.remove(key);
		save();
	}

	public synchronized void save() {
		if (file == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// A null comment still leaves the timestamp line that Properties.store always
				// writes.
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
	}
}
