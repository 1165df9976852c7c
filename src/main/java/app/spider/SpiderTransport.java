/*
 * Empty marker type; StoreSettings only stores and returns it.
 */
package app.spider;

public interface SpiderTransport {
}
