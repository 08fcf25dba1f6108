/*
 * Request that posts a PersonalChatData. Its response holds its own PersonalChatData plus three
 * status strings for sender, receiver and friend-relation lookups.
 */
package melnoVan;

import chat.data.PersonalChatData;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class PostPersonalChat extends Request {
	public static final String TAG = "PostGroupChat";

	public PersonalChatData chatData;
		
	public static PostPersonalChatRes getResponse(int reqCode) {
		return Response.getResponse(PostPersonalChatRes.class, reqCode);
	}
	
	public static class PostPersonalChatRes extends Response {
		public static final String SENDID_NOT_EXIST = "sendId_not_exist";
		public static final String REVID_NOT_EXIST = "revId_not_exist";
		public static final String FRIEND_REL_NOT_EXIST = "friend_rel_not_exist";
		
		/**
		 * A field of the response, separate from the request's chatData.
		 */
		public PersonalChatData chatData;
	}
}
