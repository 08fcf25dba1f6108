/*
 * Logout request that carries a User object; its response type only adds two status strings.
 */
package melnoVan;

import chat.data.User;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class LogOut extends Request {
	public static final String TAG = "LogOut";

	/**
	 * Created eagerly so callers can set user fields right away.
	 */
	public User user = new User();
	
	public static LogOutRes getResponse(int reqCode) {
		return Response.getResponse(LogOutRes.class, reqCode);
	}
	
	public static class LogOutRes extends Response {
		
		/**
		 * These values are lower-case strings that differ from the constant names; match on the
		 * constants.
		 */
		public final static String INVALID_USERID = "invalid_userid";
		public final static String USER_NOT_EXIST = "user_not_exsit";
	}
}
