/*
 * Handles the server's push with the outcome of the URL-parameter login: the whole push, with
 * loginOk, userName and passWord, goes to the client's connection through reConnectCallBack, and a
 * reply with the request's code is returned.
 */
package s_chatReqHandlers;

import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Response;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import chatClient.client.Client;

import s_melnoVan.PushUrlRes;

/**
 * Hands the result of the URL-parameter login to the connection.
 */
public class PushUrlResH extends ReqHandlerImp<PushUrlRes, PushUrlRes.PushUrlResRes> {

	private final Client client;

	public PushUrlResH(Client client) {
		super(PushUrlRes.class);
		this.client = client;
	}

	@Override
	protected PushUrlRes.PushUrlResRes getResponse(AbstractWSConn conn, PushUrlRes req) {
		client.getConnection().reConnectCallBack(req);
		return Response.getResponse(PushUrlRes.PushUrlResRes.class, req.getReqCode());
	}
}
