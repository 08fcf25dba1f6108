/*
 * Logs the current user's username and whether a password is set, without showing the password.
 */
package chatClient.clientCommand;

import chat.data.User;
import chat.utils.Log;

public class ShowState extends CommandHandler
{
	public static final String TAG = "ShowState";
	public ShowState()
	{
		// Needs a connection only, so it also runs before login.
		afterLogout = false;
		afterLogin = false;
		afterConn = true;
	}

	@Override
	public void executeCommand(String[] args)
	{
		User user = client.getUserStateManager().getUser();
		if (user != null)
		{
			String userName = user.getUserName();
			String password = user.getPassword();
			// Prints null when no password is set; otherwise always six asterisks, whatever the
			// password's length.
			Log.d(TAG, "userName:" + userName + " password:" + (password == null ? null : "******"));
		} else
			Log.d(TAG, "user is null.......");
	}
}
