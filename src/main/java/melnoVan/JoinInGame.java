/*
 * Request listing game package names with a user id and a country string. Its response returns a
 * list of JoinRes records, each bundling a group, an already-in-group flag, game info and a
 * package name.
 */
package melnoVan;

import chat.data.GameInfo;
import chat.data.Group;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

public class JoinInGame extends Request {
	/**
	 * Starts as an empty list rather than null, so names can be appended without a null check.
	 */
	public ArrayList<String> gamePackageNames = new ArrayList<>();
	public String userId;
	public String whichCountryToJoin;

	public static JoinInGameRes getResponse(int reqCode){
		return Response.getResponse(JoinInGameRes.class, reqCode);
	}

	public static class JoinInGameRes extends Response {
		public final static String COUNTRY_IS_NULL = "COUNTRY_IS_NULL";
		public final static String COUNTRY_IS_INVALID = "COUNTRY_IS_INVALID";

		public static class JoinRes {
			public Group group;
			public boolean alreadyInGroup;
			public GameInfo gameInfo;
			public String gamePackageName;

		}

		/**
		 * Also created empty, so code reading it gets an empty list when no results were added.
		 */
		public ArrayList<JoinRes> joinResults = new ArrayList<>();
	}
}
