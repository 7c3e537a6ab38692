// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o.config;

/**
 * Per-class settings.
 */
public class ObjectClass {

	/**
	 * Each call returns a new ObjectField that keeps no setting, unlike db4o, where the settings
	 * made on it apply to that field.
	 */
	public ObjectField objectField(String fieldName) {
		return new ObjectField();
	}

	/**
	 * Nothing to set: every stored object is kept together with all it references, so deleting it
	 * always removes them too.
	 */
	public void cascadeOnDelete(boolean flag) {
	}
}
