/*
 * Base reply that carries the reqCode of the request it answers, a status string in serverMsg, and
 * timestamps that measure how long the server held it. getResponse builds the subclass named after
 * the request, and beforeSend marks the send time that getLogicDelay uses.
 */
package chat.webSocketObject;

public class Response {

    public static final String RESPONSE_OK="response_ok";
    public static final String RESPONSE_FAILED="response_failed";
    public static final String RESPONSE_EXP_OK="response_exception_ok";
    public static final String GAME_NOT_EXSIT="game_not_exist";
    public static final String USERID_IS_NULL="userId_is_null";
    public static final String INVALID_USERID="invalid_userId";
    public static final String INVALID_COUNTRY="invalid_country_name";
    public static final String INVALID_GROUPID="invalid_groupId";
    public static final String USERID_NOT_EXIST="userId_not_exist";

    public static final String PC="pc";
    public static final String MOBILE="mobile";

    /**
     * Defaults to success, which responseOk checks by string equality.
     */
    public String serverMsg=RESPONSE_OK;
    private int reqCode;

    public static Response getResponse(Request req){

        Response response=null;

        if (req!=null){
            Class<? extends Request> reqClass=req.getClass();
            // Expects a nested class of the request named after it plus Res; for example, request
            // a.Login looks up a.Login$LoginRes. If it is missing, the stack trace is printed and
            // null is returned.
            String resClassName=reqClass.getName()+"$"+reqClass.getSimpleName()+"Res";
            Class<? extends Response> resClass= null;
            try {
                resClass = (Class<? extends Response>) Class.forName(resClassName);
                response=getResponse(resClass,req.getReqCode());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    public static <T extends Response> T getResponse(Class<T> resClass,int reqCode){

        try {
            // Needs an accessible no-arg constructor. Any failure is printed and gives null.
            T res=resClass.newInstance();
            ((Response)res).reqCode=reqCode;
            res.constructTimeStamp=System.currentTimeMillis();
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Set only by getResponse. With the public constructors it stays 0, so getLogicDelay measures
     * from time zero.
     */
    public long constructTimeStamp;

    public Response() {

    }
    public Response(int reqCode) {
        this.reqCode=reqCode;
    }

    private long sendTimeStamp;

    public void beforeSend(){
        sendTimeStamp=System.currentTimeMillis();
    }
    /**
     * For example, a response built at 1000 and sent at 1030 gives 30 ms.
     */
    public long getLogicDelay(){
        return sendTimeStamp-constructTimeStamp;
    }

    public boolean responseOk() {
        return RESPONSE_OK.equals(serverMsg);
    }

    public void setReqCode(Request request) {
        reqCode=request.getReqCode();
    }

    public int getReqCode() {
        return reqCode;
    }
    @Override
    public String toString() {
        return this.getClass().getSimpleName()+"["+reqCode+"]";
    }



}
