/*
 * Deprecated request type with an empty nested response, whose getResponse passes its own class
 * and the request code to Response.getResponse.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

@Deprecated
public class AvatarUploadOk extends Request {

    public static class AvatarUploadOkRes extends Response {
        public static AvatarUploadOkRes getResponse(int reqCode) {
            return Response.getResponse(AvatarUploadOkRes.class, reqCode);
        }
    }
}
