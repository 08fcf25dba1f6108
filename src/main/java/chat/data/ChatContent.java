package chat.data;

/**
 * What a chat says. Stored as JSON in the chat data's chatContentStr.
 */
public class ChatContent {

	private String textContent;

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
}
