/*
 * Test that answers true or false for one value.
 */
package chat.util.function;

public interface Checker<T> {
	boolean check(T t);
}
