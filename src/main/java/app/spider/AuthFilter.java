/*
 * Servlet filter that puts the request and response into the per-request scope and checks the
 * session's user with isAuthorized. When the check fails it answers 401 with a localized message.
 * Otherwise it passes the request on and clears the scope once the chain returns; @SneakyThrows
 * lets the servlet's checked exceptions through undeclared.
 */
package app.spider;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * 用户认证过滤器，未通过认证时返回 401
 * 
 */
public class AuthFilter extends BaseFilter {

	@Override
	@SneakyThrows
	public void doFilter(final ServletRequest request, final ServletResponse response, FilterChain chain) {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		
		RequestScope scopeHolder = RequestScope.getInstance();
		scopeHolder.setRequest(req);
		scopeHolder.setResponse(res);
		
		SpiderContext context = SpiderContextHolder.getInstance().getContext();
		boolean authed = isAuthorized(resolveUser(scopeHolder.getSession()), req, res, context);
		
		if(!authed) {
			res.sendError(HttpServletResponse.SC_UNAUTHORIZED, MessageBundle.getString("authorized.errors"));
			return;
		}
		chain.doFilter(request, response);
		scopeHolder.clear();
	}
}
