package chat.esotericsoftware.jsonbeans;

/** Interface for manual control of what to write as JSON, and how to read the input JSON into its fields. */
public interface JsonSerializable {
	/** Write the output JSON. */
	public void write(Json json);

	/** Set the fields of the class based on the input JSON. */
	public void read(Json json, JsonValue jsonData);
}
