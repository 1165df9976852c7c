/*
 * Each getDataStore call builds a new client from the context's current proxy and the root URL.
 */
package app.spider;

/**
 * 中心服务（AppUrls.getRootUrl()）的 API202
 */
public class CentralService {
	private SpiderContext context;

	public CentralService(SpiderContext context) {
		this.context = context;
	}

	public DataStore getDataStore() {
		return new DataStoreClient(context.getProxy(), AppUrls.getRootUrl());
	}
}
