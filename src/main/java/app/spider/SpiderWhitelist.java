/*
 * Empty marker type; StoreSettings only keeps and returns a reference.
 */
package app.spider;

public interface SpiderWhitelist {
}
