/*
 * Interface for an object that names its persistence unit and can update a given object.
 */
package app.spider;

public interface CrawlPersistence {

	public String getUnitName();

	public void update(Object object);
}
