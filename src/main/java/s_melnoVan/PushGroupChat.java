package s_melnoVan;

import chat.data.GroupChatData;
import chat.webSocketObject.Response;

/**
 * A chat posted to a group the user is in, with its id and receive time set by the server.
 */
public class PushGroupChat extends ServerNotify {

	public GroupChatData chatData;

	public static class PushGroupChatRes extends Response { }
}
