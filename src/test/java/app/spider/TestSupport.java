/*
 * Builds one SpiderContext per JVM for the tests. context() passes a proxy ServletContext and a
 * database config to CrawlerContextListener.initCrawlerServices, then caches whatever
 * SpiderContextHolder then holds. The proxy serves resources from files on disk, so the services
 * start without a servlet container.
 */
package app.spider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

/**
 * The program's context as CrawlerContextListener builds it, on HSQLDB in memory; one for all tests.
 */
public final class TestSupport {
	/**
	 * Stays null until the first call to context(), and is only read or written under that
	 * synchronized method's class lock.
	 */
	private static SpiderContext context;

	private TestSupport() {
	}

	/** a servlet context that serves the files of src/main/webapp */
	public static ServletContext servletContext() {
		return (ServletContext) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws FileNotFoundException {
						if ("getResourceAsStream".equals(method.getName())) {
							// args[0] is a resource path starting with "/", so "/WEB-INF/a"
							// becomes src/main/webapp/WEB-INF/a under the working directory; a
							// missing file answers null.
							File file = new File("src/main/webapp" + args[0]);
							return file.isFile() ? new FileInputStream(file) : null;
						}
						// An empty context path stands for the root context, and every other
						// method answers null.
						return "getContextPath".equals(method.getName()) ? "" : null;
					}
				});
	}

	/**
	 * Synchronized so that concurrent first calls start the services only once.
	 */
	public static synchronized SpiderContext context() throws Exception {
		if (context == null) {
			CrawlerContextListener.initCrawlerServices(servletContext(),
					InstallDbHelper.buildConfig("hsql-mem", "test", "", "", "", "sa", ""));
			context = SpiderContextHolder.getInstance().getContext();
		}
		return context;
	}
}
