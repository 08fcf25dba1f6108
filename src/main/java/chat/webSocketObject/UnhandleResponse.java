/*
 * Error reply for requests that could not be handled or messages that were refused, and also a
 * failure built locally. Remote ones keep serverMsg at RESPONSE_EXP_OK and put the detail in
 * unHandlerMessage. Local ones set fromLocal and put the message in serverMsg instead.
 */
package chat.webSocketObject;

public class UnhandleResponse extends Response {

    private String unHandlerMessage;

    private boolean fromLocal =false;

    public UnhandleResponse() {
        serverMsg=RESPONSE_EXP_OK;
    }

    public UnhandleResponse setData(String message){
        this.unHandlerMessage=message;
        return this;
    }

    public String getData() {
        return unHandlerMessage;
    }

    @Override
    public String toString(){
        return "UnhandleResponse:"+ unHandlerMessage;
    }

    /**
     * serverMsg is overwritten, so responseOk is false unless the message equals RESPONSE_OK.
     */
    public static UnhandleResponse unHandleLocal(String message){
        UnhandleResponse unhandleResponse=new UnhandleResponse();
        unhandleResponse.fromLocal=true;
        unhandleResponse.serverMsg=message;
        return unhandleResponse;
    }

    public boolean genByLocal(){
        return fromLocal;
    }

    public static Response unHandle(String message){
        UnhandleResponse unhandleResponse=new UnhandleResponse();
        return unhandleResponse.setData(message);
    }

    /**
     * The text has the form "A server inner exception appear[msg | type]". With a null req the
     * reqCode stays 0.
     */
    public static Response unHandle(Request req,Exception e) {

        UnhandleResponse res =new UnhandleResponse();

        String eMsg=e.getMessage();
        String eType=e.getClass().getName();

        res.setData("A server inner exception appear["
                +eMsg+" | "
                +eType+"]");

        if (req!=null){
            res.setReqCode(req);
        }

        return res;
    }
}
