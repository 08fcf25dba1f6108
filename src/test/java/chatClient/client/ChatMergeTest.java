/*
 * Tests that a chat log merges pulled, pushed and posted chats into receive-time order without
 * repeats. setUp builds a Client whose connection records the last request instead of sending it,
 * logs in as "me" and gives the log a loader that reads and writes nothing. Each test answers the
 * recorded requests by hand and feeds pushes to the connection's onMessage as serialized text.
 */
package chatClient.client;

import static org.junit.Assert.*;

import chat.data.ChatContent;
import chat.data.GroupChatData;
import chat.data.PersonalChatData;
import chat.util.function.BiConsumer;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;

import melnoVan.PostGroupChat;
import melnoVan.PostPersonalChat;
import melnoVan.PullGroupChat;
import melnoVan.PullPersonalChat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import s_melnoVan.PushGroupChat;
import s_melnoVan.PushPersonalChat;

/** Pulled, pushed and posted chats meet in one log, as a client without a server sees them. */
public class ChatMergeTest {

    /**
     * The last request the client sent; each send replaces it, so a test reads it right after the
     * call that sends.
     */
    Request sent;
    Client client;
    ChatLogManager logs;
    /**
     * One shared content for every chat built here; the tests compare only ids, counts and times.
     */
    static ChatContent hi = new ChatContent();

    @Before
    public void setUp() {
        // Only getConnection is overridden, so every other part of the client is real.
        client = new Client("PC_Console", null) {
            ConnectManager conn;

            @Override
            public ConnectManager getConnection() {
                // Made once and cached, so every call returns the same manager that records into
                // sent.
                if (conn == null) {
                    conn = new ConnectManager(this, null) {
                        @Override
                        public void send(Request request) {
                            // Nothing leaves the process; a test answers the request itself
                            // through its onResponse.
                            sent = request;
                        }
                    };
                }
                return conn;
            }
        };
        // The user id "me" is what the helpers use to tell own chats from others'.
        client.getUserStateManager().switchStateTo(UserStateManager.UserState.LogIn);
        client.getUserStateManager().getUser().setId("me");
        logs = client.getChatLogManager();
        // Local storage is empty, so only pulled, pushed and posted chats fill the log.
        logs.setNativeDataLoader(new ChatLogManager.NativeReaderWriter() {
            public List<PersonalChatData> readPData(String selfUserId, String involedUserId) { return null; }
            public List<GroupChatData> readGData(String selfUserId, String groupForeignId) { return null; }
            public void writePData(String involedUserId, List<PersonalChatData> newDatas) { }
            public void writeGData(String groupForeignId, List<GroupChatData> newDatas) { }
        });
    }

    /**
     * A chat in group "g"; its receive time sets its place in the merged log, e.g. receive times
     * 100, 150, 200 give the order a, c, b.
     */
    static GroupChatData g(String id, String sendId, long sendTime, long receiveTime) {
        GroupChatData g = new GroupChatData();
        g.setId(id); g.setSendId(sendId); g.setRevGroupId("g"); g.setChatContent(hi);
        g.setSendTimeStamp(sendTime); g.setReceiveTimeStamp(receiveTime);
        return g;
    }

    static PersonalChatData p(String id, String sendId, long sendTime, long receiveTime) {
        PersonalChatData p = new PersonalChatData();
        // A chat from "me" goes to "u2", any other to "me", so every chat is between the two
        // users.
        p.setId(id); p.setSendId(sendId); p.setChatContent(hi); p.setRevId(sendId.equals("me") ? "u2" : "me");
        p.setSendTimeStamp(sendTime); p.setReceiveTimeStamp(receiveTime);
        return p;
    }

    @Test
    public void groupChatsMergeInTimeOrder() {
        GroupChats chats = logs.getOrCreateGroupChats("g");
        logs.postGroupChat("g", hi);
        // The post's send time is read back so the pushed copy c can carry the same stamp and
        // stand for that post.
        long posted = ((PostGroupChat) sent).chatData.getSendTimeStamp();
        logs.pullGroupChat("g");
        PullGroupChat.PullGroupChatRes res = Response.getResponse(PullGroupChat.PullGroupChatRes.class, 0);
        // Pulled out of order: b has the earlier send time (1) but the later receive time (200).
        res.chatDatas = new ArrayList<>(Arrays.asList(g("b", "u2", 1, 200), g("a", "u2", 2, 100)));
        sent.onResponse(res);
        // the push repeats a and brings back the own post
        for (GroupChatData d : Arrays.asList(g("a", "u2", 2, 100), g("c", "me", posted, 150))) {
            PushGroupChat push = new PushGroupChat();
            push.chatData = d;
            // Serialized to text and given to onMessage, the form in which a push arrives.
            client.getConnection().onMessage(SerialUtils.serial.toString(push));
        }
        StringBuilder ids = new StringBuilder();
        chats.iterateGroupChatData((c, d) -> ids.append(d.getId()), -1);
        chats.iterateWaitChatData((c, d) -> ids.append("+pending"));
        // a (100), c (150), b (200): receive order, with one a and no pending post left.
        assertEquals("acb", ids.toString());
        // the own post is read; a pushed copy of a is not counted twice
        assertEquals(2, chats.getUnreadNum());
    }

    @Test
    public void personalChatsMergeInTimeOrder() {
        PersonalChats chats = logs.getOrCreatePersonalChats("u2");
        logs.postPersonalChat("u2", hi);
        // Kept now, because the pull below replaces sent.
        PostPersonalChat post = (PostPersonalChat) sent;
        logs.pullPersonalChat("u2");
        PullPersonalChat.PullPersonalChatRes res = Response.getResponse(PullPersonalChat.PullPersonalChatRes.class, 0);
        res.chatDatas = new ArrayList<>(Arrays.asList(p("b", "u2", 1, 200)));
        sent.onResponse(res);
        PushPersonalChat push = new PushPersonalChat();
        push.chatData = p("a", "u2", 2, 100);
        client.getConnection().onMessage(SerialUtils.serial.toString(push));
        // The same push twice; the final ids still hold a only once.
        client.getConnection().onMessage(SerialUtils.serial.toString(push));
        StringBuilder ids = new StringBuilder();
        BiConsumer<PersonalChats, PersonalChatData> pending = (c, d) -> ids.append("+pending");
        chats.iterateWaitChatData(pending);
        // Until the server answers, the own post waits as exactly one pending chat.
        assertEquals("+pending", ids.toString());
        // the server answers the post with the chat as stored
        PostPersonalChat.PostPersonalChatRes postRes = PostPersonalChat.getResponse(0);
        // The stored copy keeps the post's send time and gets id c with receive time 150.
        postRes.chatData = p("c", "me", post.chatData.getSendTimeStamp(), 150);
        post.onResponse(postRes);
        ids.setLength(0);
        chats.iteratePersonalChatData((c, d) -> ids.append(d.getId()), -1);
        // With ids cleared, nothing appended here means the answered post has left the wait list.
        chats.iterateWaitChatData(pending);
        assertEquals("acb", ids.toString());
        // 200 is b's receive time, the largest of 100, 150 and 200.
        assertEquals(200, chats.getMaxTimeStamp());
    }
}
