// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o.config;

import com.db4o.reflect.Reflector;
import com.db4o.reflect.jdk.JdkReflector;

/**
 * Settings for one Db4o.openFile() call.
 */
public class Configuration {

	private Reflector reflector = new JdkReflector(Configuration.class.getClassLoader());

	public ObjectClass objectClass(Class<?> clazz) {
		// Its settings change nothing, unlike db4o's.
		return new ObjectClass();
	}

	/**
	 * The reflector resolves the stored class names when a file is read.
	 */
	public void reflectWith(Reflector reflector) {
		this.reflector = reflector;
	}

	public Reflector reflector() {
		return reflector;
	}
}
