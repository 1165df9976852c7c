/*
 * Empty marker type, stored and returned unchanged by StoreSettings.
 */
package app.spider;

public interface SpiderWorker {
}
