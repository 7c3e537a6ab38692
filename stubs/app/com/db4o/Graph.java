// Stand-in for the db4o object database (not served here), written from its callers in this app.
package com.db4o;

import com.db4o.reflect.Reflector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes an object with everything it references to bytes, field by field, and reads them back as
 * new instances. Classes need not be Serializable; JDK classes other than strings, numbers,
 * collections and maps must be.
 */
final class Graph {

	private final Map<Object, Integer> written = new IdentityHashMap<Object, Integer>();
	private final List<Object> read = new ArrayList<Object>();
	private final Map<Class<?>, Map<String, Field>> fields = new HashMap<Class<?>, Map<String, Field>>();
	private final Reflector reflector;
	private DataOutputStream out;
	private DataInputStream in;

	private Graph(Reflector reflector) {
		this.reflector = reflector;
	}

	static byte[] write(Object o) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Graph graph = new Graph(null);
		graph.out = new DataOutputStream(bytes);
		try {
			graph.put(o);
			graph.out.flush();
		} catch (Exception e) {
			throw new IllegalStateException("cannot store " + o.getClass().getName(), e);
		}
		return bytes.toByteArray();
	}

	static Object read(byte[] bytes, Reflector reflector) {
		Graph graph = new Graph(reflector);
		graph.in = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			return graph.get();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read a stored object", e);
		}
	}

	/**
	 * Sets every field of target to the value it has in source, an object of the same class.
	 */
	static void assign(Object source, Object target) {
		try {
			for (Field f : new Graph(null).fields(target.getClass()).values()) {
				f.set(target, f.get(source));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void put(Object o) throws Exception {
		if (o == null) {
			out.writeByte('N');
			return;
		}
		Integer handle = written.get(o);
		if (handle != null) {
			out.writeByte('R');
			out.writeInt(handle);
			return;
		}
		Class<?> c = o.getClass();
		if (o instanceof String) {
			out.writeByte('S');
			putString((String) o);
		} else if (o instanceof Integer) {
			out.writeByte('I');
			out.writeInt((Integer) o);
		} else if (o instanceof Long) {
			out.writeByte('J');
			out.writeLong((Long) o);
		} else if (o instanceof Boolean) {
			out.writeByte('Z');
			out.writeBoolean((Boolean) o);
		} else if (o instanceof Double) {
			out.writeByte('D');
			out.writeDouble((Double) o);
		} else if (o instanceof Float) {
			out.writeByte('F');
			out.writeFloat((Float) o);
		} else if (o instanceof Short) {
			out.writeByte('H');
			out.writeShort((Short) o);
		} else if (o instanceof Byte) {
			out.writeByte('B');
			out.writeByte((Byte) o);
		} else if (o instanceof Character) {
			out.writeByte('C');
			out.writeChar((Character) o);
		} else if (o instanceof Enum) {
			out.writeByte('E');
			putString(((Enum<?>) o).getDeclaringClass().getName());
			putString(((Enum<?>) o).name());
		} else {
			written.put(o, written.size());
			if (c.isArray()) {
				out.writeByte('A');
				putString(c.getName());
				out.writeInt(Array.getLength(o));
				for (int i = 0; i < Array.getLength(o); i++) {
					put(Array.get(o, i));
				}
			} else if (o instanceof Collection) {
				out.writeByte('L');
				putString(c.getName());
				out.writeInt(((Collection<?>) o).size());
				for (Object item : (Collection<?>) o) {
					put(item);
				}
			} else if (o instanceof Map) {
				out.writeByte('M');
				putString(c.getName());
				out.writeInt(((Map<?, ?>) o).size());
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
					put(entry.getKey());
					put(entry.getValue());
				}
			} else if (c.getName().startsWith("java.")) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream objects = new ObjectOutputStream(bytes);
				objects.writeObject(o);
				objects.close();
				out.writeByte('X');
				out.writeInt(bytes.size());
				bytes.writeTo(out);
			} else {
				out.writeByte('O');
				putString(c.getName());
				Map<String, Field> all = fields(c);
				out.writeInt(all.size());
				for (Map.Entry<String, Field> f : all.entrySet()) {
					putString(f.getKey());
					put(f.getValue().get(o));
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object get() throws Exception {
		byte tag = in.readByte();
		switch (tag) {
		case 'N':
			return null;
		case 'R':
			return read.get(in.readInt());
		case 'S':
			return getString();
		case 'I':
			return in.readInt();
		case 'J':
			return in.readLong();
		case 'Z':
			return in.readBoolean();
		case 'D':
			return in.readDouble();
		case 'F':
			return in.readFloat();
		case 'H':
			return in.readShort();
		case 'B':
			return in.readByte();
		case 'C':
			return in.readChar();
		case 'E':
			return Enum.valueOf((Class) reflector.forName(getString()), getString());
		case 'A': {
			Class<?> c = reflector.forName(getString());
			int n = in.readInt();
			Object array = Array.newInstance(c.getComponentType(), n);
			read.add(array);
			for (int i = 0; i < n; i++) {
				Array.set(array, i, get());
			}
			return array;
		}
		case 'L': {
			String name = getString();
			Collection<Object> collection = (Collection<Object>) make(name, Collection.class);
			if (collection == null) {
				collection = Set.class.isAssignableFrom(reflector.forName(name)) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
			}
			read.add(collection);
			for (int n = in.readInt(); n > 0; n--) {
				collection.add(get());
			}
			return collection;
		}
		case 'M': {
			Map<Object, Object> map = (Map<Object, Object>) make(getString(), Map.class);
			if (map == null) {
				map = new LinkedHashMap<Object, Object>();
			}
			read.add(map);
			for (int n = in.readInt(); n > 0; n--) {
				map.put(get(), get());
			}
			return map;
		}
		case 'X': {
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			Object o = new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
			read.add(o);
			return o;
		}
		case 'O': {
			Class<?> c = reflector.forName(getString());
			Object o = instantiate(c);
			read.add(o);
			Map<String, Field> all = fields(c);
			for (int n = in.readInt(); n > 0; n--) {
				Field f = all.get(getString());
				Object value = get();
				try {
					if (f != null) {
						f.set(o, value);
					}
				} catch (IllegalArgumentException e) {
					// the field changed its type since: it keeps the value the class gives it
				}
			}
			return o;
		}
		default:
			throw new IllegalStateException("bad tag " + tag);
		}
	}

	/**
	 * A new instance of the named class through its no-argument constructor, or null when it has
	 * none or is not of the given kind.
	 */
	private Object make(String name, Class<?> kind) {
		try {
			Class<?> c = reflector.forName(name);
			if (kind.isAssignableFrom(c)) {
				Constructor<?> constructor = c.getDeclaredConstructor();
				constructor.setAccessible(true);
				return constructor.newInstance();
			}
		} catch (Exception e) {
			// the caller picks a plain collection instead
		}
		return null;
	}

	/**
	 * Like make(), but a class without a no-argument constructor is allocated without running one,
	 * as a stored object carries its own field values.
	 */
	private Object instantiate(Class<?> c) throws Exception {
		Object o = make(c.getName(), c);
		if (o == null) {
			Class<?> unsafe = Class.forName("sun.misc.Unsafe");
			Field theUnsafe = unsafe.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			o = unsafe.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), c);
		}
		return o;
	}

	/**
	 * The stored fields of a class and its superclasses: all but static, transient and synthetic
	 * ones. A subclass field hides a superclass field of the same name.
	 */
	private Map<String, Field> fields(Class<?> c) {
		Map<String, Field> result = fields.get(c);
		if (result == null) {
			result = new LinkedHashMap<String, Field>();
			for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic() && !result.containsKey(f.getName())) {
						f.setAccessible(true);
						result.put(f.getName(), f);
					}
				}
			}
			fields.put(c, result);
		}
		return result;
	}

	private void putString(String s) throws Exception {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private String getString() throws Exception {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
