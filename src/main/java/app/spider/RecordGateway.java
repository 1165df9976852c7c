/*
 * Remote interface for saving, deleting and opening records. Each open variant finds a
 * RecordHandle by a different mix of namespace, table, name, path or id, and the gateway also
 * reports its own metadata.
 */
package app.spider;

/**
 * API201：记录网关的远程接口
 */
public interface RecordGateway {

	public void save(RecordItem item);

	public void delete(RecordItem item);

	public void removeByKey(String key);

	public RecordHandle openWithOptions(String namespace, OpenOptions options);

	public RecordHandle openByName(String table, String name);

	public RecordHandle openByPath(String namespace, String name);

	public RecordHandle openWithId(Long id, String table, String domain, String type);

	public String getBaseUrl();

	public String getDefaultName();

	public String getVersion();

	public RecordHandle lookup(String key);
}
