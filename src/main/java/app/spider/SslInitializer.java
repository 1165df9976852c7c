/*
 * Installs a default TLS socket factory for every HttpsURLConnection created afterwards.
 */
package app.spider;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTPS 连接使用 TLS 的默认设置
 */
public class SslInitializer {

	public static void init() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null arguments select the JDK's default key managers, trust managers and random source.
		context.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}
}
