/*
 * Request naming a friend by user id. A static factory on the outer class builds the nested
 * response type, which defines six status strings.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class DeleteFriend extends Request {

	public String friendUserId;
	
	/**
	 * This factory sits on the request class, not on the nested response as in some sibling types,
	 * and returns a DeleteFriendRes for the given code.
	 */
	public static DeleteFriendRes getResponse(int reqCode) {
		return Response.getResponse(DeleteFriendRes.class, reqCode);
	}
	
	public static class DeleteFriendRes extends Response {
		
		/**
		 * The response declares only these string constants and no data fields of its own.
		 */
		public static final String FRIEND_USERID_IS_NULL = "FRIEND_USERID_IS_NULL";
		public static final String RELATION_DELETED_ALREADY = "RELATION_DELETED_ALREADY";
		public static final String COM_RELATION_NOT_EXSIT = "COM_RELATION_NOT_EXSIT";
		public static final String GO_RELATION_NOT_EXSIT = "GO_RELATION_NOT_EXSIT";
		public static final String RELATION_IS_MAKING = "RELATION_IS_MAKING";
		public static final String FRIEND_USERID_NOT_EXIST = "FRIEND_USERID_NOT_EXIST";

	}
}
