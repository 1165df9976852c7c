/*
 * Implementations decide what an absent key returns and how values are stored.
 */
package app.spider;

/**
 * 系统属性：读取、设置和删除
 */
public interface SystemProperties {

	public String getProperty(String key);

	public void setProperty(String key, String value);

	public void removeProperty(String key);
}
