/*
 * Singleton that binds the current servlet request and response to the calling thread, so that
 * code outside the servlet can reach the session.
 */
package app.spider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 当前线程的请求和响应
 */
public class RequestScope {
	private static final RequestScope instance = new RequestScope();

	private ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
	private ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();

	public static RequestScope getInstance() {
		return instance;
	}

	public void setRequest(HttpServletRequest req) {
		request.set(req);
	}

	public void setResponse(HttpServletResponse res) {
		response.set(res);
	}

	public HttpSession getSession() {
		HttpServletRequest req = request.get();
		// getSession(false) never creates a session. It returns null when no request is bound or
		// when the request has no session.
		return req == null ? null : req.getSession(false);
	}

	public void clear() {
		// On pooled threads, call clear when each request ends. Otherwise the next request on that
		// thread would see the previous request's objects.
		request.remove();
		response.remove();
	}
}
