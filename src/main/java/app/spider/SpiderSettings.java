/*
 * Wraps a ConfigStore and derives the time zone from system.timezone, falling back to the JVM
 * default when that value is blank or missing.
 */
package app.spider;

import java.util.TimeZone;

/**
 * 系统设置：时区和系统属性
 */
public class SpiderSettings {
	protected ConfigStore properties;

	public SpiderSettings(ConfigStore properties) {
		this.properties = properties;
	}

	public TimeZone getTimeZone() {
		String id = properties.getProperty("system.timezone");
		if (id == null || id.trim().isEmpty()) {
			return TimeZone.getDefault();
		}
		// TimeZone.getTimeZone returns GMT for an id it does not recognise rather than failing.
		return TimeZone.getTimeZone(id.trim());
	}

	public SystemProperties getSystemProperties() {
		return properties;
	}
}
