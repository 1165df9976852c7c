package app.spider;

/**
 * 远程调用的认证：本服务的 rpcAuth
 */
public class SpiderAuth {
	private SystemProperties properties;

	public SpiderAuth(SystemProperties properties) {
		this.properties = properties;
	}

	public String getRpcToken() {
		return properties.getProperty("system.property.rpcAuth");
	}
}
