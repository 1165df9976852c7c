/*
 * Logs any throwable at error level, using its message as the log text.
 */
package app.spider;

/**
 * 异常日志
 */
public class ErrorLogger {

	public static void log(Throwable t) {
		AppLog.error(t.getMessage(), t);
	}
}
