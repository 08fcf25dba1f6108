package chatClient.clientCommand;

import chat.utils.Log;

public class Connect extends CommandHandler
{
	public static final String TAG = "Connect";
	static
	{
		Log.ignore(TAG);
	}
	
	/**
	 * Runs unless a user is logged in on an open connection; needs no open connection.
	 */
	public Connect()
	{
		afterLogout = true;
		afterLogin = false;
		afterConn = false;
	}
	
	/**
	 * An empty first word connects when no connection is open. Otherwise the word must be
	 * "connect".
	 */
	@Override
	protected boolean isMatched(String command)
	{
		return ("".equalsIgnoreCase(command) && !client.getConnection().connIsOpen()
				? true
				: this.getClass().getSimpleName().equalsIgnoreCase(command));
	}
	
	public void executeCommand(String[] args)
	{
		Log.d(TAG,"connecting...");
		client.getConnection().connect();
	}
}
