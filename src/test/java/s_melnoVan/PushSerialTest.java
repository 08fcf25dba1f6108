/*
 * Checks the chat push messages. Each one is serialized by SerialUtils.serial with its class name
 * as a class tag, read back as the same class, and serialized again to the same text. Each Request
 * push also finds its handler by class name and matches the Response built from it.
 */
package s_melnoVan;

import static org.junit.Assert.*;

import chat.data.GroupChatData;
import chat.data.PersonalChatData;
import chat.data.User;
import chat.data.UserRelation;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;
import chat.webSocketObject.chatReqHandlers.ReqHandlerImp;

import melnoVan.PostGroupChat;

import org.junit.Test;

public class PushSerialTest {

    /** Every message crosses the wire as its class tag and fields, and comes back whole. */
    @Test
    public void messagesRoundTripWithClassTag() throws Exception {
        PostGroupChat post = new PostGroupChat();
        post.chatData = new GroupChatData();
        post.chatData.setRevGroupId("g1");
        // preSend runs before the post is serialized or turned into the response that follows it
        // in the list.
        post.preSend();
        PushMakeRelationReq relReq = new PushMakeRelationReq();
        relReq.reqSender = new User();
        // Nested objects are set so the round trip also passes through nested values.
        relReq.userRelToAck = new UserRelation.Relation();
        relReq.userRelToAck.userRelMsgGo = new UserRelation();
        PushMakeRelationAck relAck = new PushMakeRelationAck();
        relAck.ackSender = new User();
        relAck.userRelAcked = new UserRelation.Relation();
        PushGroupChat groupChat = new PushGroupChat();
        groupChat.chatData = new GroupChatData();
        PushPersonalChat personalChat = new PushPersonalChat();
        personalChat.chatData = new PersonalChatData();
        PushUrlRes urlRes = new PushUrlRes();
        urlRes.loginOk = true;
        urlRes.userName = "u1";

        Object[] messages = {post, Response.getResponse(post), relReq, relAck, groupChat, personalChat,
                new PushOffLine(), urlRes};
        for (Object message : messages) {
            String text = SerialUtils.serial.toString(message);
            assertTrue(text, text.contains("class:\"" + message.getClass().getName() + "\""));
            Object back = SerialUtils.serial.toObject(text);
            assertSame(message.getClass(), back.getClass());
            // Matching the second text to the first checks every field the serializer writes, not
            // only the class.
            assertEquals(text, SerialUtils.serial.toString(back));
        }
    }

    /** A client finds the handler of each push by name and answers it with the push's own response. */
    @Test
    public void eachPushHasHandlerAndResponse() throws Exception {
        Request[] pushes = {new PushMakeRelationReq(), new PushMakeRelationAck(), new PushGroupChat(),
                new PushPersonalChat(), new PushOffLine(), new PushUrlRes()};
        for (Request push : pushes) {
            // preSend runs before getResponse and isMatch, as for the post in the first test.
            push.preSend();
            // The handler is the push's simple name plus H in s_chatReqHandlers, e.g. PushOffLine
            // gives s_chatReqHandlers.PushOffLineH.
            assertEquals("s_chatReqHandlers." + push.getClass().getSimpleName() + "H",
                    ReqHandlerImp.getHandler(push.getClass()).getName());
            Response res = Response.getResponse(push);
            assertTrue(push.isMatch(res));
        }
    }
}
