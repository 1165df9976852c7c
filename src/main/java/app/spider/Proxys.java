/*
 * Loads proxy entries from WEB-INF/proxys.txt in the web application as UTF-8 text, keeps each
 * non-blank line in trimmed form, and logs how many entries the list holds.
 */
package app.spider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * 采集用的代理列表：WEB-INF/proxys.txt 中每行一个 host:port（文件可以不存在）
 */
public class Proxys {
	private List<String> proxys = new ArrayList<String>();

	public void load(ServletContext servletContext) throws IOException {
		InputStream in = servletContext.getResourceAsStream("/WEB-INF/proxys.txt");
		// A missing file is not an error, and the list stays as it was.
		if (in == null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			// Repeated calls append to the existing list rather than replacing it, so loading
			// twice doubles the entries.
			for (String line; (line = reader.readLine()) != null;) {
				if (!line.trim().isEmpty()) {
					proxys.add(line.trim());
				}
			}
		} finally {
			reader.close();
		}
		AppLog.info("Proxys loaded: " + proxys.size());
	}
}
