package chatClient.clientCommand;

import chat.data.GameInfo;
import chat.util.function.Consumer;

import chatClient.client.GameInfoManager;

public class PullAds extends CommandHandler
{
	/**
	 * Shared by every sync callback of this handler and reset at the start of each one, so the
	 * numbering restarts per sync.
	 */
	private int count = 0;

	public void executeCommand(String[] args)
	{
		GameInfoManager adManager = client.getGameInfoManager();
		// Installed before synFromServer is called so the sync result reaches it, and it is left
		// in place afterwards.
		adManager.setSynListener(new Consumer<GameInfoManager>()
		{
			@Override
			public void accept(GameInfoManager manager)
			{
				count = 0;
				manager.iterateGameInfo(new Consumer<GameInfo>()
				{
					@Override
					public void accept(GameInfo gameInfo)
					{
						// Numbers entries from 0, so three games print indexes 0 to 2 and a total
						// of 3.
						System.out.println("packageName[" + count + "]" + gameInfo.getPackageName());
						count++;
					}
				}, true);
				System.out.println("total game size:" + count);
			}
		});
		adManager.synFromServer();
	}
}
