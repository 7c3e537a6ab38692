// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A query result: a list, and an iterator over it.
 */
public class ObjectSet<T> extends ArrayList<T> implements Iterator<T> {

	private int next;

	ObjectSet(Collection<T> items) {
		super(items);
	}

	public boolean hasNext() {
		return next < size();
	}

	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return get(next++);
	}
}
