// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o;

import com.db4o.query.Predicate;
import com.db4o.query.Query;
import com.db4o.reflect.Reflector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects of one database file. store() inserts an object, or updates it when this container
 * already holds that very instance (one it stored or returned); each stored object is kept with
 * everything it references. Queries see what was stored, not later changes to the instances.
 * commit() writes the file; rollback() and close() drop what was not committed. One container may
 * be used from several threads.
 */
public class ObjectContainer {

	/**
	 * A stored object: its bytes, and a private copy that queries look at.
	 */
	private static final class Row {
		final byte[] bytes;
		final Object view;

		Row(byte[] bytes, Object view) {
			this.bytes = bytes;
			this.view = view;
		}
	}

	private final String path;
	private final Reflector reflector;
	/** Rows as of the last commit, and as of now, by object id in storing order. */
	private Map<Long, Row> committed = new LinkedHashMap<Long, Row>();
	private Map<Long, Row> rows = new LinkedHashMap<Long, Row>();
	/** The instances handed out or stored, both ways. */
	private final Map<Object, Long> ids = new IdentityHashMap<Object, Long>();
	private final Map<Long, Object> instances = new HashMap<Long, Object>();
	private long lastId;
	private boolean closed;

	ObjectContainer(String path, Reflector reflector) {
		this.path = path;
		this.reflector = reflector;
		File file = new File(path);
		try {
			if (file.length() > 0) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				try {
					for (int n = in.readInt(); n > 0; n--) {
						long id = in.readLong();
						byte[] bytes = new byte[in.readInt()];
						in.readFully(bytes);
						committed.put(id, new Row(bytes, Graph.read(bytes, reflector)));
						lastId = Math.max(lastId, id);
					}
				} finally {
					in.close();
				}
			} else {
				write(path);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot open " + path, e);
		}
		rows.putAll(committed);
	}

	public ObjectContainer ext() {
		return this;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public synchronized void store(Object o) {
		open();
		if (o != null) {
			Long id = ids.get(o);
			if (id == null) {
				id = ++lastId;
				ids.put(o, id);
				instances.put(id, o);
			}
			// Each row keeps its own copy of everything the object references, unlike db4o, which
			// stores a referenced object once. Here two stored objects that share a child read
			// back with separate children, and a query finds only objects passed to store(), never
			// the ones they reference.
			byte[] bytes = Graph.write(o);
			rows.put(id, new Row(bytes, Graph.read(bytes, reflector)));
		}
	}

	/**
	 * Deletes an object this container holds; any other object is ignored.
	 */
	public synchronized void delete(Object o) {
		open();
		Long id = o == null ? null : ids.get(o);
		if (id != null) {
			rows.remove(id);
		}
	}

	public synchronized void commit() {
		open();
		committed = new LinkedHashMap<Long, Row>(rows);
		write(path);
		forget();
	}

	/**
	 * Back to the last commit: the instances held get their committed field values again, and
	 * objects stored since are forgotten.
	 */
	public synchronized void rollback() {
		open();
		rows = new LinkedHashMap<Long, Row>(committed);
		for (Map.Entry<Long, Object> entry : instances.entrySet()) {
			Row row = rows.get(entry.getKey());
			if (row != null) {
				Graph.assign(Graph.read(row.bytes, reflector), entry.getValue());
			}
		}
		forget();
	}

	public synchronized void close() {
		// Unlike db4o, closing does not commit, so changes stored since the last commit are lost.
		closed = true;
	}

	/**
	 * Writes the committed objects to another file, which can be opened like this one.
	 */
	public synchronized void backup(String path) {
		open();
		write(path);
	}

	public Query query() {
		return new Query() {
			public <T> ObjectSet<T> execute() {
				synchronized (ObjectContainer.this) {
					open();
					List<Map.Entry<Long, Row>> hits = new ArrayList<Map.Entry<Long, Row>>();
					for (Map.Entry<Long, Row> entry : rows.entrySet()) {
						if (matches(entry.getValue().view)) {
							hits.add(entry);
						}
					}
					hits.sort((a, b) -> compare(a.getValue().view, b.getValue().view));
					List<T> result = new ArrayList<T>();
					for (Map.Entry<Long, Row> entry : hits) {
						result.add(ObjectContainer.this.<T>instance(entry.getKey()));
					}
					return new ObjectSet<T>(result);
				}
			}
		};
	}

	public <T> ObjectSet<T> query(Class<T> clazz) {
		Query query = query();
		query.constrain(clazz);
		return query.execute();
	}

	/**
	 * The objects of the template's class whose fields equal each field of the template that holds
	 * a string, a number other than 0, true, a character other than 0 or an enum. A null template
	 * gives every object.
	 */
	public <T> ObjectSet<T> queryByExample(Object template) {
		Query query = query();
		if (template != null) {
			query.constrain(template.getClass());
			for (Class<?> c = template.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
						f.setAccessible(true);
						Object value;
						try {
							value = f.get(template);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
						if (value instanceof String || value instanceof Enum || value instanceof Boolean && (Boolean) value
								|| value instanceof Number && ((Number) value).doubleValue() != 0 || value instanceof Character && (Character) value != 0) {
							query.descend(f.getName()).constrain(value);
						}
					}
				}
			}
		}
		return query.execute();
	}

	/**
	 * The objects of the class that match() takes for which it answers true.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> ObjectSet<T> query(Predicate<T> predicate) {
		open();
		Class<?> extent = Object.class;
		for (Class<?> c = predicate.getClass(); c != Predicate.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("match") && m.getParameterTypes().length == 1 && !m.isBridge()) {
					extent = m.getParameterTypes()[0];
				}
			}
		}
		List<T> result = new ArrayList<T>();
		for (Long id : new ArrayList<Long>(rows.keySet())) {
			if (extent.isInstance(rows.get(id).view)) {
				T candidate = (T) instance(id);
				if (predicate.match(candidate)) {
					result.add(candidate);
				}
			}
		}
		return new ObjectSet<T>(result);
	}

	/**
	 * The instance this container holds for the id, made from its row the first time.
	 */
	@SuppressWarnings("unchecked")
	private <T> T instance(long id) {
		Object o = instances.get(id);
		if (o == null) {
			o = Graph.read(rows.get(id).bytes, reflector);
			instances.put(id, o);
			ids.put(o, id);
		}
		return (T) o;
	}

	/**
	 * Lets go of the instances whose objects are no longer stored.
	 */
	private void forget() {
		instances.keySet().retainAll(rows.keySet());
		ids.values().retainAll(rows.keySet());
	}

	private void open() {
		if (closed) {
			throw new IllegalStateException("database closed: " + path);
		}
	}

	private void write(String file) {
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				out.writeInt(committed.size());
				for (Map.Entry<Long, Row> entry : committed.entrySet()) {
					out.writeLong(entry.getKey());
					out.writeInt(entry.getValue().bytes.length);
					out.write(entry.getValue().bytes);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
	}
}
