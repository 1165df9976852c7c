/*
 * Serves Hessian remote calls under "/_ah/remote/". service takes the path after that prefix as a
 * key into the current SpiderContext's service map, and handleRequest checks that the method is
 * POST and, for keys outside allowedApis, that the rpcAuth header equals the context's RPC token.
 * It then decodes and runs the call on the mapped object. For the length of the call, the request
 * is placed in RequestScope.
 */
package app.spider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.caucho.hessian.io.HessianFactory;
import com.caucho.hessian.io.SerializerFactory;

public class HessianRemoteServlet extends GenericServlet{
	private static final String pathPrefix = "/_ah/remote/";
	/**
	 * Used to cut the prefix off the URI; "/_ah/remote/" is 12 characters, so "/_ah/remote/API122"
	 * gives the key "API122".
	 */
	private static final int prefixLength=pathPrefix.length();
	// services that may be called without the rpcAuth header
	private final static Set<String> allowedApis=new HashSet<String>();				
	static {
		allowedApis.add("API202");
		allowedApis.add("API122");
		allowedApis.add("API111");
		allowedApis.add("API110");		
	}
	
	public void service(ServletRequest req,ServletResponse res) throws ServletException, IOException{
		SpiderContextHolder env=SpiderContextHolder.getInstance();
		SpiderContext context=env.getContext();
		String url=((HttpServletRequest)req).getRequestURI();
		int prefixLoc=url.indexOf(pathPrefix);
		String urlPath=url.substring(prefixLoc+prefixLength);
		Map<String, Object> serviceMap = context.getServices().getServiceMap();
		// A key with no registered service is logged with its full URI and fails with an
		// ApiException instead of an HTTP error code.
		if (serviceMap.containsKey(urlPath)){
			Object apiObj=serviceMap.get(urlPath);
			handleRequest(req, res, apiObj.getClass(), apiObj, context,urlPath);
		} else {
			AppLog.info("requestURL:"+url);
			throw new ApiException(MessageBundle.getString("remote.service.notfound"));
		}	
	}
	
	public void handleRequest(ServletRequest request, ServletResponse response, Class<? extends Object> apiClass, Object apiObject , SpiderContext context,String urlPath) throws ServletException, IOException{
		HttpServletRequest httpRequest=(HttpServletRequest)request;
		HttpServletResponse httpResponse=(HttpServletResponse)response;
		// Any method other than POST gets a 500 carrying a text message, not a 405.
		if (!( httpRequest.getMethod().equals("POST"))){
			httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Hessian Requires POST");
			return;
		}
		if (!allowedApis.contains(urlPath)){
			String token = context.getAuth().getRpcToken();
			String headerAuth = httpRequest.getHeader("rpcAuth");
			// With no token in the context, an over-quota context is reported as 503 "OVERQUOTA"
			// and any other case as 401.
			if (token == null){
				if(context.isOverQuota()) {
					httpResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "OVERQUOTA");
				} else {
					httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, "UNAUTHORIZED");
				}
				return;
			} if(!token.equals(headerAuth)){
				httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, "UNAUTHORIZED");
				return;
			}
		}
		InputStream is = null;
		OutputStream os = null;
		// The "ejbid" parameter is read only when "id" is absent, and the result is passed to
		// invoke as endPointId.
		String id=httpRequest.getParameter("id");
		if (id==null){
			id=httpRequest.getParameter("ejbid");
		}
		// The finally block clears the scope on success and on every exception, so the request
		// never stays set after the call.
		RequestScope.getInstance().setRequest(httpRequest);
		try {
			is = request.getInputStream();
			os = response.getOutputStream();
			// Set before invoke so the header is in place before the call writes its reply.
			response.setContentType("application/x-hessian");
			
			invoke(is, os, 
					id, 
					createHessianFactory(),apiClass, apiObject);
		} catch (RuntimeException e) {
			// RuntimeException and ServletException pass through unchanged, and any other
			// Throwable is wrapped in a ServletException.
			throw e;
		} catch (ServletException e) {
			throw e;
		} catch (Throwable e) {
			throw new ServletException(e);
		}finally{
			RequestScope.getInstance().clear();
		}		
	}
	/**
	 * Create the hessian factory.
	 */
	private HessianFactory createHessianFactory(){
		// A new factory is built for each request, so no serializer state is shared between calls.
		HessianFactory hessianFactory= new HessianFactory();
		SerializerFactory serializerFactory = new SerializerFactory();
		// a call builds only this program's types and the java.* ones that Hessian's whitelist allows
		serializerFactory.getClassFactory().setWhitelist(true);
		// Widens the whitelist to every class under app.spider, including subpackages.
		serializerFactory.getClassFactory().allow("app.spider.*");
		hessianFactory.setSerializerFactory(serializerFactory);
		return hessianFactory;
		
	}
	/**
	 Invoke the object with the request from the input stream.
	 * @param is Stream with method to be invoked
	 * @param os Stream with serialised object
	 * @param endPointId "id" or "ejbid" request parameter
	 * @param factory Hessian factory
	 * @param apiClass   service implementation class 
	 * @param apiObj  service implementation object
	 */
	protected void invoke(InputStream is, 
			OutputStream os, 
			String endPointId, 
			HessianFactory factory,Class<? extends Object> apiClass, Object apiObj) throws Exception {					
		// Hands both streams and the factory to a HessianCall built for the target object and its
		// runtime class.
		new HessianCall(apiObj, apiClass).call(is, os, factory);
	}
}
