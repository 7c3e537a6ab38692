// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o.query;

import java.io.Serializable;

/**
 * A native query: ObjectContainer.query(Predicate) returns the objects of the type that match()
 * takes for which it answers true.
 */
public abstract class Predicate<ExtentType> implements Serializable {
	public abstract boolean match(ExtentType candidate);
}
