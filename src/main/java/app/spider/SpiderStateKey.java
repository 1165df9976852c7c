/*
 * Enumeration with the single constant SPLC.
 */
package app.spider;

public enum SpiderStateKey {
	SPLC
}
