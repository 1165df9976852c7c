/*
 * Forwards RecordGateway calls as RPC to a remote server, sending the rpcAuth value as a header on
 * every call. save and delete bump the item's version before sending. The getters return values
 * given to the constructor.
 */
package app.spider;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class RemoteApiClient extends ApiClientBase<RecordGateway>
		implements RecordGateway {
	/**
	 * Passed to the base class together with the server URL.
	 */
	private static final String REMOTE_PATH = "_ah/remote/API201";

	private String serverUrl;
	private String appId;
	private String rpcAuth;
	private Map<String, String> headers;

	public RemoteApiClient(Proxy proxy, String serverUrl, String appId,
			String rpcAuth) {
		super(proxy, serverUrl, RecordGateway.class, REMOTE_PATH);

		this.serverUrl = serverUrl;
		this.appId = appId;
		this.rpcAuth = rpcAuth;

		// Built once and reused by every rpc call, so each request carries the same rpcAuth
		// header.
		this.headers = new HashMap<String, String>();
		this.headers.put("rpcAuth", rpcAuth);
	}

	@Override
	public void save(RecordItem item) {
		// The version is bumped locally before the call, so version 3 is sent as 4, and the item
		// keeps 4 even if the call fails.
		int version = item.getVersion();
		version += 1;
		item.setVersion(version);

		rpc(this.headers).save(item);
	}

	@Override
	public void delete(RecordItem item) {
		int version = item.getVersion();
		version += 1;
		item.setVersion(version);

		rpc(this.headers).delete(item);
	}

	@Override
	public void removeByKey(String key) {
		rpc(this.headers).removeByKey(key);
	}

	@Override
	public RecordHandle openWithOptions(String namespace, OpenOptions options) {
		return rpc(this.headers).openWithOptions(namespace, options);
	}

	@Override
	public RecordHandle openByName(String table, String name) {
		return rpc(this.headers).openByName(table, name);
	}

	@Override
	public RecordHandle openByPath(String namespace, String name) {
		return rpc(this.headers).openByPath(namespace, name);
	}

	@Override
	public RecordHandle openWithId(Long id, String table, String domain,
			String type) {
		return rpc(this.headers).openWithId(id, table, domain, type);
	}

	@Override
	public String getBaseUrl() {
		return this.serverUrl;
	}

	@Override
	public String getDefaultName() {
		return this.appId;
	}

	/**
	 * Returns the rpcAuth token given to the constructor.
	 */
	@Override
	public String getVersion() {
		return this.rpcAuth;
	}

	@Override
	public RecordHandle lookup(String key) {
		return rpc(this.headers).lookup(key);
	}
}
