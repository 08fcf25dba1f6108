/*
 * Pulls notifications from the server and prints the content of each one between begin and end
 * markers.
 */
package chatClient.clientCommand;

import chat.data.Notification;
import chat.util.function.Consumer;

public class PullNotifies extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		System.out.println("pull notification begin:.........");
		client.getNotifyHandleManager().pullNotifies(new Consumer<Notification>()
		{
			@Override
			public void accept(Notification t)
			{
				System.out.println(t.getContent());
			}
		});
		System.out.println("pull notification end............");
	}
}
