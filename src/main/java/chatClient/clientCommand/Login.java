/*
 * Logs in with username and password, either taken from the command line or left to the user state
 * manager.
 */
package chatClient.clientCommand;

import chatClient.client.Client;

public class Login extends CommandHandler
{
	public Login()
	{
		afterLogout = true;
		afterLogin = false;
		afterConn = true;
	}
	
	@Override
	public void executeCommand(String[] args)
	{
		String userName, password;
		// "login alice pw" takes alice and pw; words past the third are ignored. Fewer words use
		// the overload without credentials.
		if (args.length >= 3)
		{
			userName = args[1];
			password = args[2];
			client.getUserStateManager().login(userName, password, Client.commandOperate);
		} else
		{
			client.getUserStateManager().login(Client.commandOperate);
		}
	}
}
