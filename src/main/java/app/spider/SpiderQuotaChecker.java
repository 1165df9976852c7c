/*
 * Detects when a spider's data store endpoint is over quota and reports the url to the crawl bot
 * service held in the context. checkSpider queues an ApiRequest with action CHECK_SPIDER through
 * the remote client. handleEvent reads spiderUrl from an event's data and probes it with a
 * DataStoreClient on the context's proxy.
 */
package app.spider;

import java.util.HashMap;
import java.util.Map;

public class SpiderQuotaChecker extends EventHandlerBase {
	
	private SpiderContext context;

	
	public SpiderQuotaChecker(SpiderContext context) {
		this.context = context;
	}
	
	
	@Override
	public void handleEvent(SpiderEvent event) {
		AppLog.info("spider over quota checker.");
		
		// The cast sits outside the try, so a non-ApiRequest event throws ClassCastException out
		// of this method.
		ApiRequest request = (ApiRequest) event;
		
		@SuppressWarnings("unchecked")
		Map<String, Object> data = request.getData();
		if (data == null) { 
			return;
		}
		
		String spiderUrl = (String) data.get("spiderUrl");
		AppLog.info(spiderUrl);
		
		try {
			DataStoreClient client = new DataStoreClient(context.getProxy(), spiderUrl);
			
			// True from isReady is taken as over quota; false returns without marking.
			boolean overQuota = client.isReady();
			if (!overQuota) { 
				return;
			}
			
			AppLog.warn("APP:" + spiderUrl + " is over quota.");

			context.getCrawlBot().markOverQuota(spiderUrl);
		} catch (Exception e) {
			// Errors whose message contains the quota text or an HTTP 503 status are also marked
			// over quota. Any other error, including one with a null message, is only logged.
			String errorMsg = e.getMessage();
			
			// 配额不足或服务不可用(503)的错误提示
			if (errorMsg != null && 
					(errorMsg.indexOf("required more quota than is available") != -1 
							|| errorMsg.indexOf("Server returned HTTP response code: 503") != -1)) {
				AppLog.warn("APP:" + spiderUrl + " is over quota.");
				AppLog.warn(errorMsg);

				context.getCrawlBot().markOverQuota(spiderUrl);
				
				return;
			}
			
			AppLog.error("spider over quota checker error", e);
		}
	}
	
	
	public static void checkSpider(SpiderContext context, String spiderUrl, String spiderKey, String spiderRpcAuth) {
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("spiderUrl", spiderUrl);
		requestParams.put("spiderKey", spiderKey);
		requestParams.put("spiderRpcAuth", spiderRpcAuth);

		ApiRequest request = ApiRequest.builder()
				.action(SpiderAction.CHECK_SPIDER)
				.queue(QueueKind.DEFAULT.name()).params(requestParams)
				.build();
		
		QueuedfetchServices services = context.getServices();
		
		RemoteClient client = services.getRemoteClient();
		client.send(request);
	}
	

	@Override
	protected RemoteClient getClient() {
		return context.getServices().getRemoteClient();
	}

}
