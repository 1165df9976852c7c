/*
 * Data-source key, DataNucleus properties and a save operation for one data store.
 */
package app.spider;

import java.util.Map;

/**
 * 数据存储的配置（DataNucleus 属性）
 */
public interface StoreContext {

	public String getDataSourceKey();

	public Map<Object, Object> getProperties();

	public void save(Object object);
}
