/*
 * Refreshes the group list from the server and prints every group and the total once. It uses the
 * same swap-and-restore of the refresh listener.
 */
package chatClient.clientCommand;

import chat.util.function.Consumer;
import chat.utils.Log;

import chatClient.client.Client;
import chatClient.client.GroupManager;

import java.util.ArrayList;

public class RefreshGroups extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		String userId = client.getUserStateManager().getUserId();
		if (userId == null)
		{
			// TAG resolves to the inherited "CommandHandler" tag.
			Log.d(TAG, "userId is null.");
		} else
		{
			GroupManager groupManager = client.getGroupManager();
			Consumer<GroupManager> savedLis = groupManager.getGroupRefreshLis();
			groupManager.setGroupRefreshLis(new Consumer<GroupManager>()
			{
				@Override
				public void accept(GroupManager groupManager)
				{
					ArrayList<GroupManager.GroupWithGame> groups = groupManager.getGroups();
					for (int i = 0; i < groups.size(); i++)
					{
						GroupManager.GroupWithGame groupWithGame = groups.get(i);
						System.out.println("refreshGroup[" + i + "]" + groupWithGame.group);
					}
					System.out.println("group total size:" + groups.size());
					// Restoring here means the printout happens for this refresh only.
					groupManager.setGroupRefreshLis(savedLis);
				}
			});
			groupManager.refreshGroupList(userId, Client.commandOperate);
		}
	}
}
