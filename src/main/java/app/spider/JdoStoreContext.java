/*
 * Holds the DataNucleus properties for one data source and saves objects through a SpiderStore
 * opened on that source's connection URL.
 */
package app.spider;

import java.util.HashMap;
import java.util.Map;

public class JdoStoreContext implements StoreContext {
	private Map<Object, Object> properties;

	public JdoStoreContext(Map<Object, Object> configs) {
		this.properties = new HashMap<Object, Object>(configs);
		// The default is added only when the key is absent, so a value the caller gives wins.
		if (!properties.containsKey("datanucleus.DetachAllOnCommit")) {
			properties.put("datanucleus.DetachAllOnCommit", "true");
		}
	}

	@Override
	public String getDataSourceKey() {
		// String.valueOf turns a missing URL into the text "null" instead of throwing.
		return String.valueOf(properties.get("javax.jdo.option.ConnectionURL"));
	}

	@Override
	public Map<Object, Object> getProperties() {
		return properties;
	}

	@Override
	public void save(Object object) {
		new SpiderStore(getDataSourceKey()).update(object);
	}
}
