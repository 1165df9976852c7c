/*
 * Callback interface with one method that takes a SpiderEvent.
 */
package app.spider;

public interface SpiderListener {

	public void handle(SpiderEvent event);
}
