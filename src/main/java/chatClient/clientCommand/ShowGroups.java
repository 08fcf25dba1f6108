/*
 * Prints locally held groups with indexes and a total, and sends no request.
 */
package chatClient.clientCommand;

import chatClient.client.GroupManager;

import java.util.ArrayList;

public class ShowGroups extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		ArrayList<GroupManager.GroupWithGame> groups = client.getGroupManager().getGroups();
		for (int i = 0; i < groups.size(); i++)
		{
			GroupManager.GroupWithGame groupWithGame = groups.get(i);
			// The explicit toString throws on a null group, where string concatenation would print
			// "null".
			System.out.println("showGroup[" + i + "]" + groupWithGame.group.toString());
		}
		System.out.println("group total size:" + groups.size());
	}
}
