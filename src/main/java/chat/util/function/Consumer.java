/*
 * Callback that takes one argument and returns no result.
 */
package chat.util.function;

public interface Consumer<T> {
	void accept(T t);
}
