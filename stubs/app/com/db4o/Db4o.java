// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o;

import com.db4o.config.Configuration;

/**
 * Opens database files.
 */
public class Db4o {

	public static Configuration newConfiguration() {
		return new Configuration();
	}

	/**
	 * Opens the file, creating it when it does not exist yet.
	 */
	public static ObjectContainer openFile(Configuration config, String path) {
		return new ObjectContainer(path, config.reflector());
	}
}
