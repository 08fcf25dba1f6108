/*
 * Prompts for a user id and pulls the personal chat log with that user.
 */
package chatClient.clientCommand;

public class PullPersonalChat extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		String revId = getLine("input revId:");
		client.getChatLogManager().pullPersonalChat(revId);
	}
}
