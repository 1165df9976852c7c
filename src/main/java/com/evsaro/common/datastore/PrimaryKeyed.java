/*
 * Exposes an object's primary key as an untyped value.
 */
package com.evsaro.common.datastore;

public interface PrimaryKeyed {

	public Object primaryKey();
}
