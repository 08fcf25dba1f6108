/*
 * Drives each console command of the chat client end to end against one chat server launched for
 * the whole class, checking results through the client's managers and through captured console
 * output. System.out and System.err are replaced by tee streams that copy every byte into the
 * shared out buffer. awaitOut and block search that buffer, so output from earlier tests stays
 * visible. Helpers build connected consoles, register and log in users whose names end in RUN, and
 * script interactive prompts by feeding answer lines through a BufferedReader. Replies from the
 * server arrive separately from each typed command, so every check polls with await instead of
 * asserting at once.
 */
package chatClient.client;

import static org.junit.Assert.*;

import chat.data.GroupChatData;
import chat.data.PersonalChatData;
import chat.data.User;
import chat.data.UserBehavior;
import chat.data.UserRelation;
import chatClient.clientCommand.CommandHandler;
import chatClient.client.friendManager.FriendManager;
import chatReqHandlers.ChatServer;

import melnoVan.PerformBehavior;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import s_melnoVan.PushOffLine;

/** Each console job typed as a user types it, against the stand-in chat server in stubs/. */
public class ConsoleJobsTest {

    /**
     * It is never cleared, so searches either start after a recorded length, as c1 does, or look
     * for text made unique by RUN or by a user id. StringBuffer is synchronized, so appends and
     * the reads made by await do not interleave within a call.
     */
    static final StringBuffer out = new StringBuffer(); // what the consoles print
    /**
     * This is the current milliseconds modulo 100,000,000 written in base 36, at most six
     * characters; for example, a remainder of 35 gives "z". It is appended to every user name so
     * names registered by an earlier run do not collide.
     */
    static final String RUN = Long.toString(System.currentTimeMillis() % 100000000, 36); // names are new each run
    /**
     * c6 expects the server to make a discussion group for this package and not for
     * com.example.nogame.
     */
    static final String GAME = "com.example.spacejump";
    static ChatServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Both streams are teed before the launch, so anything printed from then on is captured.
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
        server = ChatServer.launch();
    }

    /**
     * Each byte is appended as one char, so the searched text matches ASCII output. Autoflush is
     * on.
     */
    static PrintStream tee(PrintStream real) {
        return new PrintStream(new OutputStream() {
            public void write(int b) {
                out.append((char) b);
                real.write(b);
            }
        }, true);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Types a command line; the lines after it answer the command's prompts. */
    static void type(Client c, String... lines) {
        // Answers start at the second element. For example, type(c, "registe", "ann", "pw") gives
        // the reader "ann\npw". With only a command line the range is empty and the reader holds
        // "", so the first prompt read gets end of input.
        String answers = String.join("\n", Arrays.copyOfRange(lines, 1, lines.length));
        // Tests check each command's effect afterwards with await.
        c.getCommandManager().handlerCommand(lines[0], new BufferedReader(new StringReader(answers)));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // This polls at most 300 times, 50 ms apart (about 15 s), stopping at the first true. The
        // assignment inside the condition keeps the last result, so assertTrue fails only when
        // every poll was false.
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) Thread.sleep(50);
        assertTrue(ok);
    }

    static void awaitOut(String text) throws InterruptedException {
        // The text can match anywhere in out, including output printed by earlier tests.
        await(() -> out.indexOf(text) >= 0);
    }

    /** The text printed between the last begin mark and the end mark after it. */
    static String block(String begin, String end) {
        // lastIndexOf picks the latest begin mark, so an older listing is not read. If the begin
        // mark or the end mark is absent, the index is -1 and substring throws.
        String s = out.substring(out.lastIndexOf(begin));
        return s.substring(0, s.indexOf(end));
    }

    /** A console as ConsoleClientTest makes it, connected; it keeps no chat store of its own. */
    static Client console() throws Exception {
        Client c = new Client("PC_Console", new URI("ws://chat.example:9000"));
        // Auto login is off; every login in these tests comes from a typed command or an explicit
        // reconnect.
        c.setAutoLogin(false);
        // Reads return null and writes do nothing, so chats() sees only messages that arrive
        // during the test; that is why c8's fresh console must pull its older personal chat.
        c.getChatLogManager().setNativeDataLoader(new ChatLogManager.NativeReaderWriter() {
            public List<PersonalChatData> readPData(String me, String with) { return null; }
            public List<GroupChatData> readGData(String me, String group) { return null; }
            public void writePData(String with, List<PersonalChatData> chats) { }
            public void writeGData(String group, List<GroupChatData> chats) { }
        });
        type(c, "connect");
        // The connect command returns before the socket is open, so the test waits for it.
        await(() -> c.getConnection().connIsOpen());
        return c;
    }

    static Client user(String name) throws Exception {
        Client c = console();
        // Register and login are typed back to back with password pw, and only the final login
        // state is awaited.
        type(c, "registe " + name + RUN + " pw");
        type(c, "login " + name + RUN + " pw");
        await(() -> c.getUserStateManager().isLogin());
        return c;
    }

    static void logoutAndConnect(Client c) throws Exception {
        type(c, "logout");
        // Logout closes the connection. Waiting for the close before typing connect keeps the
        // reconnect from racing the old socket.
        await(() -> !c.getConnection().connIsOpen());
        type(c, "connect");
        await(() -> c.getConnection().connIsOpen());
    }

    static String id(Client c) {
        return c.getUserStateManager().getUserId();
    }

    static UserRelation.Relation relation(Client c, Client other) {
        FriendManager.Friend friend = c.getFriendManager().findFriend(id(other));
        // Returns null when c holds no entry for the other user.
        return friend == null ? null : friend.relation;
    }

    /** a asks b to be a friend; b answers it through handlenotifies. */
    static void ask(Client a, Client b, String answer) throws Exception {
        type(a, "makefriend " + id(b));
        await(() -> b.getNotifyHandleManager().hasUnhandleNotify());
        type(b, "handlenotifies", answer);
        // The wait ends when a's entry for b leaves WAIT_FOR_ACK, which happens for either answer.
        // Tests use "0" to accept and "1" to refuse, as refusedFriendRequestCanBeAskedAgain shows
        // with DELETED.
        await(() -> relation(a, b) != null && relation(a, b).userRelMsgGo.getRelState() != UserRelation.WAIT_FOR_ACK);
    }

    /** The texts of the chat log with a user or a group. */
    static String chats(Client c, String with) {
        StringBuilder s = new StringBuilder();
        // Ids containing '#' are read as group ids, the others as user ids. Each text is followed
        // by '|', so a check for "hi X|" matches the whole text and not just a prefix of a longer
        // one.
        if (with.contains("#")) {
            c.getChatLogManager().getOrCreateGroupChats(with).iterateGroupChatData((g, d) -> s.append(d.getChatContent().getTextContent()).append('|'), -1);
        } else {
            c.getChatLogManager().getOrCreatePersonalChats(with).iteratePersonalChatData((p, d) -> s.append(d.getChatContent().getTextContent()).append('|'), -1);
        }
        return s.toString();
    }

    static String join(Client c, String game) throws Exception {
        // The game name is given as the answer to the command's prompt.
        type(c, "joingamediscuss", game);
        await(() -> c.getGroupManager().getGroup(game) != null);
        // The foreign id, not the game name, is what the group chat commands take.
        return c.getGroupManager().getGroup(game).group.getForeignId();
    }

    static void console(String input) throws Exception {
        InputStream in = System.in;
        // main reads the given text as typed input; the real stdin is restored in finally even if
        // main throws.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            ConsoleClientTest.main(new String[0]);
        } finally {
            System.setIn(in);
        }
    }

    @Test
    public void c1ConnectWaitDisconnectExitAndEndOfInput() throws Exception {
        // The searches below start from this length so earlier output is ignored.
        int from = out.length();
        console("connect\nwait 1000\ndisconnect\nexit\n");
        // The close mark must come after the open mark printed by this run.
        await(() -> out.indexOf("WebSocketClosed", out.indexOf("WebSocketOpened", from)) > 0);
        console("wait 10\n"); // input ends without exit
        // Splitting with limit -1 gives one piece more than there are matches; for example, "a
        // program exit. b program exit. c" splits into 3 pieces. So 2 means each of the two runs,
        // including the one whose input ended without exit, printed the mark.
        assertEquals(2, out.substring(from).split("program exit\\.", -1).length - 1);
    }

    @Test
    public void c2RegisteLoginShowStateLogout() throws Exception {
        Client c = console();
        // registe with no arguments prompts for the name and then the password.
        type(c, "registe", "ann" + RUN, "pw");
        type(c, "login ann" + RUN + " pw");
        await(() -> c.getUserStateManager().isLogin());
        type(c, "showstate");
        awaitOut("userName:ann" + RUN + " password:******");
        logoutAndConnect(c);
        assertFalse(c.getUserStateManager().isLogin());
        // A bare login reuses the name and password kept from the last successful login.
        type(c, "login"); // cached name and password
        await(() -> c.getUserStateManager().isLogin());
        assertEquals("ann" + RUN, c.getUserStateManager().getUser().getUserName());
        logoutAndConnect(c);
        // registeauto prompts for a nickname and then a second answer, left empty here. The
        // account it creates uses its id as its user name.
        type(c, "registeauto", "Guest", "");
        await(() -> c.getUserStateManager().isLogin());
        User guest = c.getUserStateManager().getUser();
        assertEquals("Guest", guest.getNickname());
        assertEquals(guest.getId(), guest.getUserName());
        logoutAndConnect(c);
        // The second argument is "4" followed by up to nine digits of nanoTime, so it is new on
        // each run.
        type(c, "loginbyfacebook Fb" + RUN + " 4" + System.nanoTime() % 1000000000);
        await(() -> c.getUserStateManager().isLogin());
        assertEquals("Fb" + RUN, c.getUserStateManager().getUser().getNickname());
    }

    @Test
    public void c3UpdateNickName() throws Exception {
        Client c = user("cat");
        type(c, "updatenickname", "Kitty");
        await(() -> "Kitty".equals(c.getUserStateManager().getUser().getNickname()));
    }

    @Test
    public void c4Friends() throws Exception {
        Client a = user("al"), b = user("bo");
        type(a, "refreshfriends");
        // Right after refresh, b is already known to a's friend manager before any request is
        // made; showrecuser then lists b.
        await(() -> a.getFriendManager().findFriend(id(b)) != null);
        type(a, "showrecuser");
        assertTrue(block("showRecUser begin", "showRecUser end").contains("id:" + id(b) + " nickName:"));
        ask(a, b, "0");
        type(b, "refreshfriends");
        type(b, "showfriends");
        // The showfriends listing quotes the id, unlike the showrecuser lines.
        awaitOut("id: \"" + id(a) + "\"");
        type(a, "deletefriend " + id(b));
        await(() -> a.getFriendManager().findFriend(id(b)) == null);
    }

    @Test
    public void c5NotifiesAcceptedFriendRequest() throws Exception {
        Client a = user("am"), b = user("bu");
        type(a, "makefriend " + id(b));
        await(() -> b.getNotifyHandleManager().hasUnhandleNotify());
        type(b, "pullnotifies");
        // This matches the printed object of the pulled friend request.
        awaitOut("\n{o:{class:\"s_melnoVan.PushMakeRelationReq\""); // the pulled notification
        type(b, "shownotifies");
        assertTrue(block("show notify Begin", "show notify End").contains("PushMakeRelationReq"));
        type(b, "handlenotifies", "0");
        await(() -> relation(a, b) != null && relation(a, b).isAcked());
        // Handling the request with answer "0" leaves b with no pending notifications.
        assertFalse(b.getNotifyHandleManager().hasUnhandleNotify());
        // a gets b's answer as a notification of its own, which a bare handlenotifies clears.
        await(() -> a.getNotifyHandleManager().hasUnhandleNotify()); // the answer
        type(a, "handlenotifies");
        assertFalse(a.getNotifyHandleManager().hasUnhandleNotify());
    }

    @Test
    public void c6GameDiscussion() throws Exception {
        Client c = user("gus");
        // Two package names on one answer line; only the known game becomes a group.
        type(c, "joingamediscuss", GAME + " com.example.nogame");
        await(() -> c.getGroupManager().getGroup(GAME) != null);
        assertNull(c.getGroupManager().getGroup("com.example.nogame"));
        type(c, "refreshgroups");
        // Group lines print an index and an id made of the game name followed by '@'.
        awaitOut("refreshGroup[0][id:" + GAME + "@");
        type(c, "showgroups");
        awaitOut("showGroup[0][id:" + GAME + "@");
        type(c, "showrecgames");
        String rec = block("showRecGamesBegin", "showRecGamesEnd");
        // The recommendations must include these two games and leave out oldpuzzle.
        assertTrue(rec.contains("com.example.birdgame") && rec.contains("com.example.doodlejump") && !rec.contains("oldpuzzle"));
        type(c, "exitgamediscuss", GAME);
        await(() -> c.getGroupManager().getGroup(GAME) == null);
    }

    @Test
    public void c7GroupChat() throws Exception {
        Client a = user("gab"), b = user("gob");
        String group = join(a, GAME);
        join(b, GAME);
        // postgroupchat prompts for the group id and then the text.
        type(a, "postgroupchat", group, "hi " + RUN);
        // b is already a member, so the message reaches its log without a pull.
        await(() -> chats(b, group).contains("hi " + RUN + "|")); // pushed
        Client c = user("gil");
        join(c, GAME);
        type(c, "pullgroupchat", group);
        // gil joined after the post, so only a pull brings the earlier message.
        await(() -> chats(c, group).contains("hi " + RUN + "|"));
    }

    @Test
    public void c8PersonalChat() throws Exception {
        Client a = user("pam"), b = user("pit");
        ask(a, b, "0");
        String bId = id(b);
        // b goes offline without waiting for the close; a can still post to it as a friend.
        type(b, "logout");
        type(a, "postpersonalchat", bId, "one " + RUN);
        await(() -> chats(a, bId).contains("one " + RUN + "|"));
        Client b2 = console();
        // A fresh console for the same account starts with an empty log.
        type(b2, "login pit" + RUN + " pw");
        await(() -> b2.getUserStateManager().isLogin());
        type(b2, "pullpersonalchat", id(a));
        await(() -> chats(b2, id(a)).contains("one " + RUN + "|"));
        type(a, "postpersonalchat", bId, "two " + RUN);
        // Once b2 is online, a's next message arrives without a pull.
        await(() -> chats(b2, id(a)).contains("two " + RUN + "|")); // pushed
    }

    @Test
    public void c9PullAds() throws Exception {
        Client c = user("ads");
        type(c, "pullads");
        // Three ad games are expected, each printed with a packageName[index] prefix.
        awaitOut("total game size:3");
        assertTrue(out.indexOf("packageName[0]com.example.") >= 0);
    }

    @Test
    public void c10PullPlayHistory() throws Exception {
        Client c = user("hal");
        PerformBehavior played = new PerformBehavior(); // as the app reports an opened game
        played.userBehavior = new UserBehavior();
        played.userBehavior.setBehaviorType(UserBehavior.OPEN_APP);
        played.userBehavior.setBehaviorPara("played." + RUN);
        // This is sent straight on the connection, not through a command; the para makes the
        // history entry unique to this run.
        c.getConnection().send(played);
        type(c, "pullplayhistory", id(c));
        awaitOut("[Request]played." + RUN);
    }

    @Test
    public void c11ServerExceptionTest() throws Exception {
        Client c = user("sam");
        // Answer Y makes the server throw with the given text; N gets an ordinary reply.
        type(c, "serverexceptiontest", "boom " + RUN, "Y");
        awaitOut("unHandleMsg:A server inner exception appear[exception asked by the client: boom " + RUN);
        type(c, "serverexceptiontest", "calm", "N");
        awaitOut("server tell us:response_ok");
    }

    @Test
    public void c12LoggedInElsewhereThenConnectAgainAndUrlReconnect() throws Exception {
        Client a = user("eve"), a2 = console();
        type(a2, "login eve" + RUN + " pw");
        // A second login of the same account pushes PushOffLine to the first console and closes
        // its connection.
        await(() -> a.getConnection().getDisconnectReason() instanceof PushOffLine && !a.getConnection().connIsOpen());
        type(a, "connect"); // still logged in locally
        // After reconnecting, a is connected but no longer logged in.
        await(() -> a.getConnection().connIsOpen() && !a.getUserStateManager().isLogin());
        type(a, "login eve" + RUN + " pw");
        // a's new login in turn closes a2's connection.
        await(() -> a.getUserStateManager().isLogin() && !a2.getConnection().connIsOpen());
        type(a2, "logout");
        // Logout clears the local login even though the connection is already closed.
        assertFalse(a2.getUserStateManager().isLogin());

        Client g = console();
        type(g, "registeauto", "Guest", "");
        await(() -> g.getUserStateManager().isLogin());
        g.getConnection().disConnect();
        String name = g.getUserStateManager().getUser().getUserName();
        // Using the user name as both URL parameters restores the server-side login without a
        // login command; the nickname update succeeding shows that.
        g.getConnection().connect(User.getUrlPara(name, name)); // as the app reconnects
        await(() -> g.getConnection().connIsOpen());
        type(g, "updatenickname", "Back"); // needs the server's login
        await(() -> "Back".equals(g.getUserStateManager().getUser().getNickname()));
        g.getConnection().disConnect();
        // An unknown user name is refused; the client prints the failure and the connection ends
        // up closed.
        g.getConnection().connect("nobody" + RUN);
        await(() -> out.indexOf("reconnect failed by userName:nobody" + RUN) >= 0 && !g.getConnection().connIsOpen());
    }

    @Test
    public void c13CommandList() throws Exception {
        // main prints the command classes as quoted, comma-ended entries; DeleteFriend must be
        // among them.
        CommandHandler.main(new String[0]);
        awaitOut("\t\"chatClient.clientCommand.DeleteFriend\",");
    }

    @Test
    public void accountErrors() throws Exception {
        Client c = user("dup");
        // Registering an existing name is refused even with a different password.
        type(c, "registe dup" + RUN + " other");
        awaitOut("response:UserName_Exist");
        logoutAndConnect(c);
        type(c, "login dup" + RUN + " wrong");
        awaitOut("serverMsg:password_or_username_error");
        assertFalse(c.getUserStateManager().isLogin());
        // After a failed login no name is cached, so a bare login would not retry it.
        assertNull(UserStateManager.getCachedUserName(c)); // not tried again
    }

    @Test
    public void friendAndChatErrors() throws Exception {
        Client a = user("fa"), b = user("fb");
        // A request to oneself is refused.
        type(a, "makefriend " + id(a));
        awaitOut("serverMsg:\"CANNT_MAKE_REL_WITH_YOURSELF\"");
        // Chat needs an accepted friendship, and none exists yet.
        type(a, "postpersonalchat", id(b), "too soon");
        awaitOut("serverMsg:friend_rel_not_exist");
        type(a, "makefriend " + id(b));
        type(a, "makefriend " + id(b));
        // The second request for a pending relation is refused as already existing.
        awaitOut("serverMsg:\"relation_already_exist\"");
        String group = join(b, GAME);
        type(a, "postgroupchat", group, "not a member");
        // Only b joined, so a's post to the group is refused.
        awaitOut("serverMsg:user_not_in_group");
    }

    @Test
    public void refusedFriendRequestCanBeAskedAgain() throws Exception {
        Client a = user("ra"), b = user("rb");
        ask(a, b, "1");
        assertEquals(UserRelation.DELETED, relation(a, b).userRelMsgGo.getRelState());
        // After the refusal b holds no entry for a.
        assertNull(b.getFriendManager().findFriend(id(a)));
        type(a, "makefriend " + id(b));
        // A refused pair can ask again, and b gets a new notification.
        await(() -> b.getNotifyHandleManager().hasUnhandleNotify());
    }

    @Test
    public void friendRequestToAnOfflineUserWaitsForItsLogin() throws Exception {
        Client a = user("oa"), b = user("ob");
        String bId = id(b);
        type(b, "logout");
        await(() -> !b.getConnection().connIsOpen());
        type(a, "makefriend " + bId);
        // a records the request at once even though b is offline.
        await(() -> a.getFriendManager().findFriend(bId) != null);
        Client b2 = console();
        type(b2, "login ob" + RUN + " pw");
        // The server keeps the request and delivers it as a notification when b logs in on a new
        // console.
        await(() -> b2.getUserStateManager().isLogin() && b2.getNotifyHandleManager().hasUnhandleNotify());
    }
}
