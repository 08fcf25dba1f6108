/*
 * Prompts for a game package name and leaves that game's discussion group.
 */
package chatClient.clientCommand;

public class ExitGameDiscuss extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		String gamePackageName = getLine("input gamePackageName:");
		client.getGroupManager().exitGameDiscuss(gamePackageName);
	}
}
