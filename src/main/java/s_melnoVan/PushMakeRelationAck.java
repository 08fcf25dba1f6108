package s_melnoVan;

import chat.data.User;
import chat.data.UserRelation;
import chat.webSocketObject.Response;

/**
 * The user asked has answered a friend request. userRelAcked is the relation as the receiver of
 * this push sees it.
 */
public class PushMakeRelationAck extends ServerNotify {

	public User ackSender;
	public UserRelation.Relation userRelAcked;

	public static class PushMakeRelationAckRes extends Response { }
}
