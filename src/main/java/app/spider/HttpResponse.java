/*
 * Immutable pair of an HTTP status code and the response body text.
 */
package app.spider;

public class HttpResponse {
	private int status;
	private String body;

	public HttpResponse(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public int getStatus() {
		return status;
	}

	public String getBody() {
		return body;
	}
}
