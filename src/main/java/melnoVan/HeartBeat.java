/*
 * Request whose constructor calls setExpectResponse(false); its nested response type is empty.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class HeartBeat extends Request {

	public static class HeartBeatRes extends Response { }
	
	public HeartBeat() {
		this.setExpectResponse(false);
	}
}
