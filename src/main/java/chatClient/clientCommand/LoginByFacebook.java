/*
 * Logs in with a username and numeric Facebook id, read from the command line or prompted for.
 */
package chatClient.clientCommand;

import chatClient.client.Client;

public class LoginByFacebook extends CommandHandler
{
	public LoginByFacebook()
	{
		afterLogout = true;
		afterLogin = false;
		afterConn = true;
	}
	
	public void executeCommand(String[] args)
	{
		String userName, facebookIdStr;
		long facebookId;
		if (args.length >= 3)
		{
			userName = args[1];
			facebookIdStr = args[2];
		} else
		{
			userName = getLine("input UserName:");
			facebookIdStr = getLine("input facebookId:");
		}
		// Throws NumberFormatException for a non-numeric id, and nothing here catches it.
		facebookId = Long.parseLong(facebookIdStr);
		client.getUserStateManager().login(userName, facebookId, null, Client.commandOperate);
	}
}
