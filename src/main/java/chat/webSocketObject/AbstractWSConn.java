/*
 * Base for a WebSocket connection. Subclasses supply send, close, a description and liveness. This
 * class counts incoming messages per fixed window to flag senders that are too fast, and records
 * whether the link comes from another server.
 */
package chat.webSocketObject;

public abstract class AbstractWSConn {

    public abstract void sendText(String text);
    public abstract void close();
    public abstract String getResourceDes();

    public abstract boolean isDeadConnection();

    /**
     * Start of the current counting window. It starts at 0, so the first message always opens a
     * new window.
     */
    long lastRestTime;
    final int maxMsgCount=80;
    final int resetTimeSpan=1000*4;

    int msgCountInASpan=0;

    private boolean fromAnotherServer=false;

    public void markConnFromAnotherServer() {
        fromAnotherServer=true;
    }

    public boolean fromAnotherServer() {
        return fromAnotherServer;
    }

    /**
     * Counts one message and returns true once more than 80 arrive within one 4000 ms window; for
     * example, the 81st message in a window returns true. The window resets on the first message
     * after it expires, not on a timer.
     */
    public boolean newMsgArrived(){

        long now=System.currentTimeMillis();

        if (now-lastRestTime>resetTimeSpan){
            msgCountInASpan=0;
            lastRestTime=System.currentTimeMillis();
        }

        msgCountInASpan+=1;
        return msgCountInASpan>maxMsgCount;
    }

    /**
     * Feeds 160 messages 50 ms apart and prints each result, sending flagged ones to stderr.
     */
    public static void main(String[] args) {
        AbstractWSConn conn=new AbstractWSConn() {
            @Override
            public void sendText(String text) {

            }

            @Override
            public void close() {

            }

            @Override
            public String getResourceDes() {
                return null;
            }

            @Override
            public boolean isDeadConnection() {
                return false;
            }
        };

        for (int i=0;i<4;i++){
            for (int j=0;j<40;j++){
                boolean tooFast=conn.newMsgArrived();
                String str=tooFast+" i:"+i+" j:"+j;
                if (tooFast){
                    System.err.println(str);
                }else {
                System.out.println(str);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
