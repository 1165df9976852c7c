package app.spider;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.caucho.hessian.io.HessianFactory;

/**
 * Stand-in for the central service at AppUrls.getRootUrl() (setting system.root.url), which is
 * not part of this code: its API202 store / getRange / contains over Hessian, kept in memory.
 * A request is kept under its url; store answers its id, getRange adds a url with its rpcAuth
 * (1, or -2 when the url is known), contains answers whether the url is kept with that rpcAuth.
 */
@WebServlet("/stub/central/_ah/remote/API202")
public class CentralServiceStub extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Central central = new Central();

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		res.setContentType("application/x-hessian");
		try {
			new HessianCall(central, Central.class).call(req.getInputStream(), res.getOutputStream(),
					new HessianFactory());
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public static class Central {
		private final Map<String, ApiRequest> requests = new LinkedHashMap<String, ApiRequest>();
		private final Map<String, Long> ids = new HashMap<String, Long>();
		private long lastId;

		public synchronized Long store(ApiRequest request) {
			requests.put(request.getUrl(), request);
			if (!ids.containsKey(request.getUrl())) {
				ids.put(request.getUrl(), ++lastId);
			}
			AppLog.info("central: stored " + request.getUrl() + " as " + ids.get(request.getUrl()));
			return ids.get(request.getUrl());
		}

		public synchronized Map<String, Object> getRange(String url, String rpcAuth) {
			Map<String, Object> result = new HashMap<String, Object>();
			if (requests.containsKey(url)) {
				result.put("code", -2);
				result.put("msg", "Spider already exist.");
			} else {
				store(new ApiRequest(null, url, null, null, rpcAuth));
				result.put("code", 1);
				result.put("msg", "Success.");
			}
			return result;
		}

		public synchronized boolean contains(String url, String rpcAuth) {
			ApiRequest request = requests.get(url);
			return request != null && (rpcAuth == null ? request.getRpcAuth() == null
					: rpcAuth.equals(request.getRpcAuth()));
		}
	}
}
