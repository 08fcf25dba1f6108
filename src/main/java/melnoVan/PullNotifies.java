/*
 * Request for notifications by user id and a since-time; the response holds the resulting list.
 */
package melnoVan;

import chat.data.Notification;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

public class PullNotifies extends Request {
	
	public String userId;
	public long sinceWhen;

	public static PullNotifiesRes getResponse(int reqCode) {
		return Response.getResponse(PullNotifiesRes.class, reqCode);
	}
	
	public static class PullNotifiesRes extends Response {
		/**
		 * Starts empty rather than null.
		 */
		public ArrayList<Notification> notifications = new ArrayList<Notification>();
	}
}
