// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o.reflect.jdk;

import com.db4o.reflect.Reflector;

/**
 * Finds classes through the given class loader.
 */
public class JdkReflector implements Reflector {

	private final ClassLoader loader;

	public JdkReflector(ClassLoader loader) {
		this.loader = loader;
	}

	public Class<?> forName(String className) throws ClassNotFoundException {
		return Class.forName(className, false, loader);
	}
}
