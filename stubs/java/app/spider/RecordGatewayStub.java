package app.spider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.caucho.hessian.io.HessianFactory;

/**
 * Stand-in for the record gateway (API201) that RemoteApiClient calls, which is not part of this
 * code: records kept in memory under their key. An open call names a record by joining its
 * arguments with "/" and answers its handle, keeping an empty record (version 0) under that name
 * when there is none; lookup answers the handle of a kept record, or null; save keeps the item,
 * delete and removeByKey drop it.
 */
@WebServlet("/stub/records/_ah/remote/API201")
public class RecordGatewayStub extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Records records = new Records();

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		res.setContentType("application/x-hessian");
		try {
			new HessianCall(records, Records.class).call(req.getInputStream(), res.getOutputStream(),
					new HessianFactory());
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public static class Records {
		private final Map<String, RecordItem> items = new HashMap<String, RecordItem>();

		public synchronized void save(RecordItem item) {
			items.put(item.getKey(), item);
		}

		public synchronized void delete(RecordItem item) {
			items.remove(item.getKey());
		}

		public synchronized void removeByKey(String key) {
			items.remove(key);
		}

		public RecordHandle openWithOptions(String namespace, OpenOptions options) {
			return open(namespace + "/" + options.getName());
		}

		public RecordHandle openByName(String table, String name) {
			return open(table + "/" + name);
		}

		public RecordHandle openByPath(String namespace, String name) {
			return open(namespace + "/" + name);
		}

		public RecordHandle openWithId(Long id, String table, String domain, String type) {
			return open(id + "/" + table + "/" + domain + "/" + type);
		}

		public synchronized RecordHandle lookup(String key) {
			return items.containsKey(key) ? handle(key) : null;
		}

		private synchronized RecordHandle open(String name) {
			if (!items.containsKey(name)) {
				RecordItem item = new RecordItem();
				item.setKey(name);
				items.put(name, item);
			}
			return handle(name);
		}

		private RecordHandle handle(String name) {
			RecordHandle handle = new RecordHandle();
			handle.setName(name);
			handle.setItem(items.get(name));
			return handle;
		}
	}
}
