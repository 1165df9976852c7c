/*
 * An empty interface with no methods, usable only as a type to name or implement.
 */
package com.evsaro.plugin;

public interface UrlFetchPlugin {
}
