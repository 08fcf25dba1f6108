/*
 * Handles the server's push that takes this connection off line: the client gets the push through
 * offLineByOther, then a reply with the request's code is returned.
 */
package s_chatReqHandlers;

import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Response;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import chatClient.client.Client;

import s_melnoVan.PushOffLine;

/**
 * Closes this connection, giving the push as the reason.
 */
public class PushOffLineH extends ReqHandlerImp<PushOffLine, PushOffLine.PushOffLineRes> {

	private final Client client;

	public PushOffLineH(Client client) {
		super(PushOffLine.class);
		this.client = client;
	}

	@Override
	protected PushOffLine.PushOffLineRes getResponse(AbstractWSConn conn, PushOffLine req) {
		client.offLineByOther(req);
		return Response.getResponse(PushOffLine.PushOffLineRes.class, req.getReqCode());
	}
}
