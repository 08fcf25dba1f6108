/*
 * Prompts for a group id and pulls that group's chat log.
 */
package chatClient.clientCommand;

public class PullGroupChat extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		String revId = getLine("input revGroupId:");
		client.getChatLogManager().pullGroupChat(revId);
	}
}
