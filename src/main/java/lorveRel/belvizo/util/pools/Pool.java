package lorveRel.belvizo.util.pools;

import java.util.ArrayList;

/**
 * Keeps freed objects of one type for reuse. Not thread-safe by itself: {@link Pools} locks it.
 */
public abstract class Pool<T> {

	/** An object that is put back in its initial state when it goes back to its pool. */
	public static interface Poolable {
		public void reset();
	}

	/** The most objects kept; more freed objects are left to the garbage collector. */
	public final int max;
	private final ArrayList<T> freeObjects = new ArrayList<T>();

	public Pool(int max) {
		this.max = max;
	}

	protected abstract T newObject();

	/** A free object, or a new one when none is left. */
	public T obtain() {
		return freeObjects.isEmpty() ? newObject() : freeObjects.remove(freeObjects.size() - 1);
	}

	/** Resets a {@link Poolable} and keeps the object for a later {@link #obtain()}. */
	public void free(T object) {
		if (object == null) throw new IllegalArgumentException("object cannot be null.");
		if (object instanceof Poolable) ((Poolable) object).reset();
		if (freeObjects.size() < max && !freeObjects.contains(object)) freeObjects.add(object);
	}
}
