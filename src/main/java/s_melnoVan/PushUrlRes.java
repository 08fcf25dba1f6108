package s_melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

/**
 * The result of the login a connection asked for with its URL parameter.
 */
public class PushUrlRes extends Request {

	public boolean loginOk;
	public String userName;
	public String passWord;

	public static class PushUrlResRes extends Response { }
}
