/*
 * Prints the package name of each recommended game held by the group manager.
 */
package chatClient.clientCommand;

import chat.data.GameInfo;
import chat.util.function.Consumer;

public class ShowRecGames extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		System.out.println("-------------showRecGamesBegin:");
		client.getGroupManager().iterateRec(new Consumer<GameInfo>()
		{
			@Override
			public void accept(GameInfo gameInfo)
			{
				System.out.println(gameInfo.getPackageName());
			}
		});
		System.out.println("-------------showRecGamesEnd:");
	}
}
