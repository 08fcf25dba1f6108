/*
 * Login request carrying a User. Its response carries a notification list and the user, and it
 * tightens the success check so a response with no user never counts as OK.
 */
package melnoVan;

import chat.data.Notification;
import chat.data.User;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

public class Login extends Request {
	
	public User user = new User();
	
	public static LoginRes getResponse(int reqCode) {
		return Response.getResponse(LoginRes.class, reqCode);
	}
	
	public static class LoginRes extends Response {
		
		public final static String FACEBOOK_ID_ERROR = "facebook_id_error";
		public final static String USERNAME_NOT_EXIST = "userName_not_exist";
		public final static String PASSWORD_OR_USERNAME_ERROR = "password_or_username_error";
		public final static String UNKOWN_LOGIN_WAY = "unkown_login_way";


		/**
		 * Starts empty, never null by default, so it can be iterated even when nothing was added.
		 */
		public ArrayList<Notification> notifications = new ArrayList<>();
		/**
		 * Starts null; responseOk below treats a null user as failure.
		 */
		public User user = null;

		/**
		 * True only when the base check passes and a user is attached. For example, a response
		 * whose base status is OK but whose user is still null returns false.
		 */
		public boolean responseOk() {
			return super.responseOk() && user != null;
		}
	}
}
