/*
 * Request that names an upload type, backed by a response that reports a server port and a file
 * server address plus two status strings.
 */
package melnoVan;

import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class FileUploadReq extends Request {
    /**
     * AVATAR (0) is the only upload type defined here and is also the initial value of uploadType
     * below.
     */
    public static final int AVATAR = 0;

    public static class FileUploadReqRes extends Response {
        public static final String UNKOWN_UPLOAD_TYPE = "UNKOWN_UPLOAD_TYPE";
        public static final String LISTEN_TO_CLIENT_FAILED = "LISTEN_TO_CLIENT_FAILED";

        public static FileUploadReqRes getResponse(int reqCode) {
            return Response.getResponse(FileUploadReqRes.class, reqCode);
        }

        /**
         * An int that stays 0 unless set on the response.
         */
        public int serverPort;
        public String fileServerAddress;
    }

    public int uploadType = AVATAR;
}
