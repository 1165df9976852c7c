/*
 * Builds Hessian client proxies for a service at serverUrl plus path. create sets up a
 * HessianProxyFactory whose connection factory reopens each URL through the given proxy, or
 * directly when the proxy is null. It also adds the given headers to each connection. getDelegate
 * and rpc call create with the fields set at construction. rpc turns a malformed address into an
 * ApiException.
 */
package app.spider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Map;

import com.caucho.hessian.client.HessianConnection;
import com.caucho.hessian.client.HessianConnectionFactory;
import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianURLConnectionFactory;

/**
 * Hessian 客户端：调用 serverUrl + path 上的服务，经由代理，每次调用带上 headers
 */
public abstract class ApiClientBase<T> {
	private Proxy proxy;
	private String serverUrl;
	private Class<T> apiClass;
	private String path;

	public ApiClientBase(Proxy proxy, String serverUrl, Class<T> apiClass, String path) {
		this.proxy = proxy;
		this.serverUrl = serverUrl;
		this.apiClass = apiClass;
		this.path = path;
	}

	protected T getDelegate() {
		return rpc(Collections.<String, String> emptyMap());
	}

	protected T rpc(Map<String, String> headers) {
		try {
			return create(apiClass, serverUrl + path, proxy, headers, false);
		} catch (MalformedURLException e) {
			throw new ApiException(e.getMessage());
		}
	}

	public static <A> A create(Class<A> apiClass, String url, final Proxy proxy, final Map<String, String> headers,
			boolean overloadEnabled) throws MalformedURLException {
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setOverloadEnabled(overloadEnabled);
		factory.setConnectionFactory(new HessianConnectionFactory() {
			private HessianURLConnectionFactory delegate = new HessianURLConnectionFactory();

			@Override
			public void setHessianProxyFactory(HessianProxyFactory factory) {
				delegate.setHessianProxyFactory(factory);
			}

			@Override
			public HessianConnection open(URL url) throws IOException {
				// The custom URLStreamHandler routes the connection through the proxy: the
				// delegate opens this URL as usual, and that open calls back into openConnection
				// here.
				URL proxied = new URL(null, url.toString(), new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						// Re-parsing the address with the default handler keeps this call from
						// recursing back into this handler.
						return new URL(u.toString()).openConnection(proxy == null ? Proxy.NO_PROXY : proxy);
					}
				});
				HessianConnection connection = delegate.open(proxied);
				// The headers are added on every open, so each call made through the returned
				// proxy carries them.
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.addHeader(header.getKey(), header.getValue());
				}
				return connection;
			}
		});
		// Hands the factory to the wrapped delegate through the setHessianProxyFactory override
		// above, before any connection is opened.
		factory.getConnectionFactory().setHessianProxyFactory(factory);
		return apiClass.cast(factory.create(apiClass, url, ApiClientBase.class.getClassLoader()));
	}
}
