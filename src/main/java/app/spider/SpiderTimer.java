/*
 * Empty marker type, held and returned as a plain reference by StoreSettings.
 */
package app.spider;

public interface SpiderTimer {
}
