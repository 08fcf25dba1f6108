/*
 * Pairs requests and responses over WebSocket connections. send gives a request a code, serializes
 * it, and keeps it pending until a response with the same code arrives. onReceive deserializes
 * each message. A response completes its matching pending request. An incoming request gets a
 * response from a handler cached per request class, which is sent back. The role decides logging,
 * rate limiting and whether unknown text is echoed, and the protected hooks let subclasses act
 * around each step.
 */
package chat.webSocketObject;

import chat.utils.Log;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.chatReqHandlers.ReqHandler;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import java.nio.channels.NotYetConnectedException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public abstract class ReqResManager {

    public static final String TAG="ReqResManager";

    public enum ManagerRole{
        CLIENT,
        CLIENT_AT_SERVER,
        SERVER,
    }

    /**
     * Handler per request class, filled lazily by getHandler on the receiving path.
     */
    private HashMap<Class<? extends Request>, ReqHandler> handlers =new HashMap<>();

    // sent from the caller's thread, answered on the socket's: a set safe for both
    private ConcurrentSkipListSet<Request> requests=new ConcurrentSkipListSet<>(new Comparator<Request>() {
        @Override
        public int compare(Request o1, Request o2) {
            // Ordering and equality use reqCode alone, so two requests with the same code count as
            // one entry.
            return o1.getReqCode()-o2.getReqCode();
        }
    });

    private final ManagerRole role;

    public ReqResManager(ManagerRole role) {
        this.role = role;
    }

    public void send(AbstractWSConn conn, Request request) {

        // Must come first: preSend assigns the new reqCode that the set orders on.
        request.preSend();

        // add fails only when a pending request already holds this code. In that case failure is
        // reported through postSend and nothing is sent.
        if (requests.add(request)){
            try{
                send(conn, SerialUtils.serial.toString(request));
                // conn is set only after sending returns without throwing.
                request.conn=conn;
            }catch (NotYetConnectedException e){
                request.postSend(false,e);
                exceptionCatched(e);
                requests.remove(request);
                return;
            }
            request.postSend(true,null);
            // One-way requests leave the set at once, since no response will match them.
            if (!request.isExpectResponse()){
                requests.remove(request);
            }
        }else {
            request.postSend(false,new RuntimeException("exsit reqCode:"+request.getReqCode()));
        }
    }

    protected void exceptionCatched(Exception e) {

    }

    public void send(AbstractWSConn conn, String data) {

        if (role== ManagerRole.CLIENT){
            Log.d(TAG,data+" is being sending.");
        }

        conn.sendText(data);
    }

    public void onReceive(AbstractWSConn conn,String message){

        // Rate limiting applies only in the SERVER role, and connections marked as from another
        // server are exempt.
        if (role== ManagerRole.SERVER){

            boolean tooFast=conn.newMsgArrived();

            if (tooFast && !conn.fromAnotherServer()){
                try {
                    // The refusal carries reqCode 0, and the message itself is dropped without
                    // being parsed. Any failure while sending the refusal is swallowed.
                    Response res=UnhandleResponse.unHandle("too fast");
                    conn.sendText(SerialUtils.serial.toString(res));
                    return;
                }catch (Exception e){
                    return;
                }
            }
        }

        // toObject yields null on a parse failure, which routes the text to the unknown-message
        // branch.
        Object obj=SerialUtils.serial.toObject(message);//解析

        if (obj!=null){//反序列化正确

            if (obj instanceof Response){//是请求的响应
                Response res=(Response)obj;
                Request reqMatched=null;
                //匹配相应的请求，并调用其回调方法
                beforeResponseHandle(res);

                // Scans in reqCode order. The first request whose isMatch accepts the response
                // takes it, and an UnhandleResponse goes to onErrorResponse instead of onResponse.
                for (Request req:requests){

                    if (!req.isMatch(res)){
                        continue;
                    }

                    if (res instanceof UnhandleResponse){
                        req.onErrorResponse((UnhandleResponse) res);
                    }else {
                        req.onResponse(res);//调用回调方法
                    }

                    reqMatched=req;
                    break;
                }

                if (reqMatched==null){//响应匹配不到请求，特殊处理
                    Log.e(TAG,"unmatched Response:"+res.toString());
                }else {
                    // Removal means a repeated response with the same code finds nothing.
                    requests.remove(reqMatched);//响应合法，排除请求
                }

                // Also runs for unmatched responses, with null as the request.
                afterResponseHandle(res,reqMatched);
            }
            if (obj instanceof Request){//是请求
                Request request=(Request)obj;

                beforeRequestHandle(request);

                // Never throws: handler failures come back as an UnhandleResponse.
                Response res=genResponse(conn,request);//生成相应响应


                afterRequestHandle(request,res);

                if (request.isExpectResponse()){//如果需要生成响应
                    if (res!=null){
                        // Stamps the send time, which the requester subtracts when it computes the
                        // network delay.
                        res.beforeSend();
                        send(conn,SerialUtils.serial.toString(res));//发送响应
                    }else {
                        Log.e(TAG,"Response not generated after handle request:"+request.toString());
                    }

                }
            }
        }else {//未知的消息
            // In the SERVER role this exact text is sent back to the peer.
            String response="unknow msg recived:"+message+" serverVersionName:1 serverVersionCode:1";
            Log.e(TAG,response);
            //发送
            if (role==ManagerRole.SERVER){
                conn.sendText(response);
            }

        }
    }

    protected void beforeRequestHandle(Request request) {

    }

    protected void afterRequestHandle(Request request, Response res) {

    }

    protected void beforeResponseHandle(Response res) {

    }

    protected void afterResponseHandle(Response res, Request request) {

    }

    /**
     * Any exception from the lookup or the handler, including a missing handler class, is printed
     * and becomes an UnhandleResponse with the request's code, so the sender's pending request
     * ends with an error.
     */
    private Response genResponse(AbstractWSConn conn, Request request){
        Response res;
        try{
            res=getHandler(request.getClass()).genResponse(conn,request);
        }catch (Exception e){
            e.printStackTrace();
            res=UnhandleResponse.unHandle(request,e);
        }
        return res;
    }

    /**
     * Resolves the handler class through ReqHandlerImp.getHandler and lets the subclass build the
     * instance. The instance is cached and reused on later hits.
     */
    private ReqHandler getHandler(Class<? extends Request> reqClass)throws ClassNotFoundException{

        ReqHandler handler=handlers.get(reqClass);
        if (handler==null){
            handler=createHandler(ReqHandlerImp.getHandler(reqClass));
            handlers.put(reqClass,handler);
        }
        return handler;
    }

    protected abstract ReqHandler createHandler(Class<? extends ReqHandler> handlerClass);

    /**
     * Fails every pending request with a local UnhandleResponse that carries e's message, then
     * empties the set. e must not be null.
     */
    public void clearAllRequest(RuntimeException e) {
        Log.d("Client_","clearAllRequest____"+e.getMessage());
        for (Request request:requests){
            request.onErrorResponse(UnhandleResponse.unHandleLocal(e.getMessage()));
        }

        requests.clear();
    }
}
