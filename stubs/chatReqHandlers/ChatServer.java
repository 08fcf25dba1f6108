package chatReqHandlers;

import chat.data.GameInfo;
import chat.data.Group;
import chat.data.GroupChatData;
import chat.data.GroupUserRelation;
import chat.data.Notification;
import chat.data.PersonalChatData;
import chat.data.User;
import chat.data.UserBehavior;
import chat.data.UserRelation;
import chat.utils.Utils;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.ReqResManager;
import chat.webSocketObject.Request;
import chat.webSocketObject.chatReqHandlers.ReqHandler;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonReader;
import com.esotericsoftware.jsonbeans.JsonValue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import s_melnoVan.PushOffLine;
import s_melnoVan.PushUrlRes;
import s_melnoVan.ServerNotify;

/**
 * Stand-in for the chat server, which is not in the repo: a small in-memory server on
 * 127.0.0.1:9000 (any path) that speaks the clients' own wire format through ReqResManager in
 * SERVER role. The handlers that ReqHandlerImp finds by name (melnoVan.X to chatReqHandlers.XH)
 * are in Handlers.java; games come from stubs/games.json. Nothing is kept after it stops.
 * A path ending in "userName%password" after /TestWeb/chat (or after / ) logs that connection
 * in and is answered with PushUrlRes.
 */
public class ChatServer extends WebSocketServer {

    final HashMap<String, User> users = new HashMap<>();
    final ArrayList<UserRelation> relations = new ArrayList<>();
    final ArrayList<Notification> notifications = new ArrayList<>();
    final ArrayList<Notification> undelivered = new ArrayList<>();
    final LinkedHashMap<String, GameInfo> games = new LinkedHashMap<>();
    final HashMap<String, Group> groups = new HashMap<>();
    final ArrayList<GroupUserRelation> members = new ArrayList<>();
    final ArrayList<GroupChatData> groupChats = new ArrayList<>();
    final ArrayList<PersonalChatData> personalChats = new ArrayList<>();
    final ArrayList<UserBehavior> behaviors = new ArrayList<>();
    final File uploadDir;

    private final HashMap<WebSocket, Session> sessions = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    /** One client connection; userId is set while a user is logged in on it. */
    static class Session extends AbstractWSConn {
        final WebSocket ws;
        String userId;

        Session(WebSocket ws) {
            this.ws = ws;
        }

        @Override
        public void sendText(String text) {
            if (ws.isOpen()) {
                ws.send(text);
            }
        }

        @Override
        public void close() {
            ws.close();
        }

        @Override
        public String getResourceDes() {
            return ws.getResourceDescriptor();
        }

        @Override
        public boolean isDeadConnection() {
            return !ws.isOpen();
        }
    }

    private final ReqResManager manager = new ReqResManager(ReqResManager.ManagerRole.SERVER) {
        @Override
        protected ReqHandler createHandler(Class<? extends ReqHandler> handlerClass) {
            try {
                return handlerClass.getDeclaredConstructor(ChatServer.class).newInstance(ChatServer.this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };

    public ChatServer(InetSocketAddress address) throws Exception {
        super(address);
        uploadDir = java.nio.file.Files.createTempDirectory("chat-server-uploads").toFile();
    }

    /** Starts a server on 127.0.0.1:9000 and waits until it listens. */
    public static ChatServer launch() throws Exception {
        // read before the server is made: its worker threads start with it
        JsonValue data = new JsonReader().parse(new File("stubs/games.json"));
        ChatServer server = new ChatServer(new InetSocketAddress("127.0.0.1", 9000));
        for (GameInfo game : (ArrayList<GameInfo>) new Json().readValue("games", ArrayList.class, GameInfo.class, data)) {
            server.games.put(game.getPackageName(), game);
        }
        server.start();
        server.started.await();
        return server;
    }

    /** Stops as a server process ends: the connections close too, not the listening socket alone. */
    @Override
    public void stop(int timeout) throws InterruptedException {
        super.stop(timeout);
        for (WebSocket ws : new ArrayList<>(connections())) {
            ws.closeConnection(CloseFrame.GOING_AWAY, "server stopped");
        }
    }

    public static void main(String[] args) throws Exception {
        launch();
    }

    @Override
    public void onStart() {
        System.out.println("chat server listening on " + getAddress());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake handshake) {
        synchronized (sessions) {
            open(ws);
        }
    }

    private void open(WebSocket ws) {
        Session session = new Session(ws);
        sessions.put(ws, session);
        String para = ws.getResourceDescriptor().replaceFirst("^/TestWeb/chat", "").replaceFirst("^/", "");
        if (!para.isEmpty()) {
            User asked = User.parseUrlPara(para);
            User user = byName(asked.getUserName());
            PushUrlRes res = new PushUrlRes();
            res.loginOk = user != null && User.passwordIsMatched(asked.getPassword(), user.getPassword());
            res.userName = asked.getUserName();
            res.passWord = asked.getPassword();
            if (res.loginOk) {
                login(session, user);
            }
            manager.send(session, res);
        }
    }

    @Override
    public void onClose(WebSocket ws, int code, String reason, boolean remote) {
        synchronized (sessions) {
            sessions.remove(ws);
        }
    }

    @Override
    public void onMessage(WebSocket ws, String message) {
        synchronized (sessions) { // one message at a time: the tables are plain collections
            manager.onReceive(sessions.get(ws), message);
        }
    }

    @Override
    public void onError(WebSocket ws, Exception e) {
        e.printStackTrace();
        started.countDown();
    }

    // ---------------------------------------------------------------- helpers for the handlers

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    User me(AbstractWSConn conn) {
        return user(((Session) conn).userId);
    }

    User byName(String userName) {
        for (User user : users.values()) {
            if (userName != null && userName.equals(user.getUserName())) {
                return user;
            }
        }
        return null;
    }

    User byFacebook(long facebookId) {
        for (User user : users.values()) {
            if (facebookId != 0 && user.getFacebookId() == facebookId) {
                return user;
            }
        }
        return null;
    }

    String newId() {
        String id;
        do {
            id = String.format("%08x", Utils.nextInt());
        } while (users.containsKey(id) || byName(id) != null);
        return id;
    }

    /** The user as other users may see it. */
    static User pub(User user) {
        return User.obtainFriendUser(user, false);
    }

    /** Logs the user in on this connection; a connection it was logged in on is put off line. */
    void login(Session session, User user) {
        for (Session other : sessions.values()) {
            if (other != session && user.getId().equals(other.userId)) {
                other.userId = null;
                manager.send(other, new PushOffLine());
            }
        }
        session.userId = user.getId();
        user.setLastLoginTime(System.currentTimeMillis());
    }

    /** Sends a push to every connection the user is logged in on; false when there is none. */
    boolean push(String userId, Request push) {
        boolean sent = false;
        for (Session session : new ArrayList<>(sessions.values())) {
            if (userId.equals(session.userId)) {
                manager.send(session, push);
                sent = true;
            }
        }
        return sent;
    }

    /** Keeps the push as a notification of the user; one that can't be pushed now waits for the next login. */
    void notify(String userId, ServerNotify push) {
        Notification notification = new Notification();
        notification.setRecId(userId);
        notification.setGenTimeStamp(Utils.getDiffTime());
        notification.setContent(SerialUtils.json.toString(push));
        notifications.add(notification);
        if (!push(userId, push)) {
            undelivered.add(notification);
        }
    }

    /** The relation row with this receiver and sender, or null. */
    UserRelation relation(String recUserId, String sendUserId) {
        for (UserRelation rel : relations) {
            if (rel.getRecUserId().equals(recUserId) && rel.getSendId().equals(sendUserId)) {
                return rel;
            }
        }
        return null;
    }

    /** The relation between the two users as userId sees it, or null when a row is missing. */
    UserRelation.Relation relationOf(String userId, String otherId) {
        UserRelation.Relation rel = new UserRelation.Relation();
        rel.userRelMsgCome = relation(userId, otherId);
        rel.userRelMsgGo = relation(otherId, userId);
        return rel.userRelMsgCome == null || rel.userRelMsgGo == null ? null : rel;
    }

    static boolean deleted(UserRelation.Relation rel) {
        return rel.userRelMsgCome.getRelState() == UserRelation.DELETED || rel.userRelMsgGo.getRelState() == UserRelation.DELETED;
    }

    /** The group of a foreign id (groupId#createTime), or null. */
    Group group(String foreignId) {
        Group group = null;
        try {
            group = groups.get(Group.parseForeignId(foreignId)[0]);
        } catch (RuntimeException e) {
        }
        return group != null && group.getForeignId().equals(foreignId) ? group : null;
    }

    GroupUserRelation member(String groupForeignId, String userId) {
        for (GroupUserRelation rel : members) {
            if (rel.getGroupId().equals(groupForeignId) && rel.getUserId().equals(userId)) {
                return rel;
            }
        }
        return null;
    }

    /** The last MAX_DATA_NUM (100) items of a list kept in receive order. */
    static <T> ArrayList<T> last(ArrayList<T> list) {
        return new ArrayList<>(list.subList(Math.max(0, list.size() - 100), list.size()));
    }
}
