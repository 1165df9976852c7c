/*
 * Calls listKeys on a remote DataStore client built by ApiClientBase with the context's proxy, and
 * keeps the returned map for getResult. call returns this, so the two calls can be chained.
 */
package app.spider;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * 读取远程蜘蛛的信息（API202 的 listKeys）
 */
public class RpcClient {
	private SpiderContext context;
	private Map<String, String> result;

	public RpcClient(SpiderContext context) {
		this.context = context;
	}

	public RpcClient call(Class<? extends DataStore> apiClass, String url, Map<String, String> headers) {
		try {
			result = ApiClientBase.create(apiClass, url, context.getProxy(), headers, false).listKeys();
		} catch (MalformedURLException e) {
			// A malformed URL is rethrown as an ApiException that carries only the message text,
			// not the cause.
			throw new ApiException(e.getMessage());
		}
		return this;
	}

	public Map<String, String> getResult() {
		return result;
	}
}
