/*
 * Base for messages sent through ReqResManager. It tracks a process-wide reqCode, timing and an
 * optional response callback. preSend draws a new code, postSend stamps the send time and reports
 * failures, and onResponse stamps the receive time, logs the network delay and runs the callback
 * either on the given executor or on the calling thread.
 */
package chat.webSocketObject;

import chat.util.function.Consumer;
import chat.utils.Log;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Request{

    public static final String TAG="Request";

    public static boolean DEBUG=true;

    /**
     * Shared by all requests in the process. incrementAndGet makes the first code 1 and keeps
     * codes distinct across threads until the int wraps.
     */
    private static AtomicInteger reqCodeGen=new AtomicInteger(0);

    private boolean expectResponse=true;

    /**
     * Transient, so the connection is left out of the serialized request.
     */
    public transient AbstractWSConn conn;

    private static int genReqCode(){
        return reqCodeGen.incrementAndGet();
    }

    public String from;
    public String reqUserId;

    //请求序号，唯一
    private int reqCode;

    private long sendTimeStamp;

    private long revResTimeStamp;

    public boolean isExpectResponse() {
        return expectResponse;
    }

    public void setExpectResponse(boolean expectResponse) {
        this.expectResponse = expectResponse;
    }

    public int getReqCode() {
        return reqCode;
    }

    /**
     * Matching compares reqCode alone.
     */
    public boolean isMatch(Response response){
        return getReqCode()==response.getReqCode();
    }

    private transient boolean responseInGivenThread=false;
    private transient ExecutorService executorService;

    /**
     * Each call draws a new code, so a resent request becomes a new pending entry.
     */
    public void preSend() {
        reqCode=genReqCode();
    }
    /**
     * When success is false, e must not be null, since its message builds the local error
     * response.
     */
    public void postSend(boolean success,Exception e) {
        sendTimeStamp=System.currentTimeMillis();
        if (DEBUG) {
            Log.d("Request",getSimpleName()+" is send out at "+new Date());
        }
        if (!success){
            Log.e(TAG,"send failed:"+e);
            onErrorResponse(UnhandleResponse.unHandleLocal(e.getMessage()));
        }
    }

    /**
     * The default only logs serverMsg, which for local errors holds the exception message.
     */
    public void onErrorResponse(UnhandleResponse res) {
        Log.e("Request",res.serverMsg);
    }
    /**
     * Negative until a response arrives, because revResTimeStamp is still 0.
     */
    public long getTotalDelay(){
        return revResTimeStamp-sendTimeStamp;
    }

    public String getSimpleName(){
        Class<?> aClass=this.getClass();
        while (aClass.isAnonymousClass()){
            aClass=aClass.getSuperclass();
        }
        return aClass.getSimpleName()+"["+reqCode+"]";
    }

    public void onResponse(Response response) {
        revResTimeStamp=System.currentTimeMillis();
        if (DEBUG) {
            Log.d("Request",getSimpleName()+" recevied response at "+new Date());
        }

        // Removes the time the server held the response. For example, a total of 120 ms with a
        // logic delay of 30 ms gives a netDelay of 90.
        long netDelay=getTotalDelay()-response.getLogicDelay();
        if (DEBUG) {
            Log.d("Request",getSimpleName()+" netDelay:"+netDelay+" logicDelay:"+response.getLogicDelay());
        }


        if (responseCallBack!=null){
            // With an executor the callback runs there. Otherwise it runs inline on the thread
            // that delivered the response.
            if (executorService!=null){
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        responseCallBack.accept(response);
                    }
                });
            }else {
                if (responseInGivenThread){
                    Log.e(TAG,"callBack not execut in a given executorService.");
                }
                responseCallBack.accept(response);
            }
        }
    }

    private transient Consumer<Response> responseCallBack;

    /**
     * Pass null as the executor to run the callback inline.
     */
    public void setResponseCallBack(ExecutorService executorService,Consumer<Response> responseCallBack){
        this.responseCallBack=responseCallBack;
        this.executorService=executorService;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+"["+reqCode+"]";
    }
}
