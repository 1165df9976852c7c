/*
 * Bootstraps and tears down the crawler around the servlet context lifecycle. Startup derives the
 * application home from the classpath root and configures log4j. It then merges the persistence
 * properties and builds the proxy and store settings, the task queue manager and the shared spider
 * context in SpiderContextHolder. Shutdown stops the services, flushes statistics and stops the
 * scheduler of that same context. The static enabled flag ties the two phases together: startup
 * clears it when no database config is found, and shutdown then does nothing.
 */
package app.spider;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.xml.DOMConfigurator;

public class CrawlerContextListener implements ServletContextListener {

	/**
	 * Static, so every listener instance shares it; it is cleared when /datanucleus.properties
	 * cannot be loaded and set again whenever initCrawlerServices runs.
	 */
	public static boolean enabled = true;

	public CrawlerContextListener() {
	}

	public void contextDestroyed(ServletContextEvent arg0) {
		AppLog.info("Shutting down system.");
		// Skips the spider context entirely when startup found no database config and never built
		// one.
		if (!enabled) {
			return;
		}

		SpiderContext spiderContext = SpiderContextHolder.getInstance()
				.getContext();

		spiderContext.getServices().getCrawlerService()
				.shutdown();
		spiderContext.getServices().getTaskService()
				.shutdown();

		AppLog.info("Shutting down statistic.");
		spiderContext.getStatistics().getCollector()
				.flush(null);

		spiderContext.getScheduler().stop();
		AppLog.info("Shutting down system finished.");
	}

	public void contextInitialized(ServletContextEvent arg0) {
		AppLog.info("Init system.");

		setHomePaths();

		// read Store config properties
		Map<Object, Object> dbConfig = null;
		Map<Object, Object> jdoConfig = PropertiesLoader
				.loadWithPrefix("/config.properties",
						"javax.jdo.option");
		Map<Object, Object> dnuConfig = PropertiesLoader
				.loadWithPrefix("/config.properties",
						"datanucleus");

		// Later putAll calls overwrite earlier keys. On a duplicate key, the datanucleus entries
		// from config.properties beat the javax.jdo.option ones, and those beat the base file.
		dbConfig = PropertiesLoader
				.load("/datanucleus.properties");
		if (dbConfig != null) {
			if (jdoConfig != null && !jdoConfig.isEmpty()) {
				dbConfig.putAll(jdoConfig);
			}
			if (dnuConfig != null && !dnuConfig.isEmpty()) {
				dbConfig.putAll(dnuConfig);
			}

			initCrawlerServices(arg0.getServletContext(), dbConfig);
		} else {
			AppLog.info("DB config file '/datanucleus.properties' not found.");
			enabled = false;
		}
	}

	public static void initCrawlerServices(ServletContext sc,
			Map<Object, Object> configs) {
		ConfigStore configStore = ConfigStore.getInstance();

		// init http proxy
		Proxy proxy = Proxy.NO_PROXY;
		String proxyIp = configStore.getProperty("proxy.ip");
		if (!(proxyIp == null || "".equals(proxyIp.trim()))) {
			AppLog.info("Init http proxy.");

			String port = configStore.getProperty("proxy.port");
			String proxyHostExcludes = configStore
					.getProperty("proxy.host.excludes");
			// A blank port falls back to 80; a non-numeric one makes Integer.parseInt throw, and
			// the exception escapes before enabled is set.
			if (port == null || "".equals(port.trim())) {
				port = "80";
			}
			String type = configStore.getProperty("proxy.type");
			Proxy.Type proxyType = Proxy.Type.HTTP;
			// Only the exact value socks5 selects SOCKS; anything else, including SOCKS5 or no
			// value, stays HTTP.
			if ("socks5".equals(type)) {
				proxyType = Proxy.Type.SOCKS;
			}

			proxy = new Proxy(proxyType, new InetSocketAddress(
					proxyIp, Integer.parseInt(port)));
			if (proxyHostExcludes != null
					&& !"".equals(proxyHostExcludes.trim())) {
				System.setProperty("http.nonProxyHosts", proxyHostExcludes);
			}
			String proxyUser = configStore.getProperty("proxy.username");
			String proxyPass = configStore.getProperty("proxy.password");
			if (!(proxyUser == null || "".equals(proxyUser.trim()))
					&& !(proxyPass == null || "".equals(proxyPass.trim()))) {
				// Set only when both credentials are non-blank. The default Authenticator is
				// JVM-wide and hands these credentials to every request it is asked about.
				Authenticator.setDefault(new Authenticator() {
					public PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(proxyUser, proxyPass
								.toCharArray());
					}
				});
			}
		}

		StoreContext storeContext = createConfig(configs);

		enabled = true;

		// init store settings
		StoreSettings settings = new StoreSettings();

		settings.setProxy(proxy);

		if ("test".equals(configStore.getEnvironment())) {
			settings.setBaseUrl(configStore
					.getProperty("system.env.web.service.url"));
		}

		settings.configure(storeContext);

		// init queue manager
		InputStream queueConfigIs = sc
				.getResourceAsStream("/WEB-INF/queue.xml");
		// getResourceAsStream gives null when /WEB-INF/queue.xml is absent, and that null is
		// passed on unchanged.
		TaskQueueManager queueManager = new TaskQueueManager(settings,
				queueConfigIs);
		settings.setQueueManager(queueManager);

		// init spider context
		SpiderContextHolder.getInstance().initContext(settings);

		// init other
		try {
			// Because Throwable is caught, any failure here, even an Error, is only logged and
			// startup continues. A failure in am.init also skips proxy loading and warm-up.
			AntiSpiderManager am = settings.getAntiSpiderManager();
			am.init(sc);

			Proxys proxys = settings.getProxys();
			proxys.load(sc);

			settings.warmUp();
		} catch (Throwable e) {
			ErrorLogger.log(e);
		}

		try {
			SslInitializer.init();
		} catch (KeyManagementException e) {
			ErrorLogger.log(e);
		} catch (NoSuchAlgorithmException e) {
			ErrorLogger.log(e);
		}
	}

	private static StoreContext createConfig(
			final Map<Object, Object> configs) {
		return new JdoStoreContext(configs);
	}

	private static void setHomePaths() {
		String filePath = null;
		// Example: a classes root of /opt/app/WEB-INF/classes/ yields appHome /opt/app/, logs.home
		// /opt/app/logs and the log4j file /opt/app/WEB-INF/classes/log4j-config.xml.
		String rootPath = CrawlerContextListener.class.getResource("/")
				.getPath();
		try {
			// Decoding turns escapes such as %20 back into path characters. UTF-8 is always
			// supported, so the catch is not expected to run.
			rootPath = URLDecoder.decode(rootPath, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		File f = new File(rootPath);
		String appHome = f.getParentFile().getParent();
		appHome = appHome + File.separator;
		System.setProperty("newcrawler.home", appHome);

		System.setProperty("logs.home", appHome + "logs");

		filePath = appHome + "WEB-INF" + File.separator + "classes"
				+ File.separator + "log4j-config.xml";
		DOMConfigurator.configure(filePath);

		AppLog
				.info("NewCrawler home:"
						+ System.getProperty("newcrawler.home"));

		AppLog.info("Logs home:"
				+ System.getProperty("logs.home"));
	}
}
