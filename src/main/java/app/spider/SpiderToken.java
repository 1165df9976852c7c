/*
 * Empty marker type; StoreSettings only keeps a reference to it.
 */
package app.spider;

public interface SpiderToken {
}
