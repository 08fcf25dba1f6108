/*
 * Request naming a user id to look up; its response returns a User and one status string.
 */
package melnoVan;

import chat.data.User;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class PullUserInfo extends Request {

	public String userIdOffer;
	
	public static PullUserInfoRes getResponse(int reqCode) {
		return Response.getResponse(PullUserInfoRes.class, reqCode);
	}
	
	public static class PullUserInfoRes extends Response {
		public final static String USERID_OFFER_IS_NULL = "USERID_OFFER_IS_NULL";

		public User user;
	}
}
