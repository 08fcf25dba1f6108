/*
 * Request asking to form a relation between two user ids, with a type string, a verify message and
 * an int reason. Its response returns the other user and two UserRelation objects, relCome and
 * relGo, alongside six status strings.
 */
package melnoVan;

import chat.data.User;
import chat.data.UserRelation;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class MakeRelationReq extends Request {

	public String userMe;
	public String userAnother;
	public String relType;
	public String verifyMsg;
	/**
	 * A plain int with no constants defined for it here; it is 0 when not set.
	 */
	public int addReason;
	
	public static MakeRelationReqRes getResponse(int reqCode) {
		return Response.getResponse(MakeRelationReqRes.class, reqCode);
	}
	
	public static class MakeRelationReqRes extends Response {

		public final static String USERIDME_NOT_FOUND = "userIdMe_not_found";
		public final static String USERIDANOTHER_IS_NULL = "userIdAnother_is_null";
		public final static String USERIDANOTHER_NOT_FOUND = "userIdAnother_not_found";
		public final static String RELATION_ALREADY_EXIST = "relation_already_exist";
		public final static String UNKOWN_RELATION_TYPE = "unkown_relation_type";
		public final static String CANNT_MAKE_REL_WITH_YOURSELF = "CANNT_MAKE_REL_WITH_YOURSELF";
		
		/**
		 * The three data fields are null until set; only the status strings are fixed.
		 */
		public User userAnother;
		public UserRelation relCome;
		public UserRelation relGo;
	}
}
