/*
 * Prompts for a group id and text, then posts the text as a group chat message.
 */
package chatClient.clientCommand;

import chat.data.ChatContent;

public class PostGroupChat extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		String revGroupId = getLine("input revGroupId:");
		String msg = getLine("input chat message:");
		ChatContent chatContent = new ChatContent();
		chatContent.setTextContent(msg);
		client.getChatLogManager().postGroupChat(revGroupId, chatContent);
	}
}
