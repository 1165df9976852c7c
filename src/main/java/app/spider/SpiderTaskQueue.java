/*
 * Empty marker type; StoreSettings only stores and returns a reference of it.
 */
package app.spider;

public interface SpiderTaskQueue {
}
