package chatClient.client;

import chat.data.User;
import chat.util.function.Checker;
import chat.util.function.Consumer;
import chat.utils.InvokeDispather;
import chat.utils.KVPersistences;
import chat.utils.Log;

import chatClient.client.friendManager.FriendManager;

import melnoVan.Login;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import s_melnoVan.PushMakeRelationAck;
import s_melnoVan.PushMakeRelationReq;
import s_melnoVan.PushOffLine;
import s_melnoVan.ServerNotify;

public class Client {
    public static final int clientAutoLogin = 124578;
    public static final int commandOperate = 124579;
    public static final int androidFBLogin = 124580;
    public static final int androidLogin = 124581;
    public static final int androidUIRefreshFriend = 124582;
    public static final int androidUIRetry = 124583;

    public static final String DEFAULT_NICKNAME_KEY = "DEFAULT_USERNAME_KEY";
    private KVPersistences.KVPersistence persistence;
    private boolean autoLogin;
    private boolean autoPullAd;
    public final String device;
    private final String country;
    public static final String TAG = "Client_";
    public final Executor executor = Executors.newSingleThreadExecutor();
    private ConnectManager connection;
    private NotifyManager notifyManager;
    private CommandManager commandManager;
    private ChatLogManager chatLogManager;
    private UserStateManager userStateManager;
    private FriendManager friendManager;
    private GroupManager groupManager;
    private GameInfoManager gameInfoManager;
    private ClientEventCallBack l = new ClientEventCallBack() {
        @Override
        public void onRequestHandleError(ConnectManager manager, Exception exp) {

        }

        @Override
        public void onLogin(Login.LoginRes res, int fromWhere) {

        }

        @Override
        public void onGroupListRefresh(int fromWhere) {

        }

        @Override
        public void onFriendListRefresh(int fromWhere) {

        }

        @Override
        public void onConnOpen(String urlPara) {

        }

        @Override
        public void onReconnRes(boolean res, String userName, String password) {

        }

        @Override
        public void onConnError(Exception ex) {

        }

        @Override
        public void onConnClose(String reason, boolean remote) {

        }
    };
    private InvokeDispather<ClientEventCallBack> eDis = new InvokeDispather<>(l, "ClientEventDebug");

    public Client(String device, URI uri, String country) {
        this.persistence = new KVPersistences.PCKVPersistence();
        autoLogin = true;
        autoPullAd = true;
        this.device = device;
        this.country = country;
        connection = new ConnectManager(this, uri);
        notifyManager = new NotifyManager(this);
        commandManager = new CommandManager(this);
        chatLogManager = new ChatLogManager(this);
        userStateManager = new UserStateManager(this);
        friendManager = new FriendManager(this);
        groupManager = new GroupManager(this);
        gameInfoManager = new GameInfoManager(this);
    }

    public Client(String device, URI uri) {
        this(device, uri, Locale.getDefault().getCountry());
    }

    public void exceptionCatched(ConnectManager manager, Exception exp) {
        eDis.getProXY().onRequestHandleError(manager, exp);
    }

    public GameInfoManager getGameInfoManager() {
        return gameInfoManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public FriendManager getFriendManager() {
        return friendManager;
    }

    public ConnectManager getConnection() {
        return connection;
    }

    public ChatLogManager getChatLogManager() {
        return chatLogManager;
    }

    public UserStateManager getUserStateManager() {
        return userStateManager;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public NotifyManager getNotifyHandleManager() {
        return notifyManager;
    }

    public static String fromWhere(int fromWhere) {
        return fromWhere == clientAutoLogin ? "clientAutoLogin" :
                fromWhere == commandOperate ? "commandOperate" :
                        fromWhere == androidFBLogin ? "androidFBLogin" :
                                fromWhere == androidLogin ? "androidLogin" :
                                        fromWhere == androidUIRefreshFriend ? "androidUIRefreshFriend" :
                                                fromWhere == androidUIRetry ? "androidUIRetry" :
                                                        "unkown fromwhere";
    }

    public void onLogin(Login.LoginRes res, int fromWhere) {
        Log.d(TAG, "onLogin():" + fromWhere(fromWhere));
        String userId = userStateManager.getUserId();
        friendManager.onLogin(userId, fromWhere);
        groupManager.onLogin(userId, fromWhere);
        notifyManager.onLogin(res, fromWhere);
        eDis.getProXY().onLogin(res, fromWhere);
        updateGameInstalledInfo();
    }

    public void onGameInfoUpdated() {
        updateGameInstalledInfo();
    }

    private void updateGameInstalledInfo() {
        if (gameInfoManager.isGameInfoUpdated() && userStateManager.isLogin()) {
            getInstalledApp(new Consumer<ArrayList<String>>() {
                @Override
                public void accept(ArrayList<String> installedApps) {
                    gameInfoManager.filerGame(installedApps);
                    Log.d(TAG, "installedApps.size():" + installedApps.size());
                    for (int i = 0; i < installedApps.size(); i++) {
                    }
                    userStateManager.updateAppInstallInfo(installedApps);
                }
            });
        }
    }

    public void onFriendListRefresh(int fromWhere) {
        Log.d(TAG, "onFriendListRefresh:" + fromWhere(fromWhere));
        chatLogManager.onFriendListRefreshed(getAckedFriends(), fromWhere);
        eDis.getProXY().onFriendListRefresh(fromWhere);
    }

    private ArrayList<FriendManager.Friend> getAckedFriends() {
        ArrayList<FriendManager.Friend> friends = friendManager.getFriends(new Checker<FriendManager.Friend>() {
            @Override
            public boolean check(FriendManager.Friend t) {
                return t.relation != null && t.relation.isAcked();
            }
        });
        return friends;
    }

    public void onGroupListRefresh(int fromWhere) {
        Log.d(TAG, "onGroupListRefresh()" + fromWhere(fromWhere));
        ArrayList<GroupManager.GroupWithGame> groups = groupManager.getGroups();
        chatLogManager.onGroupListRefreshed(groups, fromWhere);
        eDis.getProXY().onGroupListRefresh(fromWhere);
    }

    // Overridden by platform clients that can list installed apps
    public void getInstalledApp(Consumer<ArrayList<String>> callBack) {
        if (callBack != null) {
            callBack.accept(new ArrayList<String>());
        }
    }

    public void onLogOut(User user) {
        friendManager.onLogOut();
        groupManager.onLogOut();
        chatLogManager.onLogOut();
        notifyManager.onLogOut();
        System.gc();
    }

    public KVPersistences.KVPersistence getPersistence() {
        return persistence;
    }

    public void setPersistence(KVPersistences.KVPersistence persistence) {
        this.persistence = persistence;
    }

    public String getDefaultId() {
        return null;
    }

    public String getCountry() {
        return country;
    }

    public boolean isTestClient() {
        return "PC_Console".equals(this.device);
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isAutoPullAd() {
        return autoPullAd;
    }

    public void setAutoPullAd(boolean autoPullAd) {
        this.autoPullAd = autoPullAd;
    }

    public void onConnectIsLaunch(String urlPara) {
        if (urlPara == null) {
            if (userStateManager.isLogin()) {
                userStateManager.logOut(null);
            }
            gameInfoManager.setGameInfoUpdated(false);
        }
    }

    public void onConnOpen(String urlPara) {
        if (urlPara == null) {
            if (isAutoLogin()) {
                userStateManager.login(clientAutoLogin);
            }
            if (isAutoPullAd()) {
                gameInfoManager.synFromServer();
            }
            Log.d(TAG, "onConnOpen.autoLogin:" + isAutoLogin());
        } else {
            Log.d(TAG, "connection opened use para:" + urlPara);
        }
        eDis.getProXY().onConnOpen(urlPara);
    }

    public void onReconnect(boolean successful, String userName, String password) {
        if (successful) {
            chatLogManager.onReconnectOk(getAckedFriends(), groupManager.getGroups());
        } else {
            connection.disConnect();
            Log.e(TAG, "reconnect failed by userName:" + userName);
        }
        eDis.getProXY().onReconnRes(successful, userName, password);
    }

    public void onConnClose(String reason, boolean remote) {
        eDis.getProXY().onConnClose(reason, remote);
    }

    public void onConnError(Exception ex) {
        eDis.getProXY().onConnError(ex);
    }

    public void onReceiveOnLineNotify(NotifyManager.NotifyAtClient notifyAtClient) {
        ServerNotify notify = notifyAtClient.req;
        if (notify instanceof PushMakeRelationReq) {
            PushMakeRelationReq req = (PushMakeRelationReq) notify;
            friendManager.onNotifyReceived(req);
        }
        if (notify instanceof PushMakeRelationAck) {
            PushMakeRelationAck req = (PushMakeRelationAck) notify;
            friendManager.onNotifyReceived(req);
            chatLogManager.onNotifyReceived(req);
        }
    }

    public boolean heartBeatIsAllow() {
        return false;
    }

    public Boolean netWorkIsAvaliable() {
        return null;
    }

    public boolean isLoginServer() {
        return userStateManager != null && connection != null && connection.connIsOpen() && userStateManager.isLogin();
    }

    public void offLineByOther(PushOffLine request) {
        connection.disConnect(request);
    }

    public interface ClientEventCallBack {
        void onRequestHandleError(ConnectManager manager, Exception exp);

        void onLogin(Login.LoginRes res, int fromWhere);

        void onGroupListRefresh(int fromWhere);

        void onFriendListRefresh(int fromWhere);

        void onConnOpen(String urlPara);

        void onReconnRes(boolean res, String userName, String password);

        void onConnError(Exception ex);

        void onConnClose(String reason, boolean remote);
    }

    public void addClientEventCallBack(ClientEventCallBack callBack) {
        eDis.addListener(callBack);
    }

    public void removeClientEventCallBack(ClientEventCallBack callBack) {
        eDis.removeListener(callBack);
    }
}
