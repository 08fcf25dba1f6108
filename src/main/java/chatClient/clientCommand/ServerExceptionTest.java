/*
 * Sends a test request that can ask the server to raise an exception. It logs either the normal
 * reply or the error reply.
 */
package chatClient.clientCommand;

import chat.utils.Log;
import chat.webSocketObject.Response;
import chat.webSocketObject.UnhandleResponse;

import melnoVan.ServerExceptionReq;

public class ServerExceptionTest extends CommandHandler
{
	@Override
	public void executeCommand(String[] args)
	{
		ServerExceptionReq request = new ServerExceptionReq()
			{
				@Override
				public void onResponse(Response response)
				{
					super.onResponse(response);
					// Assumes a normal reply is a ServerExceptionReqRes; any other type makes this
					// cast throw.
					ServerExceptionReq.ServerExceptionReqRes res = (ServerExceptionReq.ServerExceptionReqRes) response;
					Log.d("Request", "server tell us:" + res.serverMsg);
				}
				
				@Override
				public void onErrorResponse(UnhandleResponse res)
				{
					super.onErrorResponse(res);
					Log.d("Request",
							"server told us, request handle error." + "serverMsg:" + res.serverMsg
									+ " unHandleMsg:" + res.getData());
				}
			};
		String clientMsg = getLine("input client msg");
		request.clientMsg = clientMsg;
		String exp = getLine("exp?Y(es), N(o)");
		// "true", "y" and "yes" in any case give true; "N", "" or anything else gives false.
		request.happenException = Boolean.parseBoolean(exp) || "Y".equalsIgnoreCase(exp)
				|| "Yes".equalsIgnoreCase(exp);
		client.getConnection().send(request);
	}
}
