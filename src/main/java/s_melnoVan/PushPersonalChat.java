package s_melnoVan;

import chat.data.PersonalChatData;
import chat.webSocketObject.Response;

/**
 * A chat from a friend, with its id and receive time set by the server.
 */
public class PushPersonalChat extends ServerNotify {

	public PersonalChatData chatData;

	public static class PushPersonalChatRes extends Response { }
}
