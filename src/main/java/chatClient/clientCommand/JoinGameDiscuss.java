/*
 * Joins the discussion groups of one or more games and logs each join result the server returns.
 */
package chatClient.clientCommand;

import chat.util.function.BiConsumer;
import chat.utils.Log;
import chat.webSocketObject.Response;

import melnoVan.JoinInGame;

public class JoinGameDiscuss extends CommandHandler
{
	public static final String TAG = "JoinGameDiscuss";
	public static final String TAGOUT = TAG;
	@Override
	public void executeCommand(String[] args)
	{
		// The prompt below is evaluated before this call is made, so the user types names first.
		// Splitting on whitespace allows several: "a.b c.d" joins two games.
		client.getGroupManager().joinInGameDiscuss(new BiConsumer<JoinInGame, Response>()
			{
				@Override
				public void accept(JoinInGame req, Response res)
				{
					// Failed responses, and responses of any other type, are ignored silently.
					if (res.responseOk())
					{
						if (res instanceof JoinInGame.JoinInGameRes)
						{
							JoinInGame.JoinInGameRes jRes = (JoinInGame.JoinInGameRes) res;
							for (JoinInGame.JoinInGameRes.JoinRes joinRes : jRes.joinResults)
							{
								Log.d(TAG,"-------------" + joinRes.gamePackageName + "---------");
								Log.d(TAG,"gameInfo:" + joinRes.gameInfo);
								Log.d(TAG,"alreadyInGroup:" + joinRes.alreadyInGroup);
								Log.d(TAG,"group" + joinRes.group);
							}
							Log.d(TAG,"print join info over." + "total size:" + jRes.joinResults.size());
						}
					}
				}
			}, getLine("input game package name:").split("\\s+"));
	}
}
