/*
 * Deprecated request for a user's history, capped by an item count. Its response holds a behavior
 * list and three codes for invalid counts.
 */
package melnoVan;

import chat.data.UserBehavior;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

@Deprecated
public class PullUserHistory extends Request {
	

	public String userId;
	/**
	 * Starts at 5; the response defines separate codes for zero, negative and too-big counts.
	 */
	public int  maxItemCount = 5;
	
	public static PullUserHistoryRes getResponse(int reqCode) {
		return Response.getResponse(PullUserHistoryRes.class, reqCode);
	}
	
	public static class PullUserHistoryRes extends Response {
		public static final String MAX_ITEM_COUNT_IS_ZERO = "MAX_ITEM_COUNT_IS_ZERO";
		public static final String MAX_ITEM_COUNT_IS_TOO_BIG = "MAX_ITEM_COUNT_IS_TOO_BIG";
		public static final String MAX_ITEM_COUNT_IS_NEGATIVE = "MAX_ITEM_COUNT_IS_NEGATIVE";

		/**
		 * Starts empty rather than null.
		 */
		public ArrayList<UserBehavior> history = new ArrayList<UserBehavior>();
	}
}
