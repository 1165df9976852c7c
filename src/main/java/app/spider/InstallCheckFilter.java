/*
 * Gates every request on installation. Install pages and the favicon are forwarded straight to
 * their servlet path, and everything else is redirected to the install page until
 * CrawlerContextListener.enabled is set. After that, the base URL and context path seen in the
 * request are recorded in ConfigStore before the chain continues.
 */
package app.spider;

import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * 安装检查过滤器：未安装时跳转到安装页面，并记录访问的 base.path 和 context.path
 * 
 */
public class InstallCheckFilter extends AuthFilter {

	@Override
	@SneakyThrows
	public void doFilter(final ServletRequest request, final ServletResponse response, FilterChain chain) {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		// Relative to the context: "/app/install/a.html" under context "/app" gives
		// "/install/a.html".
		String uri = req.getRequestURI().substring(req.getContextPath().length());
		
		if(pathMatches("/install/*", uri) || pathMatches("/favicon.ico", uri)) {
			request.getRequestDispatcher(req.getServletPath()).forward(request, response);
		} else if(!CrawlerContextListener.enabled) {
			String url = req.getContextPath() + "/install/install.html";
			res.sendRedirect(url);
		} else {
			ConfigStore store = ConfigStore.getInstance();
			Properties props = store.getProperties();
			String basePath = baseUrl(req);
			String contextPath = req.getContextPath();
			
			boolean modified = false;
			
			if(!props.containsKey("base.path") 
					|| !props.get("base.path").equals(basePath)) {
				props.put("base.path", basePath);
				modified = true;
			}
			if(!props.containsKey("context.path") 
					|| !props.get("context.path").equals(contextPath)) {
				props.put("context.path", contextPath);
				modified = true;
			}
			// Saving only when a value changed avoids writing the store on every request.
			if(modified) {
				store.save();
			}
			chain.doFilter(request, response);
		}
	}
	
	private String baseUrl(final HttpServletRequest request) {
		String scheme = request.getScheme();
		String server = request.getServerName();
		int port = request.getServerPort();
		StringBuffer url = new StringBuffer();
		
		url.append(scheme).append("://").append(server);
		
		if (port != 80 && port != 443) {
			url.append(":").append(port);
		}
		
		return url.toString();
	}
	
	private boolean pathMatches(String pattern, String source) {  
		String replacePattern = pattern.replaceAll("/\\*", ".*?");
		Pattern compiled = Pattern.compile(replacePattern);  
		if (compiled.matcher(source).matches()) {  
			return true;
		}  
		return false;
	} 
}
