/*
 * Generic interface parameterized by T that declares no methods of its own.
 */
package app.spider;

public interface PluginRegistry<T> {
}
