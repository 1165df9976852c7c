/*
 * Performs a GET through the request's proxy with its timeouts and reads the whole body as text in
 * the request's encoding. It retries on I/O failures.
 */
package app.spider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行 GET 请求，失败时重试
 */
public class HttpClient {

	public static HttpResponse execute(HttpRequest request) throws IOException {
		IOException last = null;
		// retryCount counts extra attempts, so 2 means up to 3 tries. Only IOException triggers a
		// retry, and the last one is rethrown.
		for (int i = 0; i <= request.getRetryCount(); i++) {
			try {
				return get(request);
			} catch (IOException e) {
				last = e;
			}
		}
		throw last;
	}

	private static HttpResponse get(HttpRequest request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getFullUrl())
				.openConnection(request.getProxy());
		connection.setConnectTimeout(request.getConnectTimeout());
		connection.setReadTimeout(request.getReadTimeout());
		try {
			int status = connection.getResponseCode();
			// Error statuses still return a response, with the body read from the error stream.
			// That stream can be null, which leaves an empty body.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			return new HttpResponse(status, body.toString(request.getEncoding()));
		} finally {
			// The connection is released even when reading the body fails.
			connection.disconnect();
		}
	}
}
