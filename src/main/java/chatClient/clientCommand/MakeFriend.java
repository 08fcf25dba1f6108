/*
 * Sends a friend request, with verify text built from the sender's own nickname or id.
 */
package chatClient.clientCommand;

import chat.data.User;

import chatClient.client.UserStateManager;

public class MakeFriend extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		String friendId;
		if (args.length < 2)
		{
			friendId = getLine("input your friendId:");
		} else
			friendId = args[1];
		UserStateManager m = client.getUserStateManager();
		User user = m.getUser();
		String verifyInfo;
		if (user.getNickname() != null)
			verifyInfo = "I'm " + user.getNickname();
		else
			verifyInfo = "I'm " + user.getId();
		client.getFriendManager().makeFriend(friendId, verifyInfo, 3);
	}
}
