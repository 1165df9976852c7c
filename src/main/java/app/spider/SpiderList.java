/*
 * Generic interface parameterized by T that declares no methods.
 */
package app.spider;

public interface SpiderList<T> {
}
