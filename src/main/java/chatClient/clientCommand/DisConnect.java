/*
 * Closes the client's connection, and runs only when a connection is open and no user is logged
 * in.
 */
package chatClient.clientCommand;

public class DisConnect extends CommandHandler
{
	public DisConnect()
	{
		afterLogout = true;
		afterLogin = false;
		afterConn = true;
	}
	
	public void executeCommand(String[] args)
	{
		client.getConnection().disConnect();
	}
}
