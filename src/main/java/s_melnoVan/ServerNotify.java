package s_melnoVan;

import chat.webSocketObject.Request;

/**
 * A request the server pushes to a client. NotifyManager keeps these as notifications.
 */
public abstract class ServerNotify extends Request {
}
