/*
 * Request that posts a GroupChatData. Two getResponse overloads both build the nested response,
 * which carries its own chatData and three status strings.
 */
package melnoVan;

import chat.data.GroupChatData;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class PostGroupChat extends Request {
	public static final String TAG = "PostGroupChat";

	public GroupChatData chatData;
	
	/**
	 * Convenience overload that reads the code from the request and defers to the int version, so
	 * both return the same response type. A null request throws NullPointerException.
	 */
	public static PostGroupChatRes getResponse(Request request) {
		return getResponse(request.getReqCode());
	}

	public static PostGroupChatRes getResponse(int reqCode){
		return Response.getResponse(PostGroupChatRes.class, reqCode);
	}

	public static class PostGroupChatRes extends Response {
		public static final String USERID_NOT_EXIST = "userId_not_exist";
		public static final String GROUPID_NOT_EXIST = "groupId_not_exist";
		public static final String USER_NOT_IN_GROUP = "user_not_in_group";

		/**
		 * Separate from the request's chatData field; the two are not linked by anything in this
		 * class.
		 */
		public GroupChatData chatData;
	}
}
