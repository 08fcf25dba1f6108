package chatClient.client;

import chat.utils.Log;
import chat.webSocketObject.ReqResManager;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;
import chat.webSocketObject.WebSocketClientAdapter;
import chat.webSocketObject.chatReqHandlers.ReqHandler;

import java.net.URI;
import java.util.Locale;

import org.java_websocket.handshake.ServerHandshake;

import s_melnoVan.PushUrlRes;

public class ConnectManager extends WebSocketClientAdapter {
    public static final String TAG = "ConnectManager";

    static {
        Log.ignore(TAG);
    }

    protected final Client client;

    public ConnectManager(Client client) {
        this(client, null);
    }

    public ConnectManager(Client client, URI uri) {
        super(uri, 1);
        this.client = client;
    }

    @Override
    protected ReqResManager createReqResManager() {
        return new ReqResManager(ReqResManager.ManagerRole.CLIENT) {
            @Override
            protected void exceptionCatched(Exception exp) {
                super.exceptionCatched(exp);
                ConnectManager.this.client.exceptionCatched(ConnectManager.this, exp);
            }

            @Override
            protected ReqHandler createHandler(Class<? extends ReqHandler> handlerClass) {
                return ConnectManager.this.createClientHandler(handlerClass);
            }

            @Override
            protected void beforeRequestHandle(Request request) {
                Log.d("ReqResManager", "beforeRequestHandle" + request);
            }

            @Override
            protected void afterRequestHandle(Request request, Response response) {
                Log.d("ReqResManager", "afterRequestHandle  req:" + request + " res:" + response);
            }

            @Override
            protected void beforeResponseHandle(Response response) {
                Log.d("ReqResManager", "beforeResponseHandle res:" + response);
            }

            @Override
            protected void afterResponseHandle(Response response, Request request) {
                Log.d("ReqResManager", "afterResponseHandle res:" + response + " req:" + request);
            }
        };
    }

    private ReqHandler createClientHandler(Class<? extends ReqHandler> handlerClass) {
        ReqHandler handler;
        try {
            handler = handlerClass.getConstructor(Client.class).newInstance(client);
        } catch (Exception e) {
            e.printStackTrace();
            handler = null;
        }
        return handler;
    }

    @Override
    public void send(Request request) {
        UserStateManager userStateManager = client.getUserStateManager();
        if (userStateManager.isLogin()) {
            request.reqUserId = userStateManager.getUserId();
        } else {
            request.reqUserId = null;
        }
        if (client.isTestClient()) {
            request.from = Locale.US.getCountry();
        } else {
            request.from = UserStateManager.getCachedCountry();
        }
        super.send(request);
    }

    @Override
    public void onConnOpen(ServerHandshake handshakedata, String urlPara) {
        super.onConnOpen(handshakedata, urlPara);
        client.onConnOpen(urlPara);
    }

    @Override
    public Result connect(String urlPara) {
        client.onConnectIsLaunch(urlPara);
        return super.connect(urlPara);
    }

    public void reConnectCallBack(PushUrlRes res) {
        if (!res.loginOk) {
            disConnect();
        }
        client.onReconnect(res.loginOk, res.userName, res.passWord);
    }

    @Override
    public void onConnClose(int code, String reason, boolean remote) {
        super.onConnClose(code, reason, remote);
        client.onConnClose(reason, remote);
    }

    @Override
    public void onConnError(Exception ex) {
        super.onConnError(ex);
        client.onConnError(ex);
    }

    @Override
    protected boolean heartBeatIsAllow() {
        return client != null ? client.heartBeatIsAllow() : false;
    }
}
