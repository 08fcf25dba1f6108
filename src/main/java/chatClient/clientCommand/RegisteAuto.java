/*
 * Registers an account from a typed nickname and device id.
 */
package chatClient.clientCommand;

import chatClient.client.Client;

public class RegisteAuto extends CommandHandler
{
	public RegisteAuto()
	{
		afterLogout = true;
		afterLogin = false;
		afterConn = true;
	}

	@Override
	public void executeCommand(String[] args)
	{
		String nickName = getLine("input nickName:");
		String deviceId = getLine("input deviceId:");
		// The device id goes first, although the prompts ask for the nickname first.
		client
				.getUserStateManager()
				.registeAuto(deviceId, nickName, null,
						Client.commandOperate);
	}
}
