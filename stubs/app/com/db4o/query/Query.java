// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o.query;

import com.db4o.ObjectSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A query built by ObjectContainer.query(): constrain(Class) picks the class, and every
 * descend(field).constrain(value) must hold as well. Fields are the candidate's own, one level
 * deep.
 */
public abstract class Query {

	private final Query root;
	private final String field;
	private final List<Constraint> constraints = new ArrayList<Constraint>();
	private String orderField;
	private boolean descending;

	protected Query() {
		this(null, null);
	}

	private Query(Query root, String field) {
		this.root = root == null ? this : root;
		this.field = field;
	}

	public abstract <T> ObjectSet<T> execute();

	/**
	 * On the query itself the value is a Class; on a field, the value the field must equal.
	 */
	public Constraint constrain(Object value) {
		Constraint constraint = new Constraint(field, value);
		root.constraints.add(constraint);
		return constraint;
	}

	public Query descend(String fieldName) {
		return new Query(root, fieldName) {
			public <T> ObjectSet<T> execute() {
				return root.execute();
			}
		};
	}

	public Query orderAscending() {
		return order(false);
	}

	public Query orderDescending() {
		return order(true);
	}

	private Query order(boolean descending) {
		// A later order call replaces the earlier one, so only one field ever sorts; db4o keeps
		// every ordering asked for.
		root.orderField = field;
		root.descending = descending;
		return this;
	}

	protected boolean matches(Object candidate) {
		for (Constraint constraint : constraints) {
			if (!constraint.matches(candidate)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Order of two candidates by the field given to orderAscending()/orderDescending(), null
	 * first; 0 when no order was asked for.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected int compare(Object a, Object b) {
		if (orderField == null) {
			return 0;
		}
		Object x = Constraint.read(a, orderField);
		Object y = Constraint.read(b, orderField);
		int result;
		if (x == null || y == null) {
			result = x == null ? (y == null ? 0 : -1) : 1;
		} else if (x instanceof Number && y instanceof Number) {
			result = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
		} else {
			result = ((Comparable) x).compareTo(y);
		}
		return descending ? -result : result;
	}
}
