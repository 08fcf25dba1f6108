/*
 * Refreshes the friend list from the server and prints it once. It swaps in a one-shot refresh
 * listener and puts the previous one back when the refresh arrives.
 */
package chatClient.clientCommand;

import chat.util.function.Consumer;

import chatClient.client.Client;
import chatClient.client.friendManager.FriendManager;

import java.util.ArrayList;

public class RefreshFriends extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		// Without a user id no request is made, and only a message is printed.
		String userId = client.getUserStateManager().getUserId();
		if (userId != null)
		{
			FriendManager friendManager = client.getFriendManager();
			// Captured now so the callback can restore it, and later refreshes notify the earlier
			// listener again.
			Consumer<FriendManager> savedLis = friendManager.getFriendRefreshLis();
			// Set before refreshFriendList so the reply finds it waiting.
			friendManager.setFriendRefreshLis(new Consumer<FriendManager>()
			{
				@Override
				public void accept(FriendManager manager)
				{
					System.out.println("refresh friend list successfull!");
					// Reads through the outer friendManager rather than the callback's manager
					// argument.
					ArrayList<FriendManager.Friend> friends = friendManager.getFriends(null);
					for (FriendManager.Friend friend : friends)
					{
						System.out.println(friend.user.getId()+" relation make by me, relation acked:");
					}
					// restore the listener that was set before this one-shot refresh
					friendManager.setFriendRefreshLis(savedLis);
				}
			});
			friendManager.refreshFriendList(userId, Client.commandOperate);
		}else
			System.out.println("userId is null, can not pull friends");
	}
}
