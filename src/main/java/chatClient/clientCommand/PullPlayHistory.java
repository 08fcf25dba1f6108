/*
 * Sends a request for a user's history and logs the server message, the entry count and each
 * entry's behavior parameter.
 */
package chatClient.clientCommand;

import chat.utils.Log;
import chat.webSocketObject.Response;

import melnoVan.PullUserHistory;

@Deprecated
public class PullPlayHistory extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		String userId = getLine("input userId:");
		PullUserHistory request = new PullUserHistory()
		{
			@Override
			public void onResponse(Response response)
			{
				// Runs the base response handling first, then logs.
				super.onResponse(response);
				// Assumes the response is always a PullUserHistoryRes; any other type makes this
				// cast throw.
				PullUserHistory.PullUserHistoryRes res = (PullUserHistory.PullUserHistoryRes) response;
				Log.d("Request", response.serverMsg + "   " + res.history.size());
				for (int i = 0; i < res.history.size(); i++)
					Log.d("Request", res.history.get(i).getBehaviorPara());
			}
		};
		// Filled in before send, which is the point at which the request leaves.
		request.userId = userId;
		client.getConnection().send(request);
	}
}
