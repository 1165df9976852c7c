/*
 * Builds a client object for apiClass at url through ApiClientBase, always using the proxy from
 * the global SpiderContext, which must be initialized first.
 */
package app.spider;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * 远程服务的 Hessian 客户端，经由上下文的代理
 */
public class RemoteClientFactory {

	public static Object create(Class<?> apiClass, String url, boolean overloadEnabled, Map<String, String> headers)
			throws MalformedURLException {
		return ApiClientBase.create(apiClass, url, SpiderContextHolder.getInstance().getContext().getProxy(),
				headers, overloadEnabled);
	}
}
