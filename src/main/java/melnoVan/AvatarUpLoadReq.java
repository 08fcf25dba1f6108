/*
 * Request type whose nested response carries an avatar file name and a FILE_NOT_FOUND status
 * string.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class AvatarUpLoadReq extends Request {
    public static class AvatarUpLoadReqRes extends Response {
        public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";

        /**
         * Passes this response class and the caller's request code to Response.getResponse.
         */
        public static AvatarUpLoadReqRes getResponse(int reqCode) {
            return Response.getResponse(AvatarUpLoadReqRes.class, reqCode);
        }

        public String avatarFileName;
    }
}
