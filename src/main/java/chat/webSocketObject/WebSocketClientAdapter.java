/*
 * Wraps a Java-WebSocket client so that requests go through a ReqResManager supplied by the
 * subclass and connection events go out to ConnectListeners. send(Request) hands requests to the
 * manager over absConn when the socket is open; otherwise it starts connect() and fails
 * non-heartbeat requests at once. connect() builds a fresh WebSocketClient whose callbacks route
 * messages to onMessage and route open, error and close events to onConnOpen, onConnError and
 * onConnClose, which notify listeners and, on error or close, clear pending requests. The
 * isConnecting flag and the conn field are shared state that keep a second attempt from starting
 * while one is in flight.
 */
package chat.webSocketObject;

import chat.utils.InvokeDispather;
import chat.utils.Log;
import chat.utils.ServerInfo;

import melnoVan.HeartBeat;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public abstract class WebSocketClientAdapter {

	public static final String TAG = "WebSocketClientAdapter";
	public static final int USE_AT_ANDROID = 1;
	public static final int USE_AT_SERVER = 0;
	
	protected WebSocketClient conn;
	private String urlPara;
	private final URI serverUri ;
	public final int use_at_where;//1,表示在android上使用，0表示在服务器中使用
	public final InvokeDispather<ConnectListener> eventDispatcher;//事件分发器，分发连接打开，连接关闭等事件的发生
	protected ReqResManager manager;

	/**
	 * Connection view handed to the manager; each method reads the current conn field, so it
	 * follows whichever client connect() created last.
	 */
	protected final AbstractWSConn absConn = new AbstractWSConn() {

		@Override
		public void sendText(String message) {
			 // Copied to a local so a concurrent disConnect() nulling the field cannot hit between
			 // the null check and the send.
			 WebSocketClient c = conn;
			 if(c!=null){
				 c.send(message);
			 }
		}

		@Override
		public void close() {
			if(conn!=null)
			     conn.close();
		}

		@Override
		public String getResourceDes() {
			return null;
		}

		@Override
		public boolean isDeadConnection() {
			// Dead when there is no client, or when the client is neither open nor connecting.
			boolean b=true;
			if(conn!=null){
				if (conn.isOpen()||conn.isConnecting()){
					b=false;
				}else if(conn.isClosed()||conn.isClosing()){
					b=true;
				}
			}
			return b;
		}
	};

	/**　
	 * webSocket连接打开后或定时触发的心跳请求检测。返回值表示在本次量化过程中是否需要发送心跳包。
	 * 如果需要，则返回ｔｒｕｅ
	 */
	protected boolean heartBeatIsAllow(){
		return false;//实现该方法时,请使用同步机制
	}

	private final ClientHeartBeat heartBeat;

	public ClientHeartBeat getHeartBeat() {
		return heartBeat;
	}

	public static interface ConnectListener {

		public void onOpen(String urlPara);

		public void onError();

		public void onClose();
	}
	
	
	/**
	 * Set only by the compareAndSet in connect(), and cleared by the client's open, error and
	 * close callbacks.
	 */
	private AtomicBoolean isConnecting= new AtomicBoolean(false);

	private Object clientDisconnectReason;//调用disConnect时如果有理由,将放在这里

	{
		clientDisconnectReason=null;
		// Created in the instance initializer, so it exists before the constructor body runs; its
		// allow check defers to this adapter's heartBeatIsAllow, letting subclasses decide.
		heartBeat=new ClientHeartBeat(this, 8000L) {//connection Alive checking
			@Override
			protected boolean heartBeatIsAllow() {
				return WebSocketClientAdapter.this.heartBeatIsAllow();
			}
		};
	}



	public WebSocketClientAdapter(URI serverUri,final int use_at_where) {
		this.serverUri=serverUri;
		this.use_at_where=use_at_where;
		eventDispatcher=new InvokeDispather<ConnectListener>( new ConnectListener() {
			
			@Override public void onOpen(String urlPara) { }
			@Override public void onError() { }
			@Override public void onClose() {  }
		} ,"ConnEventDis");
		// Subclass hook runs inside this constructor, before the subclass's own field initializers
		// have run.
		manager = createReqResManager();
	}
	
	/**客户端发送请求，并注册请求响应
	 * 连接未打开时启动连接，并给请求（心跳包除外）返回一个未处理的错误响应
	 * **/
	public void send(Request request) {
		if(connIsOpen()){
			manager.send(absConn,request);
		}else{
			// Requests are not queued while disconnected: non-heartbeat requests get an immediate
			// local error response, and heartbeats are not sent at all.
			if(!isConnecting())
			    connect();//启动连接
			if(!(request instanceof HeartBeat)){//除了心跳包外还有什么请求不用通知用户？
			  request.onErrorResponse(UnhandleResponse.unHandleLocal("connection lost, reConnecting..."+request.getSimpleName()));//返回一个未处理的错误响应	
			}
		}
	}
	
	public void send(String message) {
		this.conn.send(message);
	}
	
	/**收到来自服务器的消息，将其交给ResponseManager管理*/
	public final void onMessage( String message) {
		// Exceptions from the manager or logging are caught so a bad message is logged instead of
		// escaping into the socket library's callback.
		try {
			manager.onReceive(absConn,message);
			if(use_at_where==USE_AT_ANDROID)
			{
				long threadId=Thread.currentThread().getId();
			    Log.d(TAG, "[client received]:"+message+" threadId:"+threadId);
			}
		} catch (Exception exp) {
			Log.e(TAG, "Recevive:error:"+exp+"  message:"+message);
			exp.printStackTrace();
		}
	}
	
	public enum Result{
		Connected,IsConnecting,ConnectingStarted	
	}

	/**建立连接
	 * 
	 * **/
	public Result connect() {
		return connect(null);
	}
	
	public Result connect(String urlPara) {
		// Clears any reason left by an earlier disConnect(reason).
		clientDisconnectReason=null;
		if(use_at_where==USE_AT_ANDROID){Log.d(TAG, " urlPara:"+urlPara);}
		Result result;
		if(connIsOpen()){
			result=Result.Connected ;
		}else if(isConnecting.compareAndSet(false, true)){
			URI uri=serverUri;
			if(urlPara!=null){
				uri=ServerInfo.addUrlPara(serverUri, urlPara);
			}
			// Stored before the client exists so onOpen can pass this attempt's parameter to the
			// listeners.
			this.urlPara = urlPara;
			// Draft_17 protocol, no extra headers, and a 2000 ms connect timeout.
			conn = new WebSocketClient( uri, new Draft_17() , null, 2000 ) {
		         @Override
		         public void onOpen( ServerHandshake handshakedata ) {
		        	 if(use_at_where==USE_AT_ANDROID){ Log.d(TAG, "WebSocketOpened");  }
		        	 String urlPara = WebSocketClientAdapter.this.urlPara;
		        	 WebSocketClientAdapter.this.isConnecting.set(false);
		        	 WebSocketClientAdapter.this.onConnOpen(handshakedata	, urlPara);		        	 
		         }
		         @Override
		         public void onMessage( String messge ) {
		        	 WebSocketClientAdapter.this.onMessage(messge);
		         }
		         @Override
		         public void onError( Exception ex ) {
		        	 WebSocketClientAdapter.this.isConnecting.set(false);
		        	 Log.e(TAG, "WebSocketError:"+ex.getMessage());
		        	 WebSocketClientAdapter.this.onConnError(ex);
		         }
		         @Override
		         public void onClose( int code, String reason, boolean remote ) {
		        	 Log.d(TAG, "WebSocketClosed");
		        	 WebSocketClient current = WebSocketClientAdapter.this.conn;
		        	 // A close from an older client that has since been replaced is ignored, so it
		        	 // cannot reset the flag or clear requests of the newer connection; after
		        	 // disConnect() conn is null and the event still goes through.
		        	 if(current != null && current != this){
		        		 return;
		        	 }
		        	 WebSocketClientAdapter.this.isConnecting.set(false);
		        	 WebSocketClientAdapter.this.onConnClose(code, reason, remote);		        	 
		         }
		      };
		    // The library's connect() returns before the handshake finishes, hence
		    // ConnectingStarted rather than Connected.
		    conn.connect();
			
		    result=Result.ConnectingStarted;	 	
		}else{
			Log.d(TAG, "connecting.....please wait....");
			result=Result.IsConnecting;
		}
		return result;
	}

	public static	class WebSocketClosed extends RuntimeException{

		private static final long serialVersionUID = -4475415392072712685L;
		
	}
	
	public String getUrlPara() {
		return urlPara;
	}

	public static	class WebSocketError extends RuntimeException{

		private static final long serialVersionUID = 1564966461909449133L;

		public WebSocketError(String msg) {
			super(msg);
		}
		
	}
	
	public void disConnect() {
		disConnect(null);
	}
	
	/**關閉连接*/
	public void disConnect(Object reason) {
		// Recorded before close() so getDisconnectReason already returns it when close events are
		// handled.
		this.clientDisconnectReason = reason;
		if(conn !=null){
			conn.close();
			// With conn null, connIsOpen is false and absConn reports the connection as dead.
			conn=null;
		}
	}
	
	public Object getDisconnectReason() {
		return clientDisconnectReason;
	}

	public boolean connIsOpen() {	
		WebSocketClient c = conn;
		return c != null && c.isOpen();
	}

	public boolean isConnecting() {
		return isConnecting.get();
	}
	
	public void	onConnOpen( ServerHandshake handshakedata , String urlPara) {
		 eventDispatcher.getProXY().onOpen(urlPara);//通知所有connectListener打开事件
	}
	
	public void	onConnClose( int code, String reason, boolean remote) {
     	eventDispatcher.getProXY().onClose();//通知所有connectListener关闭事件
     	if(manager !=null){
     		// Pending requests are failed with WebSocketClosed only after listeners have been
     		// told.
     		manager.clearAllRequest(new WebSocketClosed());
     	}
	}
	
	public void	onConnError( Exception ex) {
	    eventDispatcher.getProXY().onError();//通知所有connectListener错误事件
	    if(manager !=null){
	    	manager.clearAllRequest(new WebSocketError(ex.getMessage()));
     	}
	    // Unlike a close, an error also tears the client down here, which leaves the disconnect
	    // reason null.
	    disConnect();//关闭连接
	}

	
	/**
	 * Called once, from the constructor.
	 */
	protected abstract ReqResManager createReqResManager();
	
}
