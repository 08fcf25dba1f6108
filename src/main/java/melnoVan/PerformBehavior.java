/*
 * Deprecated request that carries a UserBehavior and a long elapsed time. Its response adds only
 * two status strings for a null behavior and a null behavior type.
 */
package melnoVan;

import chat.data.UserBehavior;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

@Deprecated 
public class PerformBehavior extends Request {

	public UserBehavior userBehavior;
	/**
	 * A long that is 0 when not set.
	 */
	public long elapseTimeFromHappen;
	
	public static PerformBehaviorRes  getResponse(int reqCode) {
		return Response.getResponse(PerformBehaviorRes.class, reqCode);
	}
	
	public static class PerformBehaviorRes extends Response {

		public final static String USERBEHAVIOR_IS_NULL = "USERBEHAVIOR_IS_NULL";
		public final static String BEHAVIOR_TYPE_IS_NULL = "BEHAVIOR_TYPE_IS_NULL";
		
	}
}
