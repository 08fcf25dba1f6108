/*
 * Prints every notify held by the notify manager as JSON between begin and end markers.
 */
package chatClient.clientCommand;

import chat.util.function.Consumer;
import chat.utils.serial.SerialUtils;

import chatClient.client.NotifyManager;

public class ShowNotifies extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		System.out.println("-------------show notify Begin:");
		client.getNotifyHandleManager()
				.iterateNotifies(new Consumer<NotifyManager.NotifyAtClient>()
				{
					@Override
					public void accept(NotifyManager.NotifyAtClient t)
					{
						System.out.println("lineNotify:" + SerialUtils.json.toString(t.req));
					}
				});
		System.out.println("-------------show notify End:");
	}
}
