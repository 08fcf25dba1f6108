/*
 * Request for personal chat between two user ids since a timestamp. Its response carries the chat
 * list, a 100-item constant and three status strings.
 */
package melnoVan;

import chat.data.PersonalChatData;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.util.ArrayList;

public class PullPersonalChat extends Request {
	public static final String TAG = "PullPersonalChat";

	public String userIdMe;
	public String userIdAnother;
	public long timeStamp;

	public static PullPersonalChatRes getResponse(int reqCode) {
		return Response.getResponse(PullPersonalChatRes.class, reqCode);
	}
	
	public static class PullPersonalChatRes extends Response {
		public static final String USERIDME_NOT_EXIST = "userIdMe_not_exist";
		public static final String USERIDANOTHER_NOT_EXIST = "userIdAnother_not_exist";
		/**
		 * The constant is 100, matching the group chat response's own separate constant.
		 */
		public static final int MAX_DATA_NUM = 100;
		public static final String TOO_MANY_DATA = "too_many_data";
		
		/**
		 * Null until set, so check it before iterating.
		 */
		public ArrayList<PersonalChatData> chatDatas;
	}
}
