/*
 * Request that carries a User whose fields are to be updated. Its response adds six status strings
 * for null or zero inputs.
 */
package melnoVan;

import chat.data.User;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class UpdateUserInfo extends Request {
	public static final String TAG = "UpdateUserInfo";

	/**
	 * Null until set; the response defines a code for that case.
	 */
	public User userToBeUpdate;
	
	public static UpdateUserInfoRes getResponse(int reqCode) {
		return Response.getResponse(UpdateUserInfoRes.class, reqCode);
	}
	
	public static class UpdateUserInfoRes extends Response {
		
		public final static String NICKNAME_IS_NULL = "NICKNAME_IS_NULL";
		public final static String EMAIL_IS_NULL = "EMAIL_IS_NULL";
		public final static String AVATAR_URL_IS_NULL = "AVATAR_URL_IS_NULL";
		/**
		 * Declared with static final rather than final static like its neighbours; the effect is
		 * the same.
		 */
		public static final String FACEBOOK_IS_ZERO = "FACEBOOK_IS_ZERO";
		public final static String USERTOBEUPDATE_IS_NULL = "userToBeUpdate_is_null";
		public final static String PASSWORD_IS_NULL = "PASSWORD_IS_NULL";
		
	}
}
