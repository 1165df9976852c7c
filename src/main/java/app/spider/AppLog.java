/*
 * Static wrappers that send messages to a single Commons Logging log named newcrawler.
 */
package app.spider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统日志
 */
public class AppLog {
	private static final Log log = LogFactory.getLog("newcrawler");

	public static void info(String msg) {
		log.info(msg);
	}

	public static void warn(String msg) {
		log.warn(msg);
	}

	public static void error(String msg) {
		log.error(msg);
	}

	/**
	 * Passes the throwable along so the stack trace is logged with the message.
	 */
	public static void error(String msg, Throwable t) {
		log.error(msg, t);
	}
}
