/*
 * Empty interface that declares no methods.
 */
package app.spider;

public interface SpiderMeta {
}
