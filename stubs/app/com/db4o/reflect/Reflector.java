// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o.reflect;

/**
 * Finds the classes named in a database file.
 */
public interface Reflector {
	/**
	 * db4o's own Reflector.forName returns a ReflectClass, not a java.lang.Class.
	 */
	Class<?> forName(String className) throws ClassNotFoundException;
}
