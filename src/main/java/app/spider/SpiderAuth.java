/*
 * Reads the rpcAuth value from SystemProperties under the key system.property.rpcAuth, and turns
 * an empty value into null so callers need only one check.
 */
package app.spider;

/**
 * 远程调用的认证：本服务的 rpcAuth
 */
public class SpiderAuth {
	private SystemProperties properties;

	public SpiderAuth(SystemProperties properties) {
		this.properties = properties;
	}

	/**
	 * @return 本服务的 rpcAuth，未设置（空）时为 null
	 */
	public String getRpcToken() {
		String token = properties.getProperty("system.property.rpcAuth");
		return token == null || token.isEmpty() ? null : token;
	}
}
