/*
 * Deprecated request with no fields; its nested response carries a URL string and builds itself
 * from a request code.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

@Deprecated
public class PullAvatarPutUrl extends Request {
	
	
	public static class PullAvatarPutUrlRes extends Response {

		public String urlForPostAvatar;
		
		public static PullAvatarPutUrlRes getResponse(int reqCode) {
			return Response.getResponse(PullAvatarPutUrlRes.class, reqCode);
		}

	}
}
