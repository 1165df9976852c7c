/*
 * Enumeration with a single constant, DEFAULT.
 */
package app.spider;

public enum QueueKind {
	DEFAULT
}
