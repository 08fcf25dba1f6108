/*
 * Request that answers a pending relation with one of four int codes; its response adds two status
 * strings.
 */
package melnoVan;

import chat.data.UserRelation;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class MakeRelationAck extends Request {

	public final static int UNHANDLE = -1;
	public final static int AGREE = 0;
	public final static int REFUSE = 1;
	public final static int IGNORE = 2;
	
	/**
	 * Instantiated eagerly so the relation's fields can be filled without a null check.
	 */
	public UserRelation.Relation ackRel = new UserRelation.Relation();
	/**
	 * Holds one of the four codes above; it starts as AGREE, so an ack sent without setting it
	 * agrees.
	 */
	public int ackRes = AGREE;
	
	
	public static MakeRelationAckRes getResponse(int reqCode) {
		return Response.getResponse(MakeRelationAckRes.class, reqCode);
	}
	
	public static class MakeRelationAckRes extends Response {

		public final static String REL_NOT_FOUND = "relation_not_found";
		public final static String REL_ACK_ALREADY = "relation_ack_already";
		
	}
}
