package chatClient.clientCommand;

import chatClient.client.Client;

/**
 * Deletes a friend; the friend list is refreshed when the server answers.
 */
public class DeleteFriend extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		// The friend id comes from the second word, or else from a prompt.
		String friendId;
		if (args.length < 2)
		{
			friendId = getLine("input your friendId:");
		} else
			friendId = args[1];
		client.getFriendManager().deleteFriend(friendId, Client.commandOperate);
	}
}
