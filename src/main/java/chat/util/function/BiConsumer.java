/*
 * Callback that takes two arguments and returns no result.
 */
package chat.util.function;

public interface BiConsumer<T, U> {
	void accept(T t, U u);
}
