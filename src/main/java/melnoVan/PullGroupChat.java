/*
 * Request for a group's chat since a timestamp. Its response carries a chat list, a 100-item
 * constant and a too-many-data code.
 */
package melnoVan;

import chat.data.GroupChatData;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

public class PullGroupChat extends Request {
	public static final String TAG = "PostGroupChat";

	public String groupId;
	public String userId;
	public long timeStamp;

	public static PullGroupChatRes getResponse(int reqCode) {
		return Response.getResponse(PullGroupChatRes.class, reqCode);
	}

	public static class PullGroupChatRes extends Response {
		public static final int MAX_DATA_NUM = 100;

		public static final String TOO_MANY_DATA = "too_many_data";
		/**
		 * Left null rather than initialised, unlike list fields in sibling responses, so check
		 * before iterating.
		 */
		public ArrayList<GroupChatData> chatDatas;
	}
}
