package chat.esotericsoftware.jsonbeans;

/**
 * Converts objects of type T to and from JSON for a Json instance.
 */
public interface JsonSerializer<T> {
	public void write(Json json, T object, Class knownType);

	/** @param type May be null if the type is unknown. */
	public T read(Json json, JsonValue jsonData, Class type);
}
