/*
 * Lists recommended users that have not been asked and are not yet related, printing each one's id
 * and nickname.
 */
package chatClient.clientCommand;

import chat.data.User;
import chat.util.function.Checker;

import chatClient.client.friendManager.FriendManager;

import java.util.ArrayList;

public class ShowRecUser extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		System.out.println("---------------showRecUser begin:");
		ArrayList<FriendManager.Friend> friends = client.getFriendManager().getFriends(new Checker<FriendManager.Friend>()
		{
			@Override
			public boolean check(FriendManager.Friend t)
			{
				// recommended users that have no request or relation yet
				return t.recInfo != null && !t.requestSended && t.relation == null;
			}
		});
		for (FriendManager.Friend friend : friends)
		{
			User user = friend.user;
			// A missing nickname prints as "null".
			System.out.println("id:" + user.getId() + " nickName:" + user.getNickname());
		}
		System.out.println("---------------showRecUser end:");
	}
}
