/*
 * Declares the remote management calls: key prefix, namespace, size and count, flush and clear,
 * URL lookups and checks that pair a URL with an RPC auth string, storing a request, and listing
 * and removing keys. How each call is carried out is up to the implementation.
 */
package app.spider;

import java.util.Map;

/**
 * API202：蜘蛛管理的远程接口
 */
public interface DataStore {

	public String getKeyPrefix();

	/**
	 * @return 采集统计的 JSON
	 */
	public String getNamespace();

	public int getSize();

	public int getCount();

	public void flush();

	public boolean isConnected();

	public Map<String, Object> getEntries(String url);

	public Map<String, Object> getRange(String url, String rpcAuth);

	public Long store(ApiRequest apiRequest);

	public void clear();

	public boolean contains(String url, String rpcAuth);

	public boolean matches(String url, String rpcAuth);

	public Map<String, String> listKeys();

	public String remove(String url);

	public String getValue(String jarPath);

	public boolean isReady();
}
