/*
 * Request carrying a new nickname, with a response that returns a User. The class also holds two
 * static helpers. main sends a request three times and prints its code against the response built
 * from it. checkReq scans a compiled package folder and loads each request class together with its
 * expected nested response class.
 */
package melnoVan;

import chat.data.User;
import chat.utils.Utils;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import java.io.File;

public class UpdateNickName extends Request {

    public static class UpdateNickNameRes extends Response {
        public final static String NICK_NAME_IS_NULL = "NICK_NAME_IS_NULL";

        public User user;
    }

    public String nickName;

    /**
     * Standalone entry point that prints to stdout; it is not reached through any request-handling
     * path shown here.
     */
    public static void main(String[] args) throws ClassNotFoundException {
        {
            UpdateNickName req = new UpdateNickName();
            // preSend runs three times before the response is built, so the printed request code
            // is the one left after repeated sends.
            req.preSend();//test for autoIncrease
            req.preSend();//test for autoIncrease
            req.preSend();
            // UpdateNickNameRes declares no factory of its own, so this call goes to the static
            // getResponse(Request) inherited from Response.
            Response res = UpdateNickNameRes.getResponse(req);
            System.out.println("reqCode:" + req.getReqCode() + " res:" + res.getReqCode() + " className:" + res.getClass().getName());
        }


    }

    /**
     * Each non-Res class file in the package folder is turned into a request name and a nested
     * response name, and both are loaded with Class.forName, so the first missing pair aborts the
     * scan.
     */
    public static void checkReq(String packageName) throws ClassNotFoundException {
        // Backslash-separated Windows-style path: package melnoVan maps to
        // <startup>\bin\classes\chatReqs.
        File dir = new File(Utils.getStartUpPath() + "\\bin\\classes\\" + packageName.replaceAll("\\.", "\\\\"));
        // listFiles returns null when the folder does not exist, and the loop then throws
        // NullPointerException.
        for (File file : dir.listFiles()) {
            String name = file.getName();
            // Skips the nested response class files, such as Login$LoginRes.class, so each pair is
            // checked once, from the request side.
            if (name.endsWith("Res.class")) {
                continue;
            }

            // Strips the .class suffix; names without it are used unchanged.
            if (name.endsWith(".class")) {
                name = name.substring(0, name.length() - ".class".length());
            }

            String reqClassName = packageName + "." + name;
            // Example: Login.class yields melnoVan.Login and melnoVan.Login$LoginRes;
            // Class.forName throws ClassNotFoundException if either is missing.
            String resClassName = packageName + "." + name + "$" + name + "Res";

            // Loads the request first, so the exception names the request when both classes are
            // missing.
            Class<?> reqClass = Class.forName(reqClassName);
            System.out.println("reqClass:" + reqClass.getName());
            Class<?> resClass = Class.forName(resClassName);
            System.out.println("resClass:" + resClass.getName());
        }
    }
}
