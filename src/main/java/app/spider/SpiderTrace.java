/*
 * Empty marker type, stored and handed back unchanged by StoreSettings.
 */
package app.spider;

public interface SpiderTrace {
}
