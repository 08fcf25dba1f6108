/*
 * Prints the friends already held by the friend manager, with an index for each, and sends no
 * request.
 */
package chatClient.clientCommand;

import chatClient.client.friendManager.FriendManager;

import java.util.ArrayList;

public class ShowFriends extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		System.out.println("sending friend:");
		ArrayList<FriendManager.Friend> friends = client.getFriendManager().getFriends(null);
		for (int i = 0; i < friends.size(); i++)
		{
			FriendManager.Friend friend = friends.get(i);
			System.out.println("showFriend[" + i + "]" + friend.user);
		}
		System.out.println("sending friend total size:" + friends.size());
	}
	
}
