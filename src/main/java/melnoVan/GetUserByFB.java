/*
 * Request that looks up a user by Facebook id. Its response returns a User object or one of two
 * status strings.
 */
package melnoVan;

import chat.data.User;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class GetUserByFB extends Request {

	/**
	 * A long field, so it is 0 when not set; the response defines a code named for the zero case.
	 */
	public long facebookId;
	
	public static GetUserByFBRes getResponse(int reqCode) {
		return Response.getResponse(GetUserByFBRes.class, reqCode);
	}
	
	public static class GetUserByFBRes extends Response {
		public static final String UNBOUND_FACEBOOKID = "UNBOUND_FACEBOOKID";
		public static final String FACEBOOK_IS_ZERO = "FACEBOOK_IS_ZERO";
		
		public User user;
	}
}
