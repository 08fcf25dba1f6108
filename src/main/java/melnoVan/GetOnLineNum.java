/*
 * Request with no fields of its own; its response carries an int count and an IP string, built
 * from a request code.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class GetOnLineNum extends Request {
	
	public static GetOnLineNumRes getResponse(int reqCode) {
		return Response.getResponse(GetOnLineNumRes.class, reqCode);
	}
	
	public static class GetOnLineNumRes extends Response {
		public int num;
		public String ip;
	}
}
