/*
 * Registration request that carries a User and an auto-register flag. Its response returns a User
 * and five status strings.
 */
package melnoVan;

import chat.data.User;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

public class Registe extends Request {
    public static final String TAG = "Registe";

    /**
     * Created eagerly so registration fields can be set directly.
     */
    public User user = new User();
    /**
     * Starts false, so a request is not auto-registration unless set.
     */
    public boolean autoRegiste = false;

    public static RegisteRes getResponse(int reqCode) {
        return Response.getResponse(RegisteRes.class, reqCode);
    }

    public static class RegisteRes extends Response {
        /**
         * These values differ in case and wording from the constant names; compare against the
         * constants.
         */
        public final static String NICKNAME_CANNOT_NULL = "nickName_can_not_be_null";
        public final static String USERNAME_EXIST = "UserName_Exist";
        public final static String INVALID_PASSWORD = "invalid_Password";
        public final static String USER_CANNOT_NULL = "user_cannot_null";
        public final static String COUNTRY_CANNOT_NULL = "country_cannot_null";

        public User user;
    }
}
