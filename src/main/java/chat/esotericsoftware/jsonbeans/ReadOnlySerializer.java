package chat.esotericsoftware.jsonbeans;

/** Only supports reading, does not write anything. */
abstract public class ReadOnlySerializer<T> implements JsonSerializer<T> {
	/**
	 * Empty body: this serializer writes nothing for the object.
	 */
	@Override
	public void write (Json json, T object, Class knownType) {
	}

	@Override
	abstract public T read (Json json, JsonValue jsonData, Class type);
}
