/*
 * Registers a new account, with username and password from the command line or prompts.
 */
package chatClient.clientCommand;

public class Registe extends CommandHandler
{
	/**
	 * Only a connection is required; login state is not checked.
	 */
	public Registe()
	{
		afterLogout = false;
		afterLogin = false;
		afterConn = true;
	}

	@Override
	public void executeCommand(String[] args)
	{
		String userName, password;
		if (args.length >= 3)
		{
			userName = args[1];
			password = args[2];
		} else
		{
			userName = getLine("input UserName:");
			password = getLine("input Password:");
		}
		client.getUserStateManager().registe(userName, password);
	}
}
