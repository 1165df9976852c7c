/*
 * A GET request holding a base url, a path, an encoding, a retry count, timeouts and a proxy. The
 * defaults are UTF-8 and no proxy.
 */
package app.spider;

import java.net.Proxy;

import lombok.Getter;
import lombok.Setter;

/**
 * 一个 GET 请求：地址为 url + path（path 为完整地址时只用 path）
 */
@Getter
@Setter
public class HttpRequest {
	private String url;
	private String path;
	private String encoding = "UTF-8";
	private int retryCount;
	private int connectTimeout;
	private int readTimeout;
	private Proxy proxy = Proxy.NO_PROXY;

	public HttpRequest(String url) {
		this.url = url;
	}

	public String getFullUrl() {
		if (path == null) {
			return url;
		}
		// For example, url U with path /x gives U/x. An absolute http or https path, or a null
		// url, returns the path alone.
		if (path.startsWith("http://") || path.startsWith("https://") || url == null) {
			return path;
		}
		return url + path;
	}
}
