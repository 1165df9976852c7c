/*
 * Four counter names, FURL, FURLF, FILES and DOUT, with no behaviour attached.
 */
package app.spider;

public enum CrawlCounter {
	FURL, FURLF, FILES, DOUT
}
