/*
 * Request carrying an exception flag and a client message; its nested response type is empty.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class ServerExceptionReq extends Request {

	public boolean happenException;

	public String clientMsg;

	/**
	 * This factory is named genResponse, unlike getResponse on the other requests, so callers must
	 * use this name.
	 */
	public static ServerExceptionReqRes genResponse(int reqCode) {
        return Response.getResponse(ServerExceptionReqRes.class, reqCode);
	}

	public static class ServerExceptionReqRes extends Response {
    }
}
