/*
 * Handles a friend request the server pushes: the whole request goes to the client's notify-handle
 * manager, and a reply with the request's code is returned.
 */
package s_chatReqHandlers;

import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Response;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import chatClient.client.Client;

import s_melnoVan.PushMakeRelationReq;

/**
 * Keeps the friend request as a notification; NotifyManager hands it on to the client.
 */
public class PushMakeRelationReqH extends ReqHandlerImp<PushMakeRelationReq, PushMakeRelationReq.PushMakeRelationReqRes> {

	private final Client client;

	public PushMakeRelationReqH(Client client) {
		super(PushMakeRelationReq.class);
		this.client = client;
	}

	@Override
	protected PushMakeRelationReq.PushMakeRelationReqRes getResponse(AbstractWSConn conn, PushMakeRelationReq req) {
		// The handler reads neither reqSender nor userRelToAck itself; the manager gets the whole
		// request.
		client.getNotifyHandleManager().newNotifyReceived(req);
		return Response.getResponse(PushMakeRelationReq.PushMakeRelationReqRes.class, req.getReqCode());
	}
}
