// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o.query;

import java.lang.reflect.Field;

/**
 * One condition of a Query: the candidate is of a class, or one of its fields equals a value.
 */
public class Constraint {

	private final String field;
	private final Object value;
	private boolean negated;

	Constraint(String field, Object value) {
		this.field = field;
		this.value = value;
	}

	public Constraint not() {
		negated = !negated;
		return this;
	}

	boolean matches(Object candidate) {
		boolean hit = field == null ? ((Class<?>) value).isInstance(candidate) : same(read(candidate, field), value);
		return hit != negated;
	}

	/**
	 * Numbers are compared by value whatever their type; null equals only null.
	 */
	static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Number && b instanceof Number) {
			if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
				return ((Number) a).doubleValue() == ((Number) b).doubleValue();
			}
			return ((Number) a).longValue() == ((Number) b).longValue();
		}
		// Other values are compared with equals(); db4o matches a non-primitive value as an
		// example, field by field.
		return a.equals(b);
	}

	/**
	 * The value of the named field, declared in the candidate's class or a superclass; null when
	 * there is none.
	 */
	static Object read(Object candidate, String name) {
		for (Class<?> c = candidate.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(candidate);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
