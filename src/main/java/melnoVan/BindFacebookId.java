/*
 * Request that carries a Facebook id to bind. The nested response holds an id, a user id and three
 * status strings.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class BindFacebookId extends Request {

	public long facebookId;

	public static class BindFacebookIdRes extends Response {

		public final static String FBID_USED_BY_OTHER = "FBID_USED_BY_OTHER";
		public final static String INVALID_FACEBOOK_ID = "INVALID_FACEBOOK_ID";  
		public final static String FBID_ALREADY_EXIST = "FBID_ALREADY_EXIST";  
		
		public long fbId;
		public String userId;
		/**
		 * Takes the request itself, not an int, and reads the code through getReqCode, so a null
		 * req throws NullPointerException.
		 */
		public static BindFacebookIdRes getResponse(BindFacebookId req) {
			return Response.getResponse(BindFacebookIdRes.class, req.getReqCode());
		}
	}
}
