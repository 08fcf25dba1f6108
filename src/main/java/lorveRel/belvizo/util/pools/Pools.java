package lorveRel.belvizo.util.pools;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * One {@link Pool} per class, made on first use; the objects are created with the class's no-arg
 * constructor. The UI and the render thread both use it, so every call is synchronized.
 */
public class Pools {

	private static final HashMap<Class<?>, Pool<?>> pools = new HashMap<Class<?>, Pool<?>>();

	/** The pool of a type, made on first use. */
	@SuppressWarnings("unchecked")
	private static <T> Pool<T> get(final Class<T> type) {
		Pool<T> pool = (Pool<T>) pools.get(type);
		if (pool == null) {
			final Constructor<T> constructor;
			try {
				constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Class cannot be created (missing no-arg constructor): " + type.getName(), e);
			}
			pool = new Pool<T>(100) {
				@Override
				protected T newObject() {
					try {
						return constructor.newInstance();
					} catch (Exception e) {
						throw new RuntimeException("Unable to create new instance: " + type.getName(), e);
					}
				}
			};
			pools.put(type, pool);
		}
		return pool;
	}

	public static synchronized <T> T obtain(Class<T> type) {
		return get(type).obtain();
	}

	@SuppressWarnings("unchecked")
	public static synchronized void free(Object object) {
		if (object == null) throw new IllegalArgumentException("Object cannot be null.");
		((Pool<Object>) get(object.getClass())).free(object);
	}

	/** Drops every pool and the objects they keep. */
	public static synchronized void clear() {
		pools.clear();
	}
}
