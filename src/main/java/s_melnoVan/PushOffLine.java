package s_melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

/**
 * The same user has logged in on another connection; this one is put off line.
 */
public class PushOffLine extends Request {

	public static class PushOffLineRes extends Response { }
}
