/*
 * Prompts for a nickname and asks the user state manager to update it.
 */
package chatClient.clientCommand;

import chat.util.function.BiConsumer;
import chat.utils.Log;
import chat.webSocketObject.Response;

public class UpdateNickName extends CommandHandler
{
	public static final String TAG = "UpdateNickName";
	public UpdateNickName()
	{
		afterLogout = false;
		afterLogin = true;
		afterConn = true;
	}
	
	@Override
	public void executeCommand(String[] args)
	{
		String nickName = getLine("input nickName:");
		client.getUserStateManager().updateNickName(nickName, new BiConsumer<Response, String>()
			{
				@Override
				public void accept(Response t, String nickName)
				{
					Log.d(TAG,nickName);
				}
			});
	}
}
