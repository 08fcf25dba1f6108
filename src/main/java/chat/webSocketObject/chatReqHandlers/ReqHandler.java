/*
 * Declares one method that builds a Response for a Request arriving on a connection.
 */
package chat.webSocketObject.chatReqHandlers;

import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public interface ReqHandler {

	public Response genResponse(final AbstractWSConn conn, final Request req);// must return a Response

}
