/*
 * Handles a personal chat the server pushes: the chat is added to the client's chat log, then
 * NotifyManager turns the same request into a notification for the client, and a reply with the
 * request's code is returned.
 */
package s_chatReqHandlers;

import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Response;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import chatClient.client.Client;
import chatClient.client.NotifyManager;

import s_melnoVan.PushPersonalChat;

/**
 * Adds the chat to the friend's log, then tells the client a chat has come.
 */
public class PushPersonalChatH extends ReqHandlerImp<PushPersonalChat, PushPersonalChat.PushPersonalChatRes> {

	private final Client client;

	public PushPersonalChatH(Client client) {
		super(PushPersonalChat.class);
		this.client = client;
	}

	@Override
	protected PushPersonalChat.PushPersonalChatRes getResponse(AbstractWSConn conn, PushPersonalChat req) {
		// The chat is logged before the client is notified, as in the group handler.
		client.getChatLogManager().personalChatRecevied(req);
		client.onReceiveOnLineNotify(NotifyManager.toClient(req));
		return Response.getResponse(PushPersonalChat.PushPersonalChatRes.class, req.getReqCode());
	}
}
