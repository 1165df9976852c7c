/*
 * Exposes a remote DataStore on the client side: every interface method forwards its arguments
 * unchanged to the object returned by getDelegate() and returns that object's result, so all
 * behaviour, including failures, comes from that delegate. The constructor gives the base class
 * the proxy, server URL, the DataStore interface and the service path.
 */
package app.spider;

import java.net.Proxy;
import java.util.Map;

public class DataStoreClient extends ApiClientBase<DataStore> implements DataStore {
	/**
	 * Shares the "/_ah/remote/" prefix that HessianRemoteServlet strips, leaving "API202", which
	 * is in that servlet's allowedApis, so calls to it are not checked against the rpcAuth header.
	 */
	private static final String servicePath="_ah/remote/API202";
	
	public DataStoreClient(Proxy proxy,String serverUrl){
		super(proxy,serverUrl, DataStore.class,servicePath);
	}	
	
	@Override
	public String getKeyPrefix() {
		return getDelegate().getKeyPrefix();
	}

	@Override
	public String getNamespace() {
		return getDelegate().getNamespace();
	}

	@Override
	public void flush() {
		getDelegate().flush();

	}

	@Override
	public int getSize() {
		return getDelegate().getSize();
	}

	@Override
	public int getCount() {
		return getDelegate().getCount();
	}

	@Override
	public Map<String, Object> getRange(String url, String rpcAuth) {
		return getDelegate().getRange(url,rpcAuth);
	}

	@Override
	public Map<String, Object> getEntries(String prefix) {
	 	return getDelegate().getEntries(prefix);
	}

	@Override
	public boolean isConnected() {
		return getDelegate().isConnected();
	}

	@Override
	public boolean contains(String url, String rpcAuth) {
		return getDelegate().contains(url,rpcAuth);
	}

	@Override
	public boolean matches(String url, String rpcAuth) {
		return getDelegate().matches(url,rpcAuth);
	}


	@Override
	public Map<String, String> listKeys() {
		return getDelegate().listKeys();
	}

	@Override
	public String getValue(String jarPath) {
		return getDelegate().getValue(jarPath);
	}

	@Override
	public String remove(String key) {
		return getDelegate().remove(key);
	}

	@Override
	public Long store(ApiRequest req) {
		return getDelegate().store(req);
	}
	@Override
	public void clear() {
		getDelegate().clear();
	}	

	@Override
	public boolean isReady() {
		return getDelegate().isReady();
	}
}
