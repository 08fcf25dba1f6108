/*
 * Request with no fields whose response reports an int version code and a version name string.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class PullServerVersion extends Request {
	
	
	public static PullServerVersionRes getResponse(int reqCode) {
		return Response.getResponse(PullServerVersionRes.class, reqCode);
	}
	
	public static class PullServerVersionRes extends Response {
		public int serverVersionCode;
		public String serverVersionName;
	}
}
