/*
 * Stores the web application's ServletContext when init is called and logs its context path.
 */
package app.spider;

import javax.servlet.ServletContext;

/**
 * 反爬虫规则：由采集引擎使用，这里只在启动时记录 web 应用的上下文
 */
public class AntiSpiderManager {
	private ServletContext servletContext;

	public void init(ServletContext servletContext) {
		this.servletContext = servletContext;
		AppLog.info("Anti spider manager init: " + servletContext.getContextPath());
	}
}
