/*
 * Request carrying a group id and a user id. Its response has two status strings and a flag for
 * whether a group–user relation was found.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class ExitGameDiscuss extends Request {

	public String groupForeinId;
	public String userId;
	
	public static ExitGameDiscussRes getResponse(int reqCode) {
		return Response.getResponse(ExitGameDiscussRes.class, reqCode);
	}
	
	public static class ExitGameDiscussRes extends Response {
		/**
		 * These two values are lower-case and differ from the constant names, so compare against
		 * the constants rather than the spelled names.
		 */
		public static final String GROUP_NOT_EXSIT = "group_not_exist";
		public static final String GAME_NOT_EXSIT = "game_not_exist";
		public boolean groupUserRelationFound;
	}
}
