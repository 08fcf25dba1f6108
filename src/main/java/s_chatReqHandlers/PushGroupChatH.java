/*
 * Handles a group chat the server pushes: the chat goes into the client's chat log, NotifyManager
 * turns the same request into a notification for the client, and a reply with the request's code
 * is returned.
 */
package s_chatReqHandlers;

import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Response;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import chatClient.client.Client;
import chatClient.client.NotifyManager;

import s_melnoVan.PushGroupChat;

/**
 * Adds the chat to its group's log, then tells the client a chat has come.
 */
public class PushGroupChatH extends ReqHandlerImp<PushGroupChat, PushGroupChat.PushGroupChatRes> {

	private final Client client;

	public PushGroupChatH(Client client) {
		super(PushGroupChat.class);
		this.client = client;
	}

	@Override
	protected PushGroupChat.PushGroupChatRes getResponse(AbstractWSConn conn, PushGroupChat req) {
		client.getChatLogManager().groupChatRecevied(req);
		client.onReceiveOnLineNotify(NotifyManager.toClient(req));
		// The reply is tied to the push by its request code.
		return Response.getResponse(PushGroupChat.PushGroupChatRes.class, req.getReqCode());
	}
}
