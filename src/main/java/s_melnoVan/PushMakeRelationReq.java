package s_melnoVan;

import chat.data.User;
import chat.data.UserRelation;
import chat.webSocketObject.Response;

/**
 * Another user asks to be a friend. userRelToAck is the relation as the requester sees it.
 */
public class PushMakeRelationReq extends ServerNotify {

	public User reqSender;
	public UserRelation.Relation userRelToAck;

	public static class PushMakeRelationReqRes extends Response { }
}
