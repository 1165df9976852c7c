/*
 * A SpiderEvent used in two shapes. The public constructor fills RPC call details: url, version,
 * project and auth. The Lombok builder fills a queue name and a parameter map.
 */
package app.spider;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 放入任务队列的请求，也是 Hessian 调用的参数
 */
@Getter
@Setter
public class ApiRequest extends SpiderEvent {
	private static final long serialVersionUID = 1L;

	private String queue;
	private Map<String, Object> data;
	private String url;
	private String rpcAuth;
	private String version;
	private String project;
	private String key;

	public ApiRequest(SpiderAction action, String url, String version, String project, String rpcAuth) {
		super(action);
		this.url = url;
		this.version = version;
		this.project = project;
		this.rpcAuth = rpcAuth;
	}

	/**
	 * Lombok generates builder() from this private constructor. The builder's params value is
	 * stored in the data field.
	 */
	@Builder
	private ApiRequest(SpiderAction action, String queue, Map<String, Object> params) {
		super(action);
		this.queue = queue;
		this.data = params;
	}
}
