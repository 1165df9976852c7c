/*
 * Base for servlet filters. init and destroy do nothing, and a request counts as authorized
 * whenever the session holds a user attribute.
 */
package app.spider;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class BaseFilter implements Filter {
	/** 会话中已登录用户的属性名 */
	public static final String USER = "user";

	@Override
	public void init(FilterConfig config) {
	}

	@Override
	public void destroy() {
	}

	protected Object resolveUser(HttpSession session) {
		// A missing session yields no user, so the default isAuthorized then returns false.
		return session == null ? null : session.getAttribute(USER);
	}

	protected boolean isAuthorized(Object user, HttpServletRequest req, HttpServletResponse res,
			SpiderContext context) {
		return user != null;
	}
}
