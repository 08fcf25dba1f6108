/*
 * Logs the current user out and logs the server's reply message.
 */
package chatClient.clientCommand;

import chat.util.function.Consumer;
import chat.utils.Log;
import chat.webSocketObject.Response;

public class LogOut extends CommandHandler
{
	/**
	 * Needs a login; with the connection lost it logs out locally.
	 */
	public LogOut()
	{
		afterLogout = false;
		afterLogin = true;
		afterConn = false;
	}
	
	public void executeCommand(String[] args)
	{
		client.getUserStateManager().logOut(new Consumer<Response>()
			{
				
				@Override
				public void accept(Response res)
				{
					// TAG here is the inherited CommandHandler.TAG, because this class declares
					// none.
					if (res != null)
						Log.d(TAG, "serverMsg:" + res.serverMsg);
					else
						Log.d(TAG, "connect lost.");
				}
			});
	}
}
