/*
 * Request carrying a user id; its response returns three lists, of groups, game infos and further
 * GameInfo entries.
 */
package melnoVan;

import chat.data.GameInfo;
import chat.data.Group;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

public class PullGroups extends Request {
	
	public String userId;

	public static class PullGroupsRes extends Response {

		/**
		 * The three lists start empty, so a response with nothing added still iterates safely.
		 */
		public ArrayList<Group> groups = new ArrayList<Group>();
		public ArrayList<GameInfo> gameInfos = new ArrayList<GameInfo>();
		public ArrayList<GameInfo> recGames = new ArrayList<GameInfo>();
		
		public static PullGroupsRes getResponse(int reqCode) {
			return Response.getResponse(PullGroupsRes.class, reqCode);
		}
	}

}
