package s_chatReqHandlers;

import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Response;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import chatClient.client.Client;

import s_melnoVan.PushMakeRelationAck;

/**
 * Keeps the answer to a friend request as a notification; NotifyManager hands it on to the client.
 */
public class PushMakeRelationAckH extends ReqHandlerImp<PushMakeRelationAck, PushMakeRelationAck.PushMakeRelationAckRes> {

	private final Client client;

	public PushMakeRelationAckH(Client client) {
		super(PushMakeRelationAck.class);
		this.client = client;
	}

	@Override
	protected PushMakeRelationAck.PushMakeRelationAckRes getResponse(AbstractWSConn conn, PushMakeRelationAck req) {
		client.getNotifyHandleManager().newNotifyReceived(req);
		return Response.getResponse(PushMakeRelationAck.PushMakeRelationAckRes.class, req.getReqCode());
	}
}
