// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o.config;

/**
 * Per-field settings.
 */
public class ObjectField {

	/**
	 * Nothing to set: queries scan the objects of the class, which is quick at this size.
	 */
	public void indexed(boolean flag) {
	}
}
