/*
 * Prompts for a recipient id and text, then posts the text as a personal chat message.
 */
package chatClient.clientCommand;

import chat.data.ChatContent;

public class PostPersonalChat extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		String revId = getLine("input revId:");
		String msg = getLine("input chat message:");
		ChatContent chatContent = new ChatContent();
		chatContent.setTextContent(msg);
		client.getChatLogManager().postPersonalChat(revId, chatContent);
	}
}
