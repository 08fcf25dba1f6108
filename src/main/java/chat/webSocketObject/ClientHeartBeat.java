/*
 * Sends a HeartBeat over the client connection at a fixed rate on its own thread, but only when
 * heartBeatIsAllow permits it and the connection is open. start replaces any running task,
 * delayNextBeat pushes the next beat a full span out, and stop ends the task.
 */
package chat.webSocketObject;

import chat.utils.FixRateTask;
import chat.utils.Log;

import melnoVan.HeartBeat;

import java.util.Date;

public class ClientHeartBeat {

    public static final String TAG="ClientHeartBeat";
    private FixRateTask heartBeat;

    final int defaultBeatSpan=1000*4 ;

    final WebSocketClientAdapter conn;
    final long timeSpan;

    public ClientHeartBeat(WebSocketClientAdapter conn, long timeSpan) {
        this.conn = conn;
        // A zero or negative span falls back to 4000 ms.
        this.timeSpan=timeSpan<=0?defaultBeatSpan:timeSpan;
    }


    public boolean heartBeatIsWorking(){
        return heartBeat!=null;
    }


    public void start(){
        Log.d(TAG,"start()");
        // Stopping first means a repeated start does not leave the earlier task running.
        stop();

        heartBeat=new FixRateTask(ClientHeartBeat.class.getSimpleName(),timeSpan) {
            @Override
            protected void executeTask() {
                    if (heartBeatIsAllow()){
                        HeartBeat heartBeat=new HeartBeat();
                        if (conn.connIsOpen()) {
                            conn.send(heartBeat);
                        }
                    }
            }
        };

        // The first beat waits a full span instead of firing at once.
        heartBeat.delayByFromNow(timeSpan);
        new Thread(heartBeat).start();
    }

    /**
     * Returns false here, so beats go out only from a subclass that overrides this.
     */
    protected boolean heartBeatIsAllow(){
        return false;
    }

    /**
     * Does nothing before start or after stop. Otherwise it sets the next beat to one span from
     * now.
     */
    public void delayNextBeat(String reason) {
        if (heartBeat!=null){//如果开始了
            System.err.println("plan is " + new Date(heartBeat.getNextTimeStamp())+" reason:"+reason);//打印计划日期
            heartBeat.delayByFromNow(timeSpan);
            System.err.println("after delay, the plan is "+new Date(heartBeat.getNextTimeStamp()));
        }
    }

    public void stop(){
        Log.d(TAG,"stop()");
        if (heartBeat!=null){
            heartBeat.stop();
            heartBeat=null;
        }
    }
}
