/*
 * Empty marker type held as a plain field in StoreSettings.
 */
package app.spider;

public interface SpiderWatcher {
}
