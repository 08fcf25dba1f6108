/*
 * Request for a user's relations with a flag and a country string. Its response holds two relation
 * lists, a list of user-id strings and a list of User objects.
 */
package melnoVan;

import chat.data.User;
import chat.data.UserRelation;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

public class PullFriends extends Request {
	/**
	 * A static int constant of 25, shared by all instances.
	 */
	public final static int recThreshold = 25;
	
	public String userId;
	public boolean pullRecFriend;
	public String country;

	public static class PullFriendsRes extends Response {
		/**
		 * All four lists start empty, never null, so readers can iterate them without a null
		 * check.
		 */
		public ArrayList<UserRelation> sendingRelations = new ArrayList<>();
		public ArrayList<UserRelation> sendedRelations = new ArrayList<>();
		/**
		 * Holds plain user-id strings, while userUsed holds full User objects.
		 */
		public ArrayList<String> recUsers = new ArrayList<>();
		public ArrayList<User> userUsed = new ArrayList<>();
		public static PullFriendsRes getResponse(int reqCode) {
			return Response.getResponse(PullFriendsRes.class, reqCode);
		}
	}
}
